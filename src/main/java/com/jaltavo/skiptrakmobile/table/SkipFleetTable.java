/*
 * Maps the two-column SKIPFLEET table, both columns TEXT, to an object. CREATE_TABLE and
 * DROP_TABLE hold the schema SQL, and getValues packs the fleet number and skip type into
 * ContentValues keyed by column name.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class SkipFleetTable {
    public static final String TABLE_NAME = "SKIPFLEET";

    public static final String KEY_FLEET_NO = "FLEET_NO";
    public static final String KEY_SKIP_TYPE = "SKIP_TYPE";

    String fleet_no;
    String skip_type;

    public SkipFleetTable(){
        
    }

    public SkipFleetTable(String fleet_no, String skip_type){
        this.fleet_no = fleet_no;
        this.skip_type = skip_type;
    }

    public String getFleet_no() {
        return fleet_no;
    }

    public void setFleet_no(String fleet_no) {
        this.fleet_no = fleet_no;
    }

    public String getSkip_type() {
        return skip_type;
    }

    public void setSkip_type(String skip_type) {
        this.skip_type = skip_type;
    }

    /**
     * Nothing here makes FLEET_NO unique, so the same fleet number inserted twice keeps both rows.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("+
            KEY_FLEET_NO + " TEXT,"+
            KEY_SKIP_TYPE +  " TEXT)";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Fields left unset by the no-argument constructor are null and are stored as NULL.
     */
    public ContentValues getValues() {

        ContentValues values = new ContentValues();
        values.put(KEY_FLEET_NO, getFleet_no());
        values.put(KEY_SKIP_TYPE, getSkip_type());
        return values;
    }
}
