/*
 * Holds the SQLite schema for a COMPANY table and one row of company details: name, four address
 * lines, postcode, phone and VAT registration number, all stored as TEXT. The static strings
 * create and drop the table, and an instance carries one row's values. getValues turns those
 * values into a ContentValues whose keys are the column names.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class CompanyTable
{
	public static final String TABLE_NAME = "COMPANY";

	/**
	 * The trailing numbers give each column's position in CREATE_TABLE, from 1 for COMPANY_NAME to
	 * 8 for VATREGNO.
	 */
	public static final String KEY_COMPANY_NAME = "COMPANY_NAME"; // 1
	public static final String KEY_ADDRESS_1 = "ADDRESS_1"; // 2
	public static final String KEY_ADDRESS_2 = "ADDRESS_2"; // 3
	public static final String KEY_ADDRESS_3 = "ADDRESS_3"; // 4
	public static final String KEY_ADDRESS_4 = "ADDRESS_4"; // 5
	public static final String KEY_PCODE = "PCODE"; // 6
	public static final String KEY_PHONE = "PHONE"; // 7
	public static final String KEY_VATREGNO = "VATREGNO"; // 8

	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_COMPANY_NAME + " TEXT,"
			+ KEY_ADDRESS_1 + " TEXT," + KEY_ADDRESS_2 + " TEXT," + KEY_ADDRESS_3 + " TEXT," + KEY_ADDRESS_4 + " TEXT,"
			+ KEY_PCODE + " TEXT," + KEY_PHONE + " TEXT," + KEY_VATREGNO + " TEXT)";

	/**
	 * Dropping with IF EXISTS succeeds even when the table was never created, so it can precede
	 * CREATE_TABLE to rebuild the table from scratch.
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	// VARIABLES
	String company_name;
	/**
	 * Fields left unset by the no-arg constructor stay null, and getValues writes them as SQL
	 * NULL.
	 */
	String address1;
	String address2;
	String address3;
	String address4;
	String pcode;
	String phone;
	String vatregno;

	// Constructors
	public CompanyTable() {
	}

	public CompanyTable(final String company_name, final String address1, final String address2, final String address3,
			final String address4, final String pcode, final String phone, final String vatregno) {
		this.company_name = company_name;
		this.address1 = address1;
		this.address2 = address2;
		this.address3 = address3;
		this.address4 = address4;
		this.pcode = pcode;
		this.phone = phone;
		this.vatregno = vatregno;
	}

	// SETTERS AND GETTERS
	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(final String company_name) {
		this.company_name = company_name;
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

	public String getPcode() {
		return pcode;
	}

	public void setPcode(final String pcode) {
		this.pcode = pcode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	/**
	 * getVat and setVat read and write the vatregno field, which getValues stores under
	 * KEY_VATREGNO, so the accessor name differs from both field and column.
	 */
	public String getVat() {
		return vatregno;
	}

	public void setVat(final String vat) {
		this.vatregno = vat;
	}

	// HELPER
	public ContentValues getValues() {
		// Keys are put in column order and nothing is checked, so empty or null strings reach the
		// database exactly as given.
		ContentValues values = new ContentValues();
		values.put(KEY_COMPANY_NAME, getCompany_name());
		values.put(KEY_ADDRESS_1, getAddress1());
		values.put(KEY_ADDRESS_2, getAddress2());
		values.put(KEY_ADDRESS_3, getAddress3());
		values.put(KEY_ADDRESS_4, getAddress4());
		values.put(KEY_PCODE, getPcode());
		values.put(KEY_PHONE, getPhone());
		values.put(KEY_VATREGNO, getVat());

		return values;
	}
}
