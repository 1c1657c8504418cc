/*
 * Fetches today's vehicle walkaround check for a device identifier and posts it to the Handler as
 * message 2, with a WalkAroundTable in obj. The day is fixed when the object is built, and the
 * identifier is compared case-insensitively. Both backends build the same object from the first
 * matching row. When no row is found or the query fails, obj stays null and the next WALKAROUND ID
 * is fetched before sending. getWalkaroundID() therefore carries a value only in that case.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.configuration.ConfigDBHandler;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.WalkAroundTable;

import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;

public class GetWalkAround extends Thread {

	private Context context;
	private DBManager db;
	private ParamsTable paramsTable;
	private MysqlManager mysqlManager;
	private String IMEI;
	private String sDate;
	private Handler handler;
	private int walkaroundID;
	private ConfigDBHandler configdb;

	public GetWalkAround(Context context, Handler handler, String IMEI,
			ParamsTable paramsTable, ConfigDBHandler configdb) {

		this.handler = handler;
		this.IMEI = IMEI;
		this.context = context;
		this.configdb = configdb;
		// The date is captured at construction, not in run(). A thread built at 23:59 and run
		// after midnight still queries the earlier day.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
		Date date = new Date();
		sDate = df.format(date);

		db = new DBManager(this.context);
		this.paramsTable = paramsTable;
		mysqlManager = JaltavoBaseActivity.getMysql();

	}

	@Override
	public void run() {

		Message msg = handler.obtainMessage(2);

		if(paramsTable.isMysql()){
			
			try {

				// For a day D the filter keeps DATE from 'D 00:00:00' through 'D 23:59:59', both
				// ends inclusive.
				String qry = "SELECT ID, VEHICLE_NO, DRIVER_NAME, ODOMETER, TRAILER_NO, LEAKS, LIGHTS, BREAK_LINES, BATTERY, REFLECTORS,"
						+ " COUPLING, TYRES, INDICATORS, ELECTRICS, SPRAY, WIPERS, BREAKS, STEERING, WASHERS, BODY, LOAD,"
						+ " HORN, REG_PLATE, MIRRORS, ENGINE, GLASS, WARNING, CCTV, MAN_WARNING, NOTES, DEFECTS,"
						+ " DATE, RECTIFIED, PDA_IMEI, DSIG FROM WALKAROUND WHERE UPPER(PDA_IMEI)= UPPER('"
						+ IMEI + "') AND DATE <= '" + sDate + " 23:59:59' AND DATE >= '" + sDate + " 00:00:00'";
				
				ResultSet rs = mysqlManager.query(qry);
				
				// only the first walkaround of the day is used, as in the other branch
				if (rs.next()) {
					
					// The checklist columns go through db.parseInt, while IDs of vehicle, driver,
					// odometer, trailer, notes, date and rectified stay as text. DEFECTS uses
					// Boolean.parseBoolean, which gives true only for the text "true" in any
					// letter case; anything else, including null, gives false. Both byte-array
					// arguments get empty arrays rather than column data, and the final argument
					// is 0.
					WalkAroundTable walk = new WalkAroundTable(
							db.parseInt(rs.getString("ID")),
							rs.getString("VEHICLE_NO"),
							rs.getString("DRIVER_NAME"),
							rs.getString("ODOMETER"), 
							rs.getString("TRAILER_NO"),
							db.parseInt(rs.getString("LEAKS")),
							db.parseInt(rs.getString("LIGHTS")),
							db.parseInt(rs.getString("BREAK_LINES")),
							db.parseInt(rs.getString("BATTERY")),
							db.parseInt(rs.getString("REFLECTORS")),
							db.parseInt(rs.getString("COUPLING")), 
							db.parseInt(rs.getString("TYRES")),
							db.parseInt(rs.getString("INDICATORS")),
							db.parseInt(rs.getString("ELECTRICS")),
							db.parseInt(rs.getString("SPRAY")), 
							db.parseInt(rs.getString("WIPERS")),
							db.parseInt(rs.getString("BREAKS")),
							db.parseInt(rs.getString("STEERING")),
							db.parseInt(rs.getString("WASHERS")),
							db.parseInt(rs.getString("BODY")),
							db.parseInt(rs.getString("LOAD")),
							db.parseInt(rs.getString("HORN")), 
							db.parseInt(rs.getString("REG_PLATE")),
							db.parseInt(rs.getString("MIRRORS")),
							db.parseInt(rs.getString("ENGINE")),
							db.parseInt(rs.getString("GLASS")),
							db.parseInt(rs.getString("WARNING")),
							db.parseInt(rs.getString("CCTV")), 
							db.parseInt(rs.getString("MAN_WARNING")),
							rs.getString("NOTES"),
							Boolean.parseBoolean(rs.getString("DEFECTS")),
							new byte[0], 
							rs.getString("DATE"),
							rs.getString("RECTIFIED"),
							new byte[0], 0);
					
					msg.obj = walk;
					
				}
				
			} catch (Exception e) { 
				e.printStackTrace();
			}

		}else{
			
			String qry = "SELECT ID, VEHICLE_NO, DRIVER_NAME, ODOMETER, TRAILER_NO, LEAKS, LIGHTS, BREAK_LINES, BATTERY, REFLECTORS,"
					+ " COUPLING, TYRES, INDICATORS, ELECTRICS, SPRAY, WIPERS, BREAKS, STEERING, WASHERS, BODY, LOAD,"
					+ " HORN, REG_PLATE, MIRRORS, ENGINE, GLASS, WARNING, CCTV, MAN_WARNING, NOTES, DEFECTS,"
					+ " DATE, RECTIFIED, PDA_IMEI, DSIG FROM WALKAROUND WHERE UPPER(PDA_IMEI)= UPPER('"
					+ IMEI + "') AND DATE <= '" + sDate + " 23:59:59' AND DATE >= '" + sDate + " 00:00:00'";

			Document doc = db.query(qry);
			
			if (doc != null) {

				ArrayList<HashMap<String, String>> queryList = db.getList(doc);

				// An empty list leaves obj null, which triggers the ID lookup below.
				if (queryList.size() > 0) {

					// only the first walkaround of the day is used
					HashMap<String, String> o = queryList.get(0);

					WalkAroundTable walk = new WalkAroundTable(
							db.parseInt(o.get("ID")),
							o.get("VEHICLE_NO"),
							o.get("DRIVER_NAME"),
							o.get("ODOMETER"), 
							o.get("TRAILER_NO"),
							db.parseInt(o.get("LEAKS")),
							db.parseInt(o.get("LIGHTS")),
							db.parseInt(o.get("BREAK_LINES")),
							db.parseInt(o.get("BATTERY")),
							db.parseInt(o.get("REFLECTORS")),
							db.parseInt(o.get("COUPLING")), 
							db.parseInt(o.get("TYRES")),
							db.parseInt(o.get("INDICATORS")),
							db.parseInt(o.get("ELECTRICS")),
							db.parseInt(o.get("SPRAY")), 
							db.parseInt(o.get("WIPERS")),
							db.parseInt(o.get("BREAKS")),
							db.parseInt(o.get("STEERING")),
							db.parseInt(o.get("WASHERS")),
							db.parseInt(o.get("BODY")),
							db.parseInt(o.get("LOAD")),
							db.parseInt(o.get("HORN")), 
							db.parseInt(o.get("REG_PLATE")),
							db.parseInt(o.get("MIRRORS")),
							db.parseInt(o.get("ENGINE")),
							db.parseInt(o.get("GLASS")),
							db.parseInt(o.get("WARNING")),
							db.parseInt(o.get("CCTV")), 
							db.parseInt(o.get("MAN_WARNING")),
							o.get("NOTES"),
							Boolean.parseBoolean(o.get("DEFECTS")),
							new byte[0], 
							o.get("DATE"),
							o.get("RECTIFIED"),
							new byte[0], 0);
					
					msg.obj = walk;
					
				}
				
			}
			
		}
		
		// This runs before sendMessage. A handler that calls getWalkaroundID() on receiving
		// message 2 therefore already sees the new ID.
		if(msg.obj==null){
			walkaroundID = db.getNextID("WALKAROUND", paramsTable, configdb, context);
		}
		
		handler.sendMessage(msg);
		
	}
	
	/**
	 * Returns 0, the int default, when today's walkaround was found, because the field is assigned
	 * only when none was.
	 */
	public int getWalkaroundID(){
		return walkaroundID;
	}

}
