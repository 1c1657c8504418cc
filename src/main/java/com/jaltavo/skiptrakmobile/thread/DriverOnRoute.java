/*
 * Marks one job as on route (status 'O') on a worker thread, through MySQL with UPDATED = 1 when
 * the params select it, otherwise through DBManager's query without the UPDATED flag. Nothing is
 * sent back to the handler, and a MySQL failure is only printed.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.ParamsTable;

public class DriverOnRoute extends Thread {
    private int id;
    private Handler handler;
    private DBManager db;
    private ParamsTable params;
    /**
     * Set only for MySQL, matching the branch taken in run.
     */
    private MysqlManager mysqlManager;

    public DriverOnRoute(Context context, int id, Handler handler, ParamsTable params) {
        this.id = id;
        this.handler = handler;
        this.params = params;
        db = new DBManager(context);
        if (this.params.isMysql()) {
            mysqlManager = JaltavoBaseActivity.getMysql();
        }
    }

    public void run() {
        if (params.isMysql()) {
            String query = "UPDATE JOB SET PDA_STATUS = 'O', UPDATED = 1 WHERE ID=" + this.id;
            try {
                mysqlManager.update(query);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            String query = "UPDATE JOB SET PDA_STATUS = 'O' WHERE ID=" + this.id;
            this.db.query(query);
        }
    }
}
