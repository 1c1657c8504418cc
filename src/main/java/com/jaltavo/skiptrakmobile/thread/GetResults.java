/*
 * Refreshes one job's actual start and finish times and PDA_TOS from the server into the local
 * SQLite copy, on a worker thread. The params table chooses the backend: a direct MySQL
 * connection, or DBManager.query, which returns an XML Document. run() takes the matching branch,
 * and each row found overwrites the job object and saves it with updateJob. Errors are reported as
 * message 0 on the UIHandler with a text in obj, and so is an empty result in the Document branch.
 * A successful update sends nothing.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.handlers.UIHandler;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class GetResults extends Thread {

	private JobsTable job;
	private DBManager db;
	private UIHandler uiHandler;
	private MysqlManager mysqlManager;
	private ParamsTable paramsTable;
	private SettingsTable settings;

	public GetResults(Context context, JobsTable job, UIHandler uiHandler,
			ParamsTable paramsTable) {

		// Looper.prepare() acts on the thread that constructs this object, not on the worker that
		// later executes run(). Android throws if that thread already has a Looper.
		Looper.prepare();
		db = new DBManager(context);
		this.job = job;
		this.uiHandler = uiHandler;
		this.paramsTable = paramsTable;

		if (this.paramsTable.isMysql()) {
			mysqlManager = JaltavoBaseActivity.getMysql();
		}

		// Settings are read once here. run() uses only their multi-database flag.
		this.settings = db.sqlite().getSettings();

	}

	@Override
	public void run() {

		if (paramsTable.isMysql()) {

			try {

				String qry = "SELECT ACTUALSTART, ACTUALFINISH, PDA_TOS FROM JOB WHERE ID="
						+ job.getId();

				ResultSet rs = mysqlManager.query(qry);

				rs.getMetaData();

				// Each returned row overwrites the same job fields and saves the job again, so if
				// several rows come back the last one wins.
				while (rs.next()) {
					job.setActualstart(rs.getString("ACTUALSTART"));
					job.setActualfinish(rs.getString("ACTUALFINISH"));
					job.setPda_Tos(db.parseDouble(rs.getString("PDA_TOS")));
					db.sqlite().updateJob(job);
				}

			} catch (Exception ex) {

				ex.printStackTrace();
				Message err = uiHandler.obtainMessage(0);
				err.obj = "Error updating job times.";
				uiHandler.sendMessage(err);
			}

		} else {

			String qry = "SELECT ACTUALSTART, ACTUALFINISH, PDA_TOS FROM JOB WHERE ID="
					+ job.getId();

			if (settings.isMultiDatabase()) {
				// In multi-database mode the query text is prefixed with "*" before
				// DBManager.query sends it. How that marker is handled is decided inside
				// DBManager.
				qry = "*" + qry;
			}

			Document doc = db.query(qry);

			// A null document is treated as a failed request, which is reported differently from
			// an empty result list.
			if (doc != null) {

				ArrayList<HashMap<String, String>> queryList = db.getList(doc);

				if (queryList.size() > 0) {

					for (HashMap<String, String> o : queryList) {
						job.setActualstart(o.get("ACTUALSTART"));
						job.setActualfinish(o.get("ACTUALFINISH"));
						job.setPda_Tos(db.parseDouble(o.get("PDA_TOS")));
						db.sqlite().updateJob(job);
					}

				} else {
					
					Message err = uiHandler.obtainMessage(0);
					err.obj = "nothing to update";
					uiHandler.sendMessage(err);
					
				}

			} else {
				
				Message err = uiHandler.obtainMessage(0);
				err.obj = "Error updating job times.";
				uiHandler.sendMessage(err);
				
			}

		}

	}

}
