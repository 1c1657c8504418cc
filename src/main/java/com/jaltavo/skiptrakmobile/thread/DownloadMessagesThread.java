/*
 * Replaces the device's stored messages with the server's messages for one IMEI, oldest first, on
 * a worker thread. Each row is stored in SQLite by id, updating an existing entry or adding a new
 * one, and rows flagged for notification have the flag cleared on the server. Nothing is done when
 * no MySQL connection is available, and errors are only printed.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.MessagesTable;

import java.sql.ResultSet;
import java.util.List;

public class DownloadMessagesThread extends Thread {

	private Context context;
	private DBManager db;
	private MysqlManager mysqlManager;
	private String IMEI;
	private List<MessagesTable> messagesList;

	public DownloadMessagesThread(Context context, String IMEI) {
		this.context = context;
		this.IMEI = IMEI;
		mysqlManager = JaltavoBaseActivity.getMysql();
		db = new DBManager(context);
	}

	public void run() {
		String query = "SELECT ID, PDA_IMEI, MESSAGEDATE, MESSAGE, USERID, DRIVERMESSAGE, NOTIFICATION FROM MESSAGES WHERE PDA_IMEI = '" + IMEI + "' ORDER BY MESSAGEDATE";
		try {
			if (mysqlManager != null) {
				ResultSet rs = mysqlManager.query(query);
				// The local messages are replaced only once the office has answered.
				if (rs != null) {
					db.sqlite().deleteAllMessages();
				}
				while (rs.next()) {
					String messagedate = "";
					// A date that cannot be read leaves the message with an empty date rather than
					// dropping it.
					try {
						messagedate = rs.getString("MESSAGEDATE");
					} catch (Exception e) {
						e.printStackTrace();
					}

					MessagesTable message = new MessagesTable(rs.getInt("ID"), rs.getString("PDA_IMEI"), messagedate, rs.getString("MESSAGE"), rs.getString("USERID"), rs.getInt("DRIVERMESSAGE"), rs.getInt("NOTIFICATION"));
					// Looks the id up locally to choose between updating and adding the message.
					if (db.sqlite().getMessage(db.parseInt(rs.getString("ID"))) != null) {
						db.sqlite().updateMessage(message);
					}else{
						db.sqlite().addMessage(message);
					}
					// Clear the notification flag on the server once the message is stored locally
					if(message.getNotification() == 1){
						message.setNotification(1);
						mysqlManager.update("UPDATE MESSAGES SET NOTIFICATION = 0 WHERE ID="+message.getId());
						db.sqlite().updateMessage(message);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
