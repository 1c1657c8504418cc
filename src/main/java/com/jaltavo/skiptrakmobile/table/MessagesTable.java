/*
 * Holds the MESSAGES table schema and one message row: an integer ID, a device identifier, a date
 * and text, a user id and two integer flags. An instance is filled by the constructor or the
 * setters. getValues turns it into a ContentValues keyed by the column names, so it can be passed
 * straight to an insert.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class MessagesTable
{
//Messages Table
	public static final String TABLE_NAME = "MESSAGES";
	
	public static final String KEY_ID = "ID";
	/**
	 * The column this constant names is spelled PDA_IEMI. CREATE_TABLE and getValues both go
	 * through KEY_PDA_IMEI, so they agree, but hand-written SQL must use the spelling PDA_IEMI.
	 */
	public static final String KEY_PDA_IMEI = "PDA_IEMI";
	public static final String KEY_MESSAGEDATE = "MESSAGEDATE";
	public static final String KEY_MESSAGE = "MESSAGE";
	public static final String KEY_USERID = "USERID";
	public static final String KEY_DRIVERMESSAGE = "DRIVERMESSAGE";
	public static final String KEY_NOTIFICATION = "NOTIFICATION";
	
	/**
	 * MESSAGEDATE is TEXT, so a date is kept as whatever string the caller supplies and compares
	 * as text. DRIVERMESSAGE and NOTIFICATION are INTEGER, backed by int fields.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			KEY_ID + " INTEGER," +
			KEY_PDA_IMEI + " TEXT," +
			KEY_MESSAGEDATE + " TEXT," +
			KEY_MESSAGE + " TEXT," +
			KEY_USERID + " TEXT," +
			KEY_DRIVERMESSAGE + " INTEGER," +
			KEY_NOTIFICATION + " INTEGER)";

	/**
	 * IF EXISTS keeps the drop from failing when the table has not been created yet.
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	// VARIABLES
	int id;
	String pda_imei;
	String messagedate;
	String message;
	String userid;
	int drivermessage;
	int notification;

	//Constructor
	public MessagesTable() {
	}

	public MessagesTable(final int id, final String pda_imei, final String messagedate, final String message,
			final String userid, final int drivermessage, final int notification) {
		this.id = id;
		this.pda_imei = pda_imei;
		this.messagedate = messagedate;
		this.message = message;
		this.userid = userid;
		this.drivermessage = drivermessage;
		this.notification = notification;
	}

	//SETTERS AND GETTERS
	public String getPda_imei() {
		return pda_imei;
	}
	public void setPda_imei(final String pda_imei) {
		this.pda_imei = pda_imei;
	}
	public String getMessagedate() {
		return messagedate;
	}
	public void setMessagedate(final String messagedate) {
		this.messagedate = messagedate;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(final String message) {
		this.message = message;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(final String userid) {
		this.userid = userid;
	}
	public int getId() {
		return id;
	}
	public void setId(final int id) {
		this.id = id;
	}
	public int getDrivermessage() {
		return drivermessage;
	}
	public void setDrivermessage(final int drivermessage) {
		this.drivermessage = drivermessage;
	}
	public int getNotification() {
		return notification;
	}
	public void setNotification(final int notification) {
		this.notification = notification;
	}

	//Helper
	public ContentValues getValues()
	{
		// The three int fields are always put as numbers, 0 when never set; the four String fields
		// may be null and are then stored as SQL NULL.
		ContentValues values = new ContentValues();
		values.put(KEY_ID, getId());
		values.put(KEY_PDA_IMEI, getPda_imei());
		values.put(KEY_MESSAGEDATE, getMessagedate());
		values.put(KEY_MESSAGE, getMessage());
		values.put(KEY_USERID, getUserid());
		values.put(KEY_DRIVERMESSAGE, getDrivermessage());
		values.put(KEY_NOTIFICATION, getNotification());

		return values;
	}
}
