/*
 * Looks up a vehicle's tare weight by registration and stores it on the shared job object, then
 * posts message 16 to the Handler. The params table decides in the constructor whether the direct
 * MySQL connection or the Document-returning DBManager query is used. Message 16 is sent in every
 * case and carries no obj, so the receiver must read the tare from the job. The job keeps its
 * previous tare when the registration is null or empty, nothing matches, or the query fails.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class GetVehicleTare extends Thread {

	private String vehreg;
	private JobsTable job;
	private DBManager db;
	private MysqlManager mysqlManager;
	private Handler handler;
	private Context context;
	private ParamsTable paramsTable;

	public GetVehicleTare(Context context, String vehreg, JobsTable job,
			ParamsTable paramsTable, Handler handler) {

		this.context = context;
		this.vehreg = vehreg;
		this.job = job;
		this.paramsTable = paramsTable;

		if (this.paramsTable.isMysql()) {
			mysqlManager = JaltavoBaseActivity.getMysql();
		}

		this.handler = handler;
		db = new DBManager(this.context);

	}

	@Override
	public void run() {

		Message msg = handler.obtainMessage(16);

		if (vehreg != null && !vehreg.isEmpty()) {

			if (paramsTable.isMysql()) {

				try {

					// Backslashes are doubled before single quotes are doubled. A registration
					// O'B\1 becomes O''B\\1 inside the quotes.
					String qry = "SELECT VTARE FROM VEHICLES WHERE VEHICLEREG = '"
							+ vehreg.replace("\\", "\\\\").replace("'", "''")
							+ "'";
					ResultSet rs = mysqlManager.query(qry);

					// If several rows match, the VTARE of the last one is kept.
					while (rs.next()) {
						job.setVehTare(db.parseDouble(rs.getString("VTARE")));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {

				// This branch only doubles single quotes; backslashes pass through unchanged.
				String qry = "SELECT VTARE FROM VEHICLES WHERE VEHICLEREG = '"
						+ vehreg.replace("'", "''") + "'";

				Document doc = db.query(qry);

				if (doc != null) {

					ArrayList<HashMap<String, String>> queryList = db
							.getList(doc);

					if (queryList.size() > 0) {

						for (HashMap<String, String> o : queryList) {
							job.setVehTare(db.parseDouble(o.get("VTARE")));
						}

					}

				}

			}
			
		}

		handler.sendMessage(msg);

	}
}
