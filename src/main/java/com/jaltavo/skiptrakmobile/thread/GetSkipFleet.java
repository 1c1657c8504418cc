/*
 * Builds a list of fleet-number maps for one skip type from the local SQLite table and posts it to
 * the given Handler. The message code is 14 when del is true and 17 otherwise. An empty skip type
 * still sends the message, with a null obj. A non-empty one always yields a list whose first entry
 * is a blank placeholder.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.table.SkipFleetTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetSkipFleet extends Thread {

	Context context;
	Handler handler;
	DBManager db;
	String skipType;
	boolean del;

	public GetSkipFleet(Context context, Handler handler, String skipType,
			boolean del) {

		this.context = context;
		this.handler = handler;
		this.skipType = skipType;
		this.del = del;
		db = new DBManager(this.context);

	}

	@Override
	public void run() {

		int message = 14;

		if (!del) {
			message = 17;
		}

		Message msg = handler.obtainMessage(message);

		if (!skipType.isEmpty()) {

			ArrayList<HashMap<String, String>> val = new ArrayList<>();
			List<SkipFleetTable> fleetList = db.sqlite()
					.getAllSkipFleetBySkipType(skipType);

			for (SkipFleetTable s : fleetList) {

				HashMap<String, String> map = new HashMap<>();
				map.put("FLEETNO", s.getFleet_no());
				map.put("SKIPTYPE", String.valueOf(s.getSkip_type()));
				val.add(map);

			}

			// The blank FLEETNO/SKIPTYPE entry goes to index 0, ahead of the real rows. Three
			// fleets therefore give a four-entry list with the blank first, and no matching fleets
			// give a one-entry list.
			HashMap<String, String> n = new HashMap<>();
			n.put("FLEETNO", "");
			n.put("SKIPTYPE", "");
			val.add(0, n);

			msg.obj = val;

		} else {
			System.out.println("skip type empty");
		}

		handler.sendMessage(msg);

	}
}
