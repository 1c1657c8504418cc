/*
 * Maps SKIPTYPES rows to objects and back: each row is an ID, a NAME and an integer STARE.
 * CREATE_TABLE makes ID an autoincrementing primary key, and getValues turns an instance into
 * ContentValues for writing.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class SkipTypesTable {

    // table information
    public static final String TABLE_NAME = "SKIPTYPES";

    public static final String KEY_ID = "ID";
    public static final String KEY_NAME = "NAME";
    public static final String KEY_STARE = "STARE";

    int id;
    String name;
    int stare;

    // create table string
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_NAME + " TEXT," +
                    KEY_STARE + " INTEGER" +
                    ")";

    //drop table string
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    //blank constructor
    public SkipTypesTable() {}

    public SkipTypesTable(int id, String name, int stare) {
        this.id = id;
        this.name = name;
        this.stare = stare;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStare() {
        return stare;
    }

    public void setStare(int stare) {
        this.stare = stare;
    }

    /**
     * Includes ID even when it was never set. SQLite then stores that value instead of assigning
     * the next one. So an object from the blank constructor is inserted with ID 0, and a second
     * insert with an ID already present is refused by the primary key.
     */
    public ContentValues getValues(){
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_ID, getId());
        contentValues.put(KEY_NAME, getName());
        contentValues.put(KEY_STARE, getStare());

        return contentValues;
    }
}
