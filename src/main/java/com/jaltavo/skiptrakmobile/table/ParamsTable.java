/*
 * Describes a settings table, PARAMS, holding the query server location and MySQL connection
 * settings, plus the SQL to create, drop, empty and seed it. Running EMPTY_TABLE followed by
 * INSERT_DEFAULTS leaves exactly one row of default values. An instance holds the same settings in
 * fields, and getValues converts them to a ContentValues keyed by the column names for an insert
 * or update. Field names differ from column names: serial, path, server, port, engine and param
 * back the QUERY-prefixed columns.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class ParamsTable
{
	public static final String TABLE_NAME = "PARAMS";
	
	public static final String KEY_QUERYSERIAL = "QUERYSERIAL";
	public static final String KEY_QUERYPATH = "QUERYPATH";
	public static final String KEY_QUERYSERVER = "QUERYSERVER";
	public static final String KEY_QUERYPORT = "QUERYPORT";
	public static final String KEY_QUERYENGINE = "QUERYENGINE";
	public static final String KEY_QUERYPARAM = "QUERYPARAM";
	/**
	 * MYSQL is declared BOOLEAN, which SQLite gives numeric affinity, so the flag is held as a
	 * number; the default row sets it to 0.
	 */
	public static final String KEY_MYSQL = "MYSQL";
	public static final String KEY_MYSQL_IP = "MYSQL_IP";
	public static final String KEY_MYSQL_PORT = "MYSQL_PORT";
	public static final String KEY_MYSQL_USERNAME = "MYSQL_USERNAME";
	public static final String KEY_MYSQL_PASSWORD = "MYSQL_PASSWORD";
	public static final String KEY_MYSQL_DBNAME = "MYSQL_DBNAME";

	/** Table creation sqlParams */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			KEY_QUERYSERIAL + " TEXT," +
			KEY_QUERYPATH + " TEXT," +
			KEY_QUERYSERVER + " TEXT," +
			KEY_QUERYPORT + " INTEGER," +
			KEY_QUERYENGINE + " TEXT," +
			KEY_QUERYPARAM + " TEXT," +
			KEY_MYSQL + " BOOLEAN," +
			KEY_MYSQL_IP + " TEXT," +
			KEY_MYSQL_PORT + " TEXT," +
			KEY_MYSQL_USERNAME + " TEXT," +
			KEY_MYSQL_PASSWORD + " TEXT," +
			KEY_MYSQL_DBNAME + " TEXT)";

	/** SQL Statement to drop old table */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/** SQL Statement to empty table */
	public static final String EMPTY_TABLE = "DELETE FROM " + TABLE_NAME;

	/** SQL Statement to insert defaults into table */
	public static final String INSERT_DEFAULTS = "INSERT INTO " + TABLE_NAME + "(" +
			KEY_QUERYSERIAL + ", " +
			KEY_QUERYPATH + ", " +
			KEY_QUERYSERVER + ", " +
			KEY_QUERYPORT + ", " +
			KEY_QUERYENGINE + ", " +
			KEY_QUERYPARAM + ", " +
			KEY_MYSQL + ", " +
			KEY_MYSQL_IP + ", " +
			KEY_MYSQL_PORT + ", " +
			KEY_MYSQL_USERNAME + ", " +
			KEY_MYSQL_PASSWORD + ", " +
			KEY_MYSQL_DBNAME + ") " +
			"VALUES " +
			"('', '', 'http://dev.skipserver.example', '88', 'wwwroot/skiptrak/query.php', '?query=', 0, '', '', '', '', '')";

	// VARIABLES
	String serial;
	/**
	 * In INSERT_DEFAULTS the port is given as the quoted '88', and the INTEGER affinity of
	 * QUERYPORT converts it, so the column holds the number 88. The serial and path defaults are
	 * empty strings, not NULL.
	 */
	String path;
	String server;
	String engine;
	String param;
	/**
	 * port is an int to match the INTEGER QUERYPORT column, whereas mysql_port is a String to
	 * match the TEXT MYSQL_PORT column; the two ports are typed differently.
	 */
	int port;
	boolean mysql;
	String mysql_ip;
	String mysql_port;
	String mysql_username;
	String mysql_password;
	String mysql_dbname;

	//Constructors
	public ParamsTable() { }

	/**
	 * Parameters follow the column order of CREATE_TABLE, with port fourth and the MySQL flag
	 * seventh. The fields are assigned in a different order, which has no effect.
	 */
	public ParamsTable(final String serial, final String path, final String server, final int port, final String engine,
			final String param, final boolean mysql, final String mysql_ip, final String mysql_port,
			final String mysql_username, final String mysql_password, final String mysql_dbname) {
		this.serial = serial;
		this.path = path;
		this.server = server;
		this.engine = engine;
		this.param = param;
		this.port = port;
		this.mysql = mysql;
		this.mysql_ip = mysql_ip;
		this.mysql_port = mysql_port;
		this.mysql_username = mysql_username;
		this.mysql_password = mysql_password;
		this.mysql_dbname = mysql_dbname;
	}

	//SETTERS AND GETTERS
	public String getSerial() {
		return serial;
	}

	public void setSerial(final String serial) {
		this.serial = serial;
	}

	public String getPath() {
		return path;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public String getServer() {
		return server;
	}

	public void setServer(final String server) {
		this.server = server;
	}

	public String getEngine() {
		return engine;
	}

	public void setEngine(final String engine) {
		this.engine = engine;
	}

	public String getParam() {
		return param;
	}

	public void setParam(final String param) {
		this.param = param;
	}

	public int getPort() {
		return port;
	}

	public void setPort(final int port) {
		this.port = port;
	}

	public String getMysql_ip() {
		return mysql_ip;
	}

	public void setMysql_ip(final String mysql_ip) {
		this.mysql_ip = mysql_ip;
	}

	public String getMysql_port() {
		return mysql_port;
	}

	public void setMysql_port(final String mysql_port) {
		this.mysql_port = mysql_port;
	}

	public String getMysql_username() {
		return mysql_username;
	}

	public void setMysql_username(final String mysql_username) {
		this.mysql_username = mysql_username;
	}

	public String getMysql_password() {
		return mysql_password;
	}

	public void setMysql_password(final String mysql_password) {
		this.mysql_password = mysql_password;
	}

	public String getMysql_dbname() {
		return mysql_dbname;
	}

	public void setMysql_dbname(final String mysql_dbname) {
		this.mysql_dbname = mysql_dbname;
	}

	/**
	 * On an instance built with the no-arg constructor this returns false, the same meaning as the
	 * 0 in the default row.
	 */
	public boolean isMysql() {
		return mysql;
	}

	public void setMysql(final boolean mysql) {
		this.mysql = mysql;
	}

	//Helper
	public ContentValues getValues() {
		// Keys follow the column order. isMysql is put as a Boolean, which SQLiteDatabase binds as
		// 1 or 0, consistent with the 0 used for false in INSERT_DEFAULTS. Null Strings become SQL
		// NULL, and port goes out as 0 if it was never set.
		ContentValues values = new ContentValues();
		values.put(KEY_QUERYSERIAL, getSerial());
		values.put(KEY_QUERYPATH, getPath());
		values.put(KEY_QUERYSERVER, getServer());
		values.put(KEY_QUERYPORT, getPort());
		values.put(KEY_QUERYENGINE, getEngine());
		values.put(KEY_QUERYPARAM, getParam());
		values.put(KEY_MYSQL, isMysql());
		values.put(KEY_MYSQL_IP, getMysql_ip());
		values.put(KEY_MYSQL_PORT, getMysql_port());
		values.put(KEY_MYSQL_USERNAME, getMysql_username());
		values.put(KEY_MYSQL_PASSWORD, getMysql_password());
		values.put(KEY_MYSQL_DBNAME, getMysql_dbname());

		return values;
	}
}
