/*
 * Describes one SQLite table of codes: constants give the table name, the six column names and the
 * statements to create and drop it, and an instance holds one row's values in package-private
 * fields. A row is filled through either constructor or the setters. getValues then copies the
 * fields into a ContentValues keyed by the same column names, ready for an insert or update. The
 * schema declares no key or unique constraint, so the same code can be stored more than once.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class CodesTable
{
	public static final String TABLE_NAME = "EWC";
	
	public static final String KEY_CODE = "CODE";
	public static final String KEY_DESCRIPTION = "DESCRIPTION";
	public static final String KEY_SELECTED = "SELECTED";
	public static final String KEY_PERCRECYCLE = "PERCRECYCLE";
	public static final String KEY_DEFDEST = "DEFDEST";
	public static final String KEY_FACTOR = "FACTOR";

	/**
	 * Columns follow the order of the fields; PERCRECYCLE and FACTOR are REAL to match the double
	 * fields, and the rest are TEXT.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			KEY_CODE + " TEXT," +
			KEY_DESCRIPTION + " TEXT," +
			KEY_SELECTED + " TEXT," +
			KEY_PERCRECYCLE + " REAL," +
			KEY_DEFDEST + " TEXT," +
			KEY_FACTOR + " REAL)";

	/**
	 * IF EXISTS turns the drop into a no-op instead of an error when the table is absent, so it
	 * can run before CREATE_TABLE on any database.
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	// VARIABLES
	String code;
	String description;
	String selected;
	double percrecycle;
	String defdest;
	double factor;

	//Constructors
	public CodesTable() {
	}

	public CodesTable(final String code, final String description, final String selected, final double percrecycle,
			final String defdest, final double factor) {
		this.code = code;
		this.description = description;
		this.selected = selected;
		this.percrecycle = percrecycle;
		this.defdest = defdest;
		this.factor = factor;
	}

	// SETTERS AND GETTERS
	public String getCode() {
		return code;
	}
	public void setCode(final String code) {
		this.code = code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(final String description) {
		this.description = description;
	}
	public String getSelected() {
		return selected;
	}
	public void setSelected(final String selected) {
		this.selected = selected;
	}
	public double getPercrecycle() {
		return percrecycle;
	}
	public void setPercrecycle(final double percrecycle) {
		this.percrecycle = percrecycle;
	}
	public String getDefdest() {
		return defdest;
	}
	public void setDefdest(final String defdest) {
		this.defdest = defdest;
	}
	public double getFactor() {
		return factor;
	}
	public void setFactor(final double factor) {
		this.factor = factor;
	}

	//Helper
	public ContentValues getValues()
	{
		// Each key equals a column name in CREATE_TABLE. A null String field is put as null and
		// becomes SQL NULL, while the two doubles go out as 0.0 when never set.
		ContentValues values = new ContentValues();
		values.put(KEY_CODE, getCode());
		values.put(KEY_DESCRIPTION, getDescription());
		values.put(KEY_SELECTED, getSelected());
		values.put(KEY_PERCRECYCLE, getPercrecycle());
		values.put(KEY_DEFDEST, getDefdest());
		values.put(KEY_FACTOR, getFactor());
		return values;
	}
}
