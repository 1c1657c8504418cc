/*
 * Keeps one JDBC connection to a MySQL database, built from the host, port, database name and
 * credentials in a ParamsTable and opened by the constructor through connect. update and both
 * insertImage overloads run SQL supplied by the caller on that connection and report success as a
 * boolean. query hands back a live ResultSet, while isClosed and close look after the connection.
 * Every method prints and swallows its exceptions, returning false or null rather than throwing.
 */
package com.jaltavo.skiptrakmobile.handlers;

import com.jaltavo.skiptrakmobile.table.ParamsTable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class MysqlManager {
	private Connection con;
	private String url = "";

	public MysqlManager(ParamsTable params) {
		System.out.println("Serial " + params.getSerial());
		connect(params);
	}

	/**
	 * Any current connection is closed before the new one opens, and con is reassigned only after
	 * getConnection succeeds; every failure returns null.
	 */
	public Connection connect(ParamsTable params) {
		System.out.println("Connecting to database");
		try {
			Class.forName("com.mysql.jdbc.Driver");
			Connection newCon = null;
			System.out.println(params.getMysql_ip());
			System.out.println(params.getMysql_port());
			System.out.println(params.getMysql_dbname());
			System.out.println(params.getMysql_username());
			url = "jdbc:mysql://" + params.getMysql_ip() + ":" + params.getMysql_port() + "/" + params.getMysql_dbname()
					+ "?enabledTLSProtocols=TLSv1.2&autoReconnect=true";
			if (con != null)
				con.close();
			System.out.println(url);
			newCon = DriverManager.getConnection(url, params.getMysql_username(),
					params.getMysql_password());
			System.out.println(newCon);
			System.out.println(newCon.isClosed());
			con = newCon;

			return newCon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The query must hold exactly one ? placeholder, which receives the image bytes; true means at
	 * least one row changed.
	 */
	public boolean insertImage(String query, byte[] image) {
		System.out.println(query);
		if (con != null) {
			try (InputStream imageStream = new ByteArrayInputStream(image);
				PreparedStatement st = con.prepareStatement(query)) {
				st.setBinaryStream(1, imageStream);
				return st.executeUpdate() > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Placeholder 1 takes csig and placeholder 2 takes dsig; a null array leaves its stream null,
	 * and that null is still bound.
	 */
	public boolean insertImage(String query, byte[] csig, byte[] dsig) {
		System.out.println(query);
		if (con != null) {

			InputStream csigStream = null;
			try {
				csigStream = new ByteArrayInputStream(csig);

			} catch (Exception e) {

			}
			InputStream dsigStream = null;
			try {
				dsigStream = new ByteArrayInputStream(dsig);

			} catch (Exception e) {

			}
			try (PreparedStatement st = con.prepareStatement(query)) {
				st.setBinaryStream(1, csigStream);
				st.setBinaryStream(2, dsigStream);
				return st.executeUpdate() > 0;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}

		return false;
	}

	public boolean update(String query) {
		System.out.println(query);
		boolean result = false;

		if (con != null) {
			try (Statement st = con.createStatement()) {
				int i = st.executeUpdate(query);
				// Success needs exactly one affected row, so a statement that changes 0 or 3 rows
				// returns false.
				if (i == 1) {
					result = true;
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();

			}
		} else {
			System.err.println("Connection is null");
		}

		return false;
	}

	public ResultSet query(String query) {
		System.out.println(query);
		try {
			if (con != null && !isClosed()) {
				try {
					// The Statement is not closed here because closing it would also close the
					// ResultSet returned below; the caller reads that result.
					Statement st = con.createStatement();
					return st.executeQuery(query);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isClosed() {
		try {
			if (con == null) {
				return true;
			}
			return con.isClosed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public void close() {
		try {
			System.out.println("CLOSING MYSQL CONNECTION !!!!!!!!!");
			if (con != null && !con.isClosed())
				con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
