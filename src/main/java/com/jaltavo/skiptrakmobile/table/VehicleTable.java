/*
 * Describes the VEHILCE table, one row per vehicle registration with an integer tare. An instance
 * converts into ContentValues for writing, and the field tare maps to the column VTARE.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class VehicleTable {

    // table information
    public static final String TABLE_NAME = "VEHILCE";

    public static final String KEY_VEHICLEREG = "VEHICLEREG";
    public static final String KEY_VTARE = "VTARE";

    String vehiclereg;
    int tare;

    // create table string
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    KEY_VEHICLEREG + " TEXT," +
                    KEY_VTARE + " INTEGER" +
                    ")";

    //drop table string
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    //blank constructor
    public VehicleTable() {}

    public VehicleTable(String vehiclereg, int tare) {
        this.vehiclereg = vehiclereg;
        this.tare = tare;
    }

    public String getVehiclereg() {
        return vehiclereg;
    }

    public void setVehiclereg(String vehiclereg) {
        this.vehiclereg = vehiclereg;
    }

    public int getTare() {
        return tare;
    }

    public void setTare(int tare) {
        this.tare = tare;
    }

    /**
     * Puts the registration as given, so a null vehiclereg is stored as NULL. VEHICLEREG has no
     * key or uniqueness, so inserting the same registration again adds a second row instead of
     * updating the tare.
     */
    public ContentValues getValues(){
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_VEHICLEREG, getVehiclereg());
        contentValues.put(KEY_VTARE, getTare());

        return contentValues;
    }
}
