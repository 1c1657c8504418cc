/*
 * Defines the RECYCLER table and one row of it: a name, five address lines, a postcode, and four
 * further values (SITELIC, COSTPT, COSTPL and SUPACC), all declared TEXT and held as Strings. The
 * constants create and drop the table. An instance is filled by the eleven-argument constructor or
 * by the setters. getValues returns a ContentValues keyed by the column names, so the row can be
 * inserted or updated.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class RecyclerTable
{
	public static final String TABLE_NAME = "RECYCLER";
	
	/**
	 * These address keys have no underscore (ADDRESS1), unlike the ADDRESS_1 style in
	 * CompanyTable, so SQL written for one table cannot reuse the other's column names.
	 */
	public static final String KEY_NAME = "NAME";
	public static final String KEY_ADDRESS1 = "ADDRESS1";
	public static final String KEY_ADDRESS2 = "ADDRESS2";
	public static final String KEY_ADDRESS3 = "ADDRESS3";
	public static final String KEY_ADDRESS4 = "ADDRESS4";
	public static final String KEY_ADDRESS5 = "ADDRESS5";
	public static final String KEY_POSTCODE = "POSTCODE";
	public static final String KEY_SITELIC = "SITELIC";
	public static final String KEY_COSTPT = "COSTPT";
	public static final String KEY_COSTPL = "COSTPL";
	public static final String KEY_SUPACC = "SUPACC";

	/**
	 * COSTPT and COSTPL are TEXT here and String in the fields, so any amount is kept as the exact
	 * string supplied and compares as text in SQL; for example '10' sorts before '9'.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			KEY_NAME + " TEXT," +
			KEY_ADDRESS1 + " TEXT," +
			KEY_ADDRESS2 + " TEXT," +
			KEY_ADDRESS3 + " TEXT," +
			KEY_ADDRESS4 + " TEXT," +
			KEY_ADDRESS5 + " TEXT," +
			KEY_POSTCODE + " TEXT," +
			KEY_SITELIC + " TEXT," +
			KEY_COSTPT + " TEXT," +
			KEY_COSTPL + " TEXT," +
			KEY_SUPACC + " TEXT)";

	/**
	 * IF EXISTS makes the drop succeed whether or not the table is present, so it can run ahead of
	 * CREATE_TABLE.
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	// VARIABLES
	String name;
	String address1;
	String address2;
	String address3;
	String address4;
	String address5;
	String postcode;

	/**
	 * sitelic, costpt, costpl and supacc start null and are written as SQL NULL by getValues
	 * unless a setter or the full constructor supplies them.
	 */
	String sitelic;
	String costpt;
	String costpl;
	String supacc;

	// Constructors
	public RecyclerTable() {
	}

	/**
	 * Arguments are positional and all of type String, so the compiler cannot catch two values
	 * passed in the wrong order. The order here matches the column order of CREATE_TABLE.
	 */
	public RecyclerTable(final String name, final String address1, final String address2,
			final String address3, final String address4, final String address5, final String postcode,
			final String sitelic, final String costpt, final String costpl, final String supacc) {
		this.name = name;
		this.address1 = address1;
		this.address2 = address2;
		this.address3 = address3;
		this.address4 = address4;
		this.address5 = address5;
		this.postcode = postcode;
		this.sitelic = sitelic;
		this.costpt = costpt;
		this.costpl = costpl;
		this.supacc = supacc;
	}

	// SETTERS AND GETTERS
	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(final String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(final String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(final String address3) {
		this.address3 = address3;
	}

	public String getAddress4() {
		return address4;
	}

	public void setAddress4(final String address4) {
		this.address4 = address4;
	}

	public String getAddress5() {
		return address5;
	}

	public void setAddress5(final String address5) {
		this.address5 = address5;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(final String postcode) {
		this.postcode = postcode;
	}

	public String getSitelic() {
		return sitelic;
	}

	public void setSitelic(final String sitelic) {
		this.sitelic = sitelic;
	}

	public String getCostpt() {
		return costpt;
	}

	public void setCostpt(final String costpt) {
		this.costpt = costpt;
	}

	public String getCostpl() {
		return costpl;
	}

	public void setCostpl(final String costpl) {
		this.costpl = costpl;
	}

	public String getSupacc() {
		return supacc;
	}

	public void setSupacc(final String supacc) {
		this.supacc = supacc;
	}

	// Helper
	public ContentValues getValues() {
		// Every value is a String, so each put stores text or NULL. Nothing is trimmed or checked,
		// and an empty string stays an empty string rather than becoming NULL.
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, getName());
		values.put(KEY_ADDRESS1, getAddress1());
		values.put(KEY_ADDRESS2, getAddress2());
		values.put(KEY_ADDRESS3, getAddress3());
		values.put(KEY_ADDRESS4, getAddress4());
		values.put(KEY_ADDRESS5, getAddress5());
		values.put(KEY_POSTCODE, getPostcode());
		values.put(KEY_SITELIC, getSitelic());
		values.put(KEY_COSTPT, getCostpt());
		values.put(KEY_COSTPL, getCostpl());
		values.put(KEY_SUPACC, getSupacc());

		return values;
	}
}
