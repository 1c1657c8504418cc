/*
 * Reads every skip type from the local SQLite table and turns each into a map of NAME and STARE,
 * with STARE as text. It puts a blank entry at the front and posts the list as message 8 to the
 * given Handler.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.table.SkipTypesTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetSkipTypes extends Thread {

	Context context;
	Handler handler;
	DBManager db;

	public GetSkipTypes(Context context, Handler handler) {

		this.context = context;
		this.handler = handler;
		db = new DBManager(this.context);

	}

	@Override
	public void run() {

		ArrayList<HashMap<String, String>> val = new ArrayList<>();
		List<SkipTypesTable> skipTypes = db.sqlite().getAllSkipTypes();

		for (SkipTypesTable s : skipTypes) {

			HashMap<String, String> map = new HashMap<>();
			map.put("NAME", s.getName());
			map.put("STARE", String.valueOf(s.getStare()));
			val.add(map);
		}

		// The placeholder at index 0 is always added, so an empty table still yields a one-item
		// list. Its STARE is "0" rather than empty, so every STARE value is numeric text.
		HashMap<String, String> n = new HashMap<>();
		n.put("NAME", "");
		n.put("STARE", "0");
		val.add(0, n);

		Message msg = handler.obtainMessage(8);
		msg.obj = val;
		handler.sendMessage(msg);

	}

}
