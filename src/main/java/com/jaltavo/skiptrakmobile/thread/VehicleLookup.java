/*
 * Runs a vehicle registration search on a background thread and shows the matches in a dialog's
 * list. Rows come from the MySQL manager when the params table says so, otherwise from the local
 * DB manager, and both paths build the same maps with display lines. Tapping a row copies its
 * registration and tare into the job. The thread then sends messages 6 and 2 to the handler, and
 * message 0 with error text to the UI handler when the lookup failed.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jaltavo.skiptrakmobile.R;
import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.handlers.UIHandler;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class VehicleLookup extends Thread {
	private ArrayList<HashMap<String, String>> processList;
	private Context context;
	private String vehreg;
	private Dialog dlg;
	private DBManager db;
	private JobsTable job;
	private Handler handler;
	private UIHandler uiHandler;
	private ParamsTable paramsTable;
	private MysqlManager mysqlManager;
	
	/**
	 * Creates a new DBManager for each lookup and takes the shared MySQL manager from the base
	 * activity's static getter.
	 */
	public VehicleLookup(Context context, String vehreg, Dialog dlg, JobsTable job, Handler handler, UIHandler uiHandler, ParamsTable paramsTable)  {
		this.context = context;
		this.vehreg = vehreg;
		this.dlg = dlg;
		this.db = new DBManager(context);
		this.job = job;
		this.handler = handler;
		this.uiHandler = uiHandler;
		this.paramsTable = paramsTable;
		mysqlManager = JaltavoBaseActivity.getMysql();
	}
	   
    public void run() { 
		// A null or empty registration ends the thread before any dialog setup, so no handler
		// messages are sent.
		if (vehreg == null || vehreg.isEmpty()) 
            return;
		boolean errorFlag = false;
	
		processList = new ArrayList<HashMap<String, String>>();
		
		// Quotes are doubled so the registration cannot break out of the SQL literal
		String safeReg = vehreg.toUpperCase().replace("'", "''");
		
		if(paramsTable.isMysql()){
			try {		
				ResultSet resultset;
				
				// A registration of exactly "*" skips the filter and lists every vehicle.
				if (!vehreg.equalsIgnoreCase("*")) {
					// For MySQL, backslashes are doubled as well as quotes, so "ab'c" becomes
					// "AB''C" in the literal.
					resultset = mysqlManager.query("SELECT * FROM VEHICLES V WHERE " +
					"CONTAINS(V.VEHICLEREG, '"+safeReg.replace("\\", "\\\\") +"')");
				}
				else{
					resultset = mysqlManager.query("SELECT * FROM VEHICLES");
				}
				// Each row keeps the raw VEHICLEREG and VTARE and adds LINE1 and LINE2 for
				// display, so a tare of 7500 shows as "7500Kg".
				while(resultset.next()){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("VEHICLEREG", resultset.getString("VEHICLEREG"));
					map.put("VTARE", resultset.getString("VTARE"));
					map.put("LINE1", resultset.getString("VEHICLEREG"));
					map.put("LINE2", resultset.getString("VTARE")+"Kg");
					processList.add(map);
				}
			}
		    catch(Exception e){
		    	// Any failure sets the error flag, but the dialog is still shown with whatever
		    	// rows were collected before the failure.
		    	e.printStackTrace();
		    	errorFlag = true;
		    }
		}
		else{
			
			Document doc = null;
		    if (!vehreg.equalsIgnoreCase("*")) 
		        doc = db.query("SELECT * FROM VEHICLES V WHERE " +
		            "CONTAINS(V.VEHICLEREG, '"+safeReg +"')");
		    else 
		        doc = db.query("SELECT * FROM VEHICLES");
		    if (doc != null) {
		        ArrayList<HashMap<String, String>> queryList = db.getList(doc);
		        // On the local path an empty result counts as an error. On the MySQL path zero
		        // rows leave the flag unset.
		        if (queryList.size() > 0) {
		            for (HashMap<String, String> o: queryList) {
		                o.put("LINE1", o.get("VEHICLEREG"));
		                o.put("LINE2", o.get("VTARE")+"Kg");
		                processList.add(o);
		            }
		        }
		        else
		        	errorFlag = true;
		    } 
		    else
		    	errorFlag = true;	
		}
	    
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (li == null)
			throw new AssertionError();
	    View vi = li.inflate(R.layout.listview, null, false);
		dlg.setTitle("Search Results: ");
		dlg.setContentView(vi);
		final ListView lst = dlg.findViewById(R.id.itemList);
		// Binds LINE1 and LINE2 from each map to the two text views of the item layout.
		SimpleAdapter adapter = new SimpleAdapter(context, processList, R.layout.itemswhite, 
		        new String[] {"LINE1", "LINE2"}, new int[] {R.id.item_line1, R.id.item_line2});
		lst.setAdapter(adapter);
		AdapterView.OnItemClickListener handleListClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				HashMap<String, String> o = (HashMap<String, String>)lst.getItemAtPosition(position);
				// Finds the tapped row again by VEHICLEREG. With duplicate registrations, the
				// first match in list order supplies the tare.
				for(HashMap<String, String> i: processList) {
					if (i.get("VEHICLEREG").equals(o.get("VEHICLEREG"))) {	
						job.setVehicle(i.get("VEHICLEREG"));
						job.setVehTare(db.parseDouble(i.get("VTARE")));	
						break;
					}
				}
				// Message 7 with the dialog is sent even if no row matched.
				Message msg = handler.obtainMessage(7);
				msg.obj = dlg;
				handler.sendMessage(msg);
			}
		};
		lst.setOnItemClickListener(handleListClick);
		// Message 6 carries the dialog and message 2 carries nothing. Both go out before any error
		// notice.
		Message msg = handler.obtainMessage(6);
		msg.obj = dlg;
		handler.sendMessage(msg);
		msg = handler.obtainMessage(2);
		handler.sendMessage(msg);
		if (errorFlag) {
			msg = uiHandler.obtainMessage(0);
			msg.obj = "An error has occured or the vehicle was not found";
			uiHandler.sendMessage(msg);
		}	
    }
}
