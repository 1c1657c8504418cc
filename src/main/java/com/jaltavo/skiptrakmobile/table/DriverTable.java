/*
 * Defines the DRIVER table and one driver row: constants give the column names and the create and
 * drop statements, fields hold one row, and getValues maps the fields back to those column names
 * for SQLite. Five columns are INTEGER and backed by int fields: id, colour, image index, show
 * order and department. The other six are TEXT and backed by Strings. Because the int fields are
 * primitives, a row built with the no-arg constructor reports 0 for each of them rather than NULL,
 * while unset Strings go out as null.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class DriverTable
{
	public static final String TABLE_NAME = "DRIVER";

	/**
	 * The numbers after each key give its position in CREATE_TABLE, 1 to 11. The getters below are
	 * listed in a different order, but getValues follows this one.
	 */
	public static final String KEY_RESOURCEID = "RESOURCEID";  // 1
	public static final String KEY_RESOURCECOLOR = "RESOURCECOLOR";  // 2
	public static final String KEY_RESOURCENAME = "RESOURCENAME";  // 3
	public static final String KEY_RESOURCEIMAGEINDEX = "RESOURCEIMAGEINDEX";  // 4
	public static final String KEY_MOBILE = "MOBILE";  // 5
	public static final String KEY_VEHICLEREG = "VEHICLEREG";  // 6
	public static final String KEY_SHOWORDER = "SHOWORDER";  // 7
	public static final String KEY_PDA_IMEI = "PDA_IMEI";  // 8
	public static final String KEY_DEPT = "DEPT";  // 9
	public static final String KEY_CATEGORY = "CATEGORY";  // 10
	public static final String KEY_DISPNAME = "DISPNAME";  // 11

	/**
	 * No column is marked as a key or unique, so inserting two rows with the same RESOURCEID
	 * leaves both in the table.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ KEY_RESOURCEID + " INTEGER,"
			+ KEY_RESOURCECOLOR + " INTEGER,"
			+ KEY_RESOURCENAME + " TEXT,"
			+ KEY_RESOURCEIMAGEINDEX + " INTEGER,"
			+ KEY_MOBILE + " TEXT,"
			+ KEY_VEHICLEREG + " TEXT,"
			+ KEY_SHOWORDER + " INTEGER,"
			+ KEY_PDA_IMEI + " TEXT,"
			+ KEY_DEPT + " INTEGER,"
			+ KEY_CATEGORY + " TEXT,"
			+ KEY_DISPNAME + " TEXT)";

	/**
	 * IF EXISTS lets this run against a database that lacks the table without raising an error.
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	// VARIABLES

	int resourceId;
	int resourceColor;
	String resourceName;
	int resourceImageIndex;
	String mobile;
	String vehicleReg;
	int showOrder;
	String pda_imei;
	int dept;
	String category;
	String dispName;

	// Constructor
	public DriverTable() {
	}

	public DriverTable(
			final int resourceId, final int resourceColor, final String resourceName,
			final int resourceImageIndex, final String mobile, final String vehicleReg,
			final int showOrder, final String pda_imei, final int dept,
			final String category, final String dispName
	) {
		// Strings are assigned before ints. The order has no effect, since each assignment is
		// independent of the others.
		this.resourceName = resourceName;
		this.mobile = mobile;
		this.vehicleReg = vehicleReg;
		this.pda_imei = pda_imei;
		this.category = category;
		this.dispName = dispName;

		this.resourceId = resourceId;
		this.resourceColor = resourceColor;
		this.resourceImageIndex = resourceImageIndex;
		this.showOrder = showOrder;
		this.dept = dept;
	}

	// SETTERS AND GETTERS
	public int getDept() {
		return dept;
	}

	public void setDept(final int dept) {
		this.dept = dept;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(final int showOrder) {
		this.showOrder = showOrder;
	}

	public int getResourceImageIndex() {
		return resourceImageIndex;
	}

	public void setResourceImageIndex(final int resourceImageIndex) {
		this.resourceImageIndex = resourceImageIndex;
	}

	public int getResourceColor() {
		return resourceColor;
	}

	public void setResourceColor(final int resourceColor) {
		this.resourceColor = resourceColor;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(final int resourceId) {
		this.resourceId = resourceId;
	}

	public String getDispName() {
		return dispName;
	}

	public void setDispName(final String dispName) {
		this.dispName = dispName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(final String category) {
		this.category = category;
	}

	public String getPda_imei() {
		return pda_imei;
	}

	public void setPda_imei(final String pda_imei) {
		this.pda_imei = pda_imei;
	}

	public String getVehicleReg() {
		return vehicleReg;
	}

	public void setVehicleReg(final String vehicleReg) {
		this.vehicleReg = vehicleReg;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(final String mobile) {
		this.mobile = mobile;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(final String resourceName) {
		this.resourceName = resourceName;
	}

	// HELPER
	public ContentValues getValues() {
		// Each int getter is autoboxed to Integer for ContentValues.put, so the INTEGER columns
		// receive whole numbers; for example a resourceId of 7 is stored as 7. The String getters
		// may supply null, which becomes SQL NULL.
		ContentValues values = new ContentValues();

		values.put(KEY_RESOURCEID, getResourceId());
		values.put(KEY_RESOURCECOLOR, getResourceColor());
		values.put(KEY_RESOURCENAME, getResourceName());
		values.put(KEY_RESOURCEIMAGEINDEX, getResourceImageIndex());
		values.put(KEY_MOBILE, getMobile());
		values.put(KEY_VEHICLEREG, getVehicleReg());
		values.put(KEY_SHOWORDER, getShowOrder());
		values.put(KEY_PDA_IMEI, getPda_imei());
		values.put(KEY_DEPT, getDept());
		values.put(KEY_CATEGORY, getCategory());
		values.put(KEY_DISPNAME, getDispName());

		return values;
	}
}
