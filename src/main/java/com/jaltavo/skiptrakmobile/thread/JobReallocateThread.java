/*
 * Checks whether a job held locally has been moved to another device or driver on the server, and
 * deletes the local copy if so. The constructor first tests network access; with no connection it
 * shows a Toast and leaves the MySQL manager null, so a MySQL run then skips the query. run()
 * compares the server row's PDA_IMEI and DRIVER with the job's values, ignoring case, and either
 * difference marks the job for removal. Message 3 is sent in every case. getHelper() returns the
 * reallocation text only after a deletion and an empty string otherwise.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.configuration.ConfigDBHandler;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class JobReallocateThread extends Thread {

	private DBManager db;
	private JobsTable job;
	private Handler handler;
	private String helperText = "";
	private MysqlManager mysqlManager;
	private SettingsTable settings;
	private ParamsTable params;

	public JobReallocateThread(Context context, Handler handler, JobsTable job,
			SettingsTable settings, ParamsTable paramsTable,
			ConfigDBHandler configdb) {

		this.handler = handler;
		this.job = job;
		this.settings = settings;
		this.params = paramsTable;
		db = new DBManager(context);

		int connectionID = configdb.haveNetworkConnection(context);

		if (connectionID == 0) {

			// Toast.makeText needs a thread with a Looper, so this constructor has to run on such
			// a thread, normally the UI thread.
			Toast.makeText(
					context,
					"No Internet Access detected. Please connect to mobile Data",
					Toast.LENGTH_LONG).show();

			mysqlManager = null;

		} else if (params.isMysql()) {
			mysqlManager = JaltavoBaseActivity.getMysql();
		}

	}

	@Override
	public void run() {

		Message msg = handler.obtainMessage(3);

		boolean needRemove = false;

		if (params.isMysql()) {

			System.out.println("IS MYSQL : TRUE");

			try {

				if (mysqlManager != null) {

					ResultSet rs = mysqlManager
							.query("SELECT PDA_IMEI, DRIVER FROM JOB WHERE ID = "
									+ job.getId());

					while (rs.next()) {

						String pda_imei = rs.getString("PDA_IMEI");
						String driver = rs.getString("DRIVER");

						// Either mismatch alone is enough. A value that differs only in letter
						// case counts as a match.
						if (!pda_imei.equalsIgnoreCase(job.getPda_Imei())) {
							needRemove = true;
						}

						if (!driver.equalsIgnoreCase(job.getDriver())) {
							needRemove = true;
						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else if (!settings.isMultiDatabase()) {

			try {

				Document doc = db
						.query("SELECT PDA_IMEI, DRIVER FROM JOB WHERE ID = "
								+ job.getId());

				if (doc != null) {

					ArrayList<HashMap<String, String>> queryList = db
							.getList(doc);

					if (queryList.size() > 0) {

						for (HashMap<String, String> o : queryList) {

							String pda_imei = o.get("PDA_IMEI");
							String driver = o.get("DRIVER");

							if (!pda_imei.equalsIgnoreCase(job.getPda_Imei())) {
								needRemove = true;
							}

							if (!driver.equalsIgnoreCase(job.getDriver())) {
								needRemove = true;
							}
						}

					} else {
						System.out.println("Job not found");
					}

				} else {

					System.out.println("Query error");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The deletion happens before message 3 is sent. A handler reacting to the message already
		// sees the local table updated and can read getHelper().
		if (needRemove) {

			helperText = job.getId() + " has been reallocated.";
			db.sqlite().deleteJob(job);

		}

		handler.sendMessage(msg);
	}

	public String getHelper() {
		return helperText;
	}

}
