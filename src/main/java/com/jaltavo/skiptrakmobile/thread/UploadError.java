/*
 * Runs DBManager.uploadSettings for one file and folder on its own thread, printing any exception;
 * nothing reports back when it ends.
 */
package com.jaltavo.skiptrakmobile.thread;

import com.jaltavo.skiptrakmobile.handlers.DBManager;

public class UploadError extends Thread {

	private String fileDir;
	private String folder;
	private DBManager db;

	public UploadError(String fileDir, String folder, DBManager db) {
		this.fileDir = fileDir;
		this.folder = folder;
		this.db = db;
	}

	public void run() {
		try {
			this.db.uploadSettings(fileDir, folder);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

}
