/*
 * Reads the company name from SETUP on a worker thread and returns it in the obj of message 3,
 * from MySQL or from DBManager's document query as the params choose. If several rows come back,
 * the last COMPANY read is used; with none, obj stays null. On an exception a fresh message 3 with
 * no obj is sent, so the caller gets a reply either way.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.ParamsTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

public class GetCompanyName extends Thread {
    private Handler handler;
    private DBManager db;
    private ParamsTable paramsTable;
    private MysqlManager mysqlManager;

    public GetCompanyName(Context context, Handler handler, ParamsTable paramsTable) {
        this.handler = handler;
        this.paramsTable = paramsTable;
        // Fetched regardless of mode; it is only used when params select MySQL.
        mysqlManager = JaltavoBaseActivity.getMysql();
        this.db = new DBManager(context);
    }

    public void run() {
        try {
            // Obtained before the query so both branches fill the same message.
            Message msg = this.handler.obtainMessage(3);
            if (paramsTable.isMysql()) {
                String query = "SELECT COMPANY FROM SETUP";
                ResultSet rs = mysqlManager.query(query);
                while(rs.next()){
                    msg.obj = rs.getString("COMPANY");
                }
            } else {
                String query = "SELECT COMPANY FROM SETUP";
                ArrayList<HashMap<String, String>> queryList = new ArrayList<>();
                Document doc = this.db.query(query);
                if (doc != null) {
                    queryList = this.db.getList(doc);
                    if (queryList.size() > 0) {
                        for (HashMap<String, String> o : queryList) {
                            msg.obj = o.get("COMPANY");
                        }
                    }
                }
            }
            this.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // The caller still gets its reply, with no company name.
            this.handler.sendMessage(this.handler.obtainMessage(3));
        }
    }
}
