/*
 * Sends a driver's text message to the office MySQL database and, only once that insert succeeds,
 * keeps a copy in the local SQLite store and tells the caller through its Handler. The constructor
 * takes the shared MysqlManager, opens a DBManager and reads ANDROID_ID, which keys both the
 * driver lookup and the new row; run does the rest on this thread.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.DriverTable;
import com.jaltavo.skiptrakmobile.table.MessagesTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class SendMessage extends Thread {

	private Context context;
	private Handler handler;
	private String message;
	private String userid;
	private ParamsTable paramsTable;
	private MysqlManager mysqlManager;
	private DBManager db;
	private String IMEI;

	public SendMessage(Context context, Handler handler, String message,
			String userid, ParamsTable paramsTable) {
		this.context = context;
		this.handler = handler;
		this.message = message;
		this.userid = userid;
		this.paramsTable = paramsTable;
		mysqlManager = JaltavoBaseActivity.getMysql();
		db = new DBManager(context);
		IMEI = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

	}

	public void run() {
		try {
			DriverTable driver = db.sqlite().getDriver(IMEI);

			// Backslashes are doubled before quotes are escaped, so it's becomes it\'s; in the
			// other order the backslash added for the quote would be doubled too, giving it\\'s,
			// which ends the SQL string early.
			String escaped = message.replace("\\", "\\\\").replace("'", "\\'");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
			// The single S prints milliseconds with no padding, so 7 ms gives ...:05.7 and 123 ms
			// gives ...:05.123.
			String messageDate = sdf.format(new Date());
			String insertQry = "INSERT INTO MESSAGES (";
			insertQry += "PDA_IMEI,";
			insertQry += "MESSAGEDATE, ";
			insertQry += "MESSAGE, ";
			insertQry += "USERID, ";
			insertQry += "DRIVERMESSAGE, ";
			insertQry += "NOTIFICATION) ";

			insertQry += "VALUES";
			insertQry += "('" + IMEI + "', ";
			insertQry += "'" + messageDate + "', ";
			insertQry += "'" + escaped + "', ";
			insertQry += "'" + String.valueOf(driver.getResourceName()).replace("\\", "\\\\").replace("'", "\\'") + "', ";
			insertQry += 1 + ", ";
			insertQry += 0 + ")";

			// A message the office did not take is not stored here as sent.
			if (!mysqlManager.update(insertQry)) {
				return;
			}

			Random rnd = new Random();
			int messageId = rnd.nextInt();
			// The local copy keeps the unescaped text and the same date string, with 1 and 0
			// matching DRIVERMESSAGE and NOTIFICATION in the insert.
			MessagesTable newMessage = new MessagesTable(messageId, IMEI,
					messageDate, message, driver.getResourceName(),
					1, 0);
			db.sqlite().addMessage(newMessage);
			// What code 1 is sent only after both stores succeed; a refused insert or any
			// exception sends nothing.
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
