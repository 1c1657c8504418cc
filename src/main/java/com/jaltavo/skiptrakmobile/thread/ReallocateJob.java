/*
 * Assigns a job to another driver's device on the server by setting PDA_STATUS to 'R' and PDA_IMEI
 * to the PDA_IMEI entry of the selected driver's map. Only the Document backend checks the
 * outcome: if DBManager reports a failed status, message 0 with an error text goes to the
 * UIHandler. In every case, including after an exception, the thread finishes by posting message 2
 * with the job in obj to the Handler.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.handlers.UIHandler;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;

import java.util.HashMap;

public class ReallocateJob extends Thread {

	private DBManager db;
	private Handler handler;
	private UIHandler uiHandler;
	private JobsTable job;
	private MysqlManager mysqlManager;
	private HashMap<String, String> selectedDriver;
	private ParamsTable paramsTable;

	public ReallocateJob(Context context, Handler handler, UIHandler uiHandler,
			HashMap<String, String> selectedDriver, JobsTable job,
			ParamsTable paramsTable) {

		this.handler = handler;
		this.uiHandler = uiHandler;
		this.job = job;
		this.selectedDriver = selectedDriver;
		this.paramsTable = paramsTable;

		mysqlManager = JaltavoBaseActivity.getMysql();
		db = new DBManager(context);

	}

	@Override
	public void run() {
		
		try {

			String imei = selectedDriver.get("PDA_IMEI");

			if (paramsTable.isMysql()) {

				// The MySQL result is not inspected. An exception here is printed, and the
				// completion message below is still sent.
				mysqlManager.query("UPDATE JOB SET PDA_STATUS = 'R', PDA_IMEI = '"
						+ imei + "' WHERE ID = " + job.getId());

			} else {

				String qry = "UPDATE JOB SET PDA_STATUS = 'R', PDA_IMEI = '" + imei
						+ "' WHERE ID = " + job.getId();

				if (!db.queryStatus(db.query(qry))) {

					Message msg = uiHandler.obtainMessage(0);
					msg.obj = "There were errors while syncing. Please try again.";
					uiHandler.sendMessage(msg);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// This sits outside the try block, so it is reached on success and after any caught
		// exception alike.
		Message msg = handler.obtainMessage(2);
		msg.obj = job;
		handler.sendMessage(msg);

	}
}
