/*
 * Sends a TextAnywhere text to a destination number on a background thread and reports the outcome
 * to up to two Handlers. run picks DBManager.sendNewTextMessage or sendTextMessage by the table's
 * isNew_textanwhere flag, passes the returned string to the UI handler as what 0, then signals the
 * other handler with what 13.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.UIHandler;
import com.jaltavo.skiptrakmobile.table.SettingsTable;
import com.jaltavo.skiptrakmobile.table.TextAnywhereTable;

import java.io.IOException;

/**
 * This class sends a TextAnywhere message
 * 
 * 
 */
public class SendTextAnwhereMessage extends Thread {

	private  TextAnywhereTable textAnywhere;
	private Context context;
	private String destination;
	private Handler handler;
	private UIHandler uiHandler;
	private SettingsTable settings;

	/**
	 * Leaves both handlers null, so run sends nothing back and the caller gets no result.
	 */
	public SendTextAnwhereMessage(Context context, TextAnywhereTable textAnywhere, String destination, SettingsTable settings) {
		this.textAnywhere = textAnywhere;
		this.context = context;
		this.destination = destination;
		this.settings = settings;
	}
	public SendTextAnwhereMessage(Context context,Handler handler,UIHandler uiHandler, TextAnywhereTable textAnywhere, String destination, SettingsTable settings) {
		this.textAnywhere = textAnywhere;
		this.context = context;
		this.destination = destination;
		this.handler = handler;
		this.uiHandler = uiHandler;
		this.settings = settings;
	}

	
	public void run() {
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = destination;
		System.out.println(mPhoneNumber);
		// Only IOException is caught here; any other exception ends the thread with no message to
		// either handler.
		try {
			String res;
			if(textAnywhere.isNew_textanwhere()){
				 res =  DBManager.sendNewTextMessage(this.textAnywhere, mPhoneNumber);
			}else{
				res = DBManager.sendTextMessage(this.textAnywhere, mPhoneNumber);
			}

			// Each handler is optional and checked on its own; the UI handler gets the send result
			// as msg.obj.
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage(0);
				msg.obj = res;
				uiHandler.sendMessage(msg);
			}
			if (handler != null) {
				Message message = handler.obtainMessage(13);
				handler.sendMessage(message);
			}
		} catch (IOException e) {
			// On IOException the UI handler is told the text was not sent; what 13 is not sent.
			e.printStackTrace();
			if (uiHandler != null) {
				Message msg = uiHandler.obtainMessage(0);
				msg.obj = "Text message not sent: " + e.getMessage();
				uiHandler.sendMessage(msg);
			}
		}

	}

}
