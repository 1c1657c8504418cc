/*
 * Writes a job's two signature images, signer name and sign time to the server job row through
 * MysqlManager.insertImage, and sets UPDATED to 1. The images fill the two ? placeholders in
 * order, CSIG then DSIG, while the other values are placed directly into the SQL text. Nothing is
 * sent back when it finishes.
 */
package com.jaltavo.skiptrakmobile.thread;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;

public class MysqlUploadSignatures extends Thread{
		
	ParamsTable params;
	JobsTable job;
	MysqlManager mysqlManager;
	
	public MysqlUploadSignatures(ParamsTable params, JobsTable job){
		
		this.params = params;
		this.job = job;
		this.mysqlManager = JaltavoBaseActivity.getMysql();
		
	}

	@Override
	public void run() {
		
		// escape the typed signer name so quotes cannot break the statement
		String csigName = job.getCsig_Name() == null ? null : job.getCsig_Name().replace("\\", "\\\\").replace("'", "''");
		mysqlManager.insertImage("UPDATE JOB SET CSIG = ? , DSIG = ?, CSIG_NAME='"+csigName+"', SIGNTIME='"+job.getSignTime()+"', UPDATED = 1 WHERE ID="+job.getId(),job.getCsig(),job.getDsig());
		
	}
	
}
