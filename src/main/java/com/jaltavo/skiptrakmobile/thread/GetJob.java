/*
 * Loads one job from the local SQLite store on a worker thread and sends it to the handler as the
 * obj of message 1.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.table.JobsTable;

public class GetJob extends Thread {
    private Handler handler;
    private DBManager db;
    private int id;
    public GetJob(Context context, String id, Handler handler) {
        // Parsed here, on the caller's thread, so a non-numeric id throws NumberFormatException
        // from the constructor rather than from run.
        this.id = Integer.parseInt(id);
        this.handler = handler;
        this.db = new DBManager(context);
    }

    public void run() {
        JobsTable job = this.db.sqlite().getJob(id);
        Message msg = this.handler.obtainMessage(1);
        msg.obj = job;
        this.handler.sendMessage(msg);
    }
}
