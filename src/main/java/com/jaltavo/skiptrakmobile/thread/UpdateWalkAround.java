/*
 * Sends one vehicle walkaround check to the office, as an INSERT when no row with its ID exists
 * and as an UPDATE otherwise, then deletes the local SQLite copy if the office stored it.
 * ParamsTable.isMysql picks the backend: MySQL goes through the shared MysqlManager, the other
 * path through DBManager queries that return an XML Document. The other path also sends the two
 * signatures with sendCsigDsig and uploads files named for the walkaround from the app's external
 * SkipTrakMobile folder. run always ends by sending what code 3 to the handler, whatever happened
 * before.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.WalkAroundTable;

import java.io.File;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * This class will send the new walkaround
 * 
 * 
 */
public class UpdateWalkAround extends Thread {

	private WalkAroundTable walkAround;
	private Handler handler;
	private DBManager db;
	private MysqlManager mysqlManager;
	/**
	 * Starts true and is cleared by run when the existence check finds the ID; if that check
	 * fails, an INSERT is sent.
	 */
	private boolean insert;
	private String IMEI;
	private Context context;
	private ParamsTable paramsTable;
	/**
	 * Names from the last ListDir call; cleared at each call so names do not pile up.
	 */
	private List<String> fileList = new ArrayList<String>();

	public UpdateWalkAround(Context context, Handler handler, WalkAroundTable walkAround, String IMEI, ParamsTable paramsTable) {

		this.handler = handler;
		this.walkAround = walkAround;
		this.IMEI = IMEI;
		this.insert = true;
		this.context = context;
		this.paramsTable = paramsTable;
		this.db = new DBManager(context);
		this.mysqlManager = JaltavoBaseActivity.getMysql();

	}

	/**
	 * Escapes text for a quoted SQL literal in the backend's style: for MySQL, O'Neil becomes
	 * O\'Neil with backslashes doubled first, otherwise O''Neil. A null value becomes the text
	 * null through String.valueOf.
	 */
	private String sqlText(Object value) {
		String s = String.valueOf(value);
		if (paramsTable.isMysql()) {
			return s.replace("\\", "\\\\").replace("'", "\\'");
		}
		return s.replace("'", "''");
	}

	/**
	 * Fills fileList with the bare names of f's entries, not their paths, subfolders included.
	 * listFiles returns null when f is not a readable folder, and the length check then throws,
	 * which run's surrounding catch handles.
	 */
	private void ListDir(File f) {
		File[] files = f.listFiles();
		fileList.clear();
		if (files.length > 0) {
			for (File file : files) {
				fileList.add(file.getName());
			}
		}
	}

