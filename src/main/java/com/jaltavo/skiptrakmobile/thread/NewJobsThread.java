/*
 * Asks the MySQL server how many jobs with PDA_STATUS 'R' are assigned to the given device
 * identifier. It posts message 1 if the count is above zero and message 2 otherwise. A null
 * manager or a null result set also gives message 2, and an exception prints the stack trace and
 * sends nothing.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.handlers.MysqlManager;

import java.sql.ResultSet;

public class NewJobsThread extends Thread {

	Context context;
	Handler handler;
	String IMEI;
	MysqlManager mysqlManager;

	public NewJobsThread(Context context, Handler handler, String IMEI,
			MysqlManager mysqlManager) {

		this.context = context;
		this.handler = handler;
		this.IMEI = IMEI;
		this.mysqlManager = mysqlManager;

	}

	@Override
	public void run() {
		
		try {

			Message msg = handler.obtainMessage(2);

			if (mysqlManager != null) {

				// The column is lowercased but IMEI is inserted as given, so a match requires the
				// caller to pass the identifier in lowercase.
				String query = "SELECT COUNT(*) AS JOBCOUNT FROM JOB WHERE LOWER(PDA_IMEI)='"
						+ IMEI + "' and PDA_STATUS='R'";

				ResultSet rs = mysqlManager.query(query);

				if (rs != null) {
					
					while (rs.next()) {

						if (rs.getInt("JOBCOUNT") > 0) {
							msg = handler.obtainMessage(1);
						}
					}
					
				}
			}

			handler.sendMessage(msg);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