	public void run() {
		if (paramsTable.isMysql() == true) {
			try {

				ResultSet rs = mysqlManager
						.query("SELECT COUNT(*) AS NUM FROM WALKAROUND WHERE ID = "
								+ walkAround.getId());

				// The COUNT query yields one row; any count above zero means the row already
				// exists.
				while (rs.next()) {
					if (db.parseInt(rs.getString("NUM")) > 0) {
						insert = false;

					}
				}
				// Closing the statement closes its result set too.
				rs.getStatement().close();

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			// On this path the result comes back as an XML Document; a null Document or an empty
			// list leaves insert true.
			Document doc = db.query("SELECT COUNT(*) AS NUM FROM WALKAROUND WHERE ID = " + walkAround.getId());

			if (doc != null) {
				ArrayList<HashMap<String, String>> queryList = db.getList(doc);
				if (queryList.size() > 0) {
					HashMap<String, String> o = queryList.get(0);

					if (db.parseInt(o.get("NUM")) > 0) {
						insert = false;
					}

				}

			}

		}

		// DATE takes the phone's time of upload and is written only by the INSERT; the UPDATE
		// leaves DATE and PDA_IMEI as they were.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String d = df.format(new Date());

		String qry = "";

		if (this.insert) {
			qry = "INSERT INTO WALKAROUND (";
			qry += "ID, VEHICLE_NO, DRIVER_NAME, ODOMETER, TRAILER_NO, LEAKS, ";
			qry += "LIGHTS, BREAK_LINES, BATTERY, REFLECTORS, COUPLING, TYRES, ";
			qry += "INDICATORS, ELECTRICS, SPRAY, WIPERS, BREAKS, STEERING, ";
			qry += "WASHERS, BODY, LOAD, HORN, REG_PLATE, MIRRORS, ENGINE, GLASS, ";
			qry += "WARNING, CCTV, MAN_WARNING, NOTES, DEFECTS, DATE, RECTIFIED, PDA_IMEI) ";
			qry += "VALUES (";
			qry += walkAround.getId() + ", ";
			qry += "'" + sqlText(walkAround.getVehicle_no()) + "', ";
			qry += "'" + sqlText(walkAround.getDriver_name()) + "', ";
			qry += "'" + sqlText(walkAround.getOdometer()) + "', ";
			qry += "'" + sqlText(walkAround.getTrailer_no()) + "', ";
			// Booleans are added unquoted, so Java writes them as true or false.
			qry += "" + walkAround.isLeaks() + ", ";
			qry += "" + walkAround.isLights() + ", ";
			qry += "" + walkAround.isBreak_lines() + ", ";
			qry += "" + walkAround.isBattery() + ", ";
			qry += "" + walkAround.isReflectors() + ", ";
			qry += "" + walkAround.isCoupling() + ", ";
			qry += "" + walkAround.isTyres() + ", ";
			qry += "" + walkAround.isIndicators() + ", ";
			qry += "" + walkAround.isElectrics() + ", ";
			qry += "" + walkAround.isSpray() + ", ";
			qry += "" + walkAround.isWipers() + ", ";
			qry += "" + walkAround.isBreaks() + ", ";
			qry += "" + walkAround.isSteering() + ", ";
			qry += "" + walkAround.isWashers() + ", ";
			qry += "" + walkAround.isBody() + ", ";
			qry += "" + walkAround.isLoad() + ", ";
			qry += "" + walkAround.isHorn() + ", ";
			qry += "" + walkAround.isReg_plate() + ", ";
			qry += "" + walkAround.isMirrors() + ", ";
			qry += "" + walkAround.isEngine() + ", ";
			qry += "" + walkAround.isGlass() + ", ";
			qry += "" + walkAround.getWarning() + ", ";
			qry += "" + walkAround.getCctv() + ", ";
			qry += "" + walkAround.getMan_warning() + ", ";
			qry += "'" + sqlText(walkAround.getNotes()) + "', ";
			qry += "" + walkAround.isDefects() + ", ";
			qry += "'" + d + "', ";
			qry += "'" + sqlText(walkAround.getRectified()) + "', ";
			qry += "'" + sqlText(IMEI) + "'";
			qry += ")";
		} else {
			qry = "UPDATE WALKAROUND SET ";
			qry += "VEHICLE_NO = '" + sqlText(walkAround.getVehicle_no()) + "',";
			qry += "DRIVER_NAME = '" + sqlText(walkAround.getDriver_name()) + "',";
			qry += "ODOMETER = '" + sqlText(walkAround.getOdometer()) + "',";
			qry += "TRAILER_NO = '" + sqlText(walkAround.getTrailer_no()) + "',";
			qry += "LEAKS = " + walkAround.isLeaks() + ",";
			qry += "LIGHTS = " + walkAround.isLights() + ",";
			qry += "BREAK_LINES = " + walkAround.isBreak_lines() + ",";
			qry += "BATTERY = " + walkAround.isBattery() + ",";
			qry += "REFLECTORS = " + walkAround.isReflectors() + ",";
			qry += "COUPLING = " + walkAround.isCoupling() + ",";
			qry += "TYRES = " + walkAround.isTyres() + ",";
			qry += "INDICATORS = " + walkAround.isIndicators() + ",";
			qry += "ELECTRICS = " + walkAround.isElectrics() + ",";
			qry += "SPRAY = " + walkAround.isSpray() + ",";
			qry += "WIPERS = " + walkAround.isWipers() + ",";
			qry += "BREAKS = " + walkAround.isBreaks() + ",";
			qry += "STEERING = " + walkAround.isSteering() + ",";
			qry += "WASHERS = " + walkAround.isWashers() + ",";
			qry += "BODY = " + walkAround.isBody() + ",";
			qry += "LOAD = " + walkAround.isLoad() + ",";
			qry += "HORN = " + walkAround.isHorn() + ",";
			qry += "REG_PLATE = " + walkAround.isReg_plate() + ",";
			qry += "MIRRORS = " + walkAround.isMirrors() + ",";
			qry += "ENGINE = " + walkAround.isEngine() + ",";
			qry += "GLASS = " + walkAround.isGlass() + ",";
			qry += "WARNING = " + walkAround.getWarning() + ",";
			qry += "CCTV = " + walkAround.getCctv() + ",";
			qry += "MAN_WARNING = " + walkAround.getMan_warning() + ",";
			qry += "NOTES = '" + sqlText(walkAround.getNotes()) + "',";
			qry += "DEFECTS = " + walkAround.isDefects() + ",";
			qry += "RECTIFIED = '" + sqlText(walkAround.getRectified()) + "'";
			qry += " WHERE ID = " + walkAround.getId();
		}

		// Set only when the office took the insert or update.
		boolean stored = false;
		if (paramsTable.isMysql() == true) {
			try {
				stored = mysqlManager.query(qry) != null;
				// The signatures go in a second statement after the main one, since on INSERT the
				// row must exist before it can be updated; its result does not affect stored.
				mysqlManager.query("UPDATE WALKAROUND SET CSIG = " + walkAround.getRecsig() + ", DSIG = " + walkAround.getDsig()
						+ " WHERE ID = " + walkAround.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			stored = db.queryStatus(db.query(qry));
			
			// Signatures and files are sent even when the main statement was not stored.
			try {
				db.sendCsigDsig(walkAround.getId(), walkAround.getRecsig(), walkAround.getDsig(), "WALKAROUND");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {

				// getExternalFilesDir(null) returns null when shared storage is unavailable; the
				// exception is caught below and no file is sent.
				File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/SkipTrakMobile");

				ListDir(file);

				for (String fileName : fileList) {

					// The trailing underscore keeps IDs apart: for ID 12, WALKAROUND_12_1.jpg
					// matches but WALKAROUND_123_1.jpg does not.
					if (fileName.startsWith("WALKAROUND_" + walkAround.getId() + "_")) {
						db.uploadFile(file.getAbsolutePath() + "/" + fileName, fileName);

					}

				}

			} catch (Exception e) {

				e.printStackTrace();

				Log.e("Upload", "Exception : " + e.getMessage(), e);
			}
		}
		// The local walkaround is kept when the office did not store it.
		if (stored) {
			db.sqlite().deleteWalkAround(walkAround);
		}

		System.out.println("before handler send message");
		// Sent whether or not the walkaround was stored.
		Message message = handler.obtainMessage(3);
		handler.sendMessage(message);

	}

}
