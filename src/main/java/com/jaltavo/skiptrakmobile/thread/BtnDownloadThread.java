/*
 * Downloads the jobs allocated to this device from a server into the local SQLite store on a
 * background thread. It uses either a direct MySQL connection or DBManager's XML-returning query
 * path, depending on params.isMysql(). Each run can first delete local jobs whose server row now
 * names another device or driver, then fetches jobs in status 'R' for this IMEI (or, in tip mode
 * on the XML path, status 'T' jobs), saves them locally and marks them 'P' on the server.
 * User-facing text goes to uiHandler as what=0 messages, completion goes to handler as one what=1
 * message, and a summary builds up in helperText for getHelper().
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.handlers.UIHandler;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;
import com.jaltavo.skiptrakmobile.table.SkipJobItemsTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Single-use worker: the constructor gathers collaborators and run() does the work, and since
 * Thread.start() may be called only once per instance a new object is needed for each download.
 */
public class BtnDownloadThread extends Thread {
	private Context context;
	private Handler handler;
	/**
	 * Receives what=0 messages whose obj is a user-facing string, while handler above only ever
	 * gets the single what=1 completion message.
	 */
	private UIHandler uiHandler;
	/**
	 * Compared against LOWER(PDA_IMEI) in the SQL text, so it matches only when passed in lower
	 * case; an IMEI containing upper-case letters finds no jobs.
	 */
	private String IMEI;
	private SettingsTable settings;
	private ParamsTable params;
	/**
	 * Set only when params.isMysql() is true at construction and read only inside run()'s branch
	 * guarded by the same check; stays null otherwise.
	 */
	private MysqlManager mysqlManager;
	private DBManager db;
	/**
	 * Snapshot of local jobs used only by the removal loops; the empty ArrayList assigned first is
	 * replaced at once by getAllJobs' result.
	 */
	private List<JobsTable> jobList;
	
	/**
	 * Gets one " <id> has been reallocated. \n" entry per deleted local job, plus "No Jobs Found"
	 * when the MySQL fetch returns no rows.
	 */
	private String helperText = "";
	
	/**
	 * Stores the collaborators and creates the DBManager on the given context; all queries are
	 * issued later from run().
	 */
	public BtnDownloadThread(Context context, Handler handler, UIHandler uiHandler, String IMEI, SettingsTable settings, ParamsTable params) {
		super();
		this.context = context;
		this.handler = handler;
		this.uiHandler = uiHandler;
		this.IMEI = IMEI;
		this.settings = settings;
		this.params = params;
		if(this.params.isMysql()) {
			this.mysqlManager = JaltavoBaseActivity.getMysql();
		}
		this.db = new DBManager(context);
	}

	@Override
	public void run() {
		
		// Obtained up front and sent to handler exactly once on each normal exit, including the
		// early return on a connection timeout, so the receiver can treat it as the finished
		// signal.
		Message msg = handler.obtainMessage(1);
		// Set only on the XML path, when the server-side status update for a job does not succeed.
		boolean errorFlag = false;

		if(params.isMysql()) {
			
			try {

				jobList = new ArrayList<JobsTable>();
				// Every local job is checked, so the sort order passed from settings does not
				// change which jobs may be deleted.
				jobList = db.sqlite().getAllJobs(context, settings.getSortyBy());
				
				// Remove local jobs that were reallocated or voided on the server
				for (JobsTable job : jobList) {
					
					// One server query per local job; when the server has no row for the ID the
					// while body never runs and the local job is kept.
					ResultSet rs = mysqlManager.query("SELECT PDA_IMEI, DRIVER, COMPLETE FROM JOB WHERE ID=" + job.getId());
					
					while(rs.next()) {
						boolean needsRemove = false;
						String pda_imei = rs.getString("PDA_IMEI");
						String driver = rs.getString("DRIVER");
						String complete = rs.getString("COMPLETE");

						// Comparisons ignore case, so local 'abc'/'Tom' against server 'ABC'/'tom'
						// keeps the job; any single mismatch, or COMPLETE equal to 'V', marks it
						// for removal.
						if (!pda_imei.equalsIgnoreCase(job.getPda_Imei())) {
							needsRemove = true;
						}
						if (!driver.equalsIgnoreCase(job.getDriver())) {
							needsRemove = true;
						}

						if (complete.equalsIgnoreCase("V")) {
							needsRemove = true;
						}

						if (needsRemove) {
							// For job 42 this appends " 42 has been reallocated. \n", the same
							// text whether the cause was another device, another driver or
							// COMPLETE 'V'.
							this.helperText += " " + job.getId() + " has been reallocated. \n";

							db.sqlite().deleteJob(job);	
							
							System.out.println("Job no longer allocated needs removing");
						}
						
					}
				
								
				}

			} catch (Exception e) {

				// An exception here ends the check for the remaining local jobs, but the download
				// below still runs because it has its own try block.
				e.printStackTrace();

			}
			
			try {
			
				// Selects only jobs in status 'R' for this device; each row that is handled below
				// is switched to 'P', so it no longer matches this filter on the next run.
				ResultSet rs = mysqlManager.query("SELECT ID, TYPE, START, FINISH, RESOURCEID, ACTUALSTART, ACTUALFINISH, LOG_DATE, SURNAME, ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4,  ADDRESS_5, POSTCODE, PHONE, MOBILE, PRICE, PRICE_NOTE, DIRECTION, SKIP_TYPE,  GEN_NOTE, SKIP_NO, EMAIL, COMPLETE, AM_PAID, PAY_METH, ACCOUNT, DRIVER,  S_ADDRESS_1, S_ADDRESS_2, S_ADDRESS_3, S_ADDRESS_4, S_ADDRESS_5, S_POSTCODE,  S_PHONE, S_MOBILE, S_CONTACT, S_EMAIL, PERMITYN, PERMSTART, PERMREF, QTYSKIPS,  PERMNOTES, TOTALPRICE, PERMSTATUS, TAXCODE, TAXRATE, ADDITEMS, VAT, GROSS,  CUSTORDER, EWCCODE, EWCDESC, LOGGEDDATE, USERID, WAITLOAD, SKIPTOTAL,  PERMITVAT, SKIPVAT, ITEMSVAT, MANTICKET, CUSTSITE, WGHT, WGHTPRICE,  WGHTTOTPRICE, WGHTVAT, SITE_NAME, MINWGHT, WGTUPTO, VEHICLE, ACCOUNTTYPE,  ITEMCOUNT, SKIPCAT, WEIGHTICKET, WGHTCOST, DEPOT, SITEADD, WASTEDETAIL,  TIMESLOT, PDA_STATUS, PDA_IMEI, PDA_NOTE, PDA_DNAME, PDA_CNAME, PDA_TOS,  SICCODE, SICDESC, PDA_WHR, JOB_DATE, DEL_COLL, ACTUALSKIP, PAID_YN,  PRODCODE, RECYCLENAME, SKIP_NO_EXCH, TIPPRODCODE, RECADD1, RECPCODE,  OLDSKIP, ORIGINALJOB, S_PREMCODE, RECADD2, RECADD3, RECADD4, RECADD5 FROM JOB  WHERE LOWER(PDA_IMEI)='" + IMEI + "' and PDA_STATUS='R'");

				// Stays false when the result set is empty, which adds "No Jobs Found" to
				// helperText instead of sending a UI message.
				boolean jobsFound = false;
				
				while(rs.next()) {

					jobsFound = true;
					
					JobsTable job;

					// LOG_DATE and PERMSTART are each read in their own try block, so a failure
					// reading either leaves an empty string instead of abandoning the whole fetch.
					String logDate = "";
					
					try {
						logDate = rs.getString("LOG_DATE");
					} catch (Exception e) {
					}
					
					String permStart = "";
					
					try {
						permStart = rs.getString("PERMSTART");
					} catch (Exception e) {
					}
					
					// Fields with no server column get fixed values (empty byte arrays, zeros,
					// empty strings, false and null); the three slots the XML path fills from
					// LOADINGSTART, LOADINGFIN and LOADINGTIME get "", "" and 0 here.
					job = new JobsTable(
							db.parseInt(rs.getString("ID")),
							db.parseInt(rs.getString("TYPE")),
							rs.getString("START"),
							rs.getString("FINISH"),
							db.parseInt(rs.getString("RESOURCEID")),
							rs.getString("ACTUALSTART"),
							rs.getString("ACTUALFINISH"),
							logDate,
							rs.getString("SURNAME"),
							rs.getString("ADDRESS_1"),
							rs.getString("ADDRESS_2"),
							rs.getString("ADDRESS_3"),
							rs.getString("ADDRESS_4"),
							rs.getString("ADDRESS_5"),
							rs.getString("POSTCODE"),
							rs.getString("PHONE"),
							rs.getString("MOBILE"),
							db.parseDouble(rs.getString("PRICE")),
							rs.getString("PRICE_NOTE"),
							rs.getString("DIRECTION"),
							rs.getString("SKIP_TYPE"),
							rs.getString("GEN_NOTE"),
							rs.getString("SKIP_NO"),
							rs.getString("EMAIL"),
							rs.getString("COMPLETE"),
							db.parseDouble(rs.getString("AM_PAID")),
							rs.getString("PAY_METH"),
							rs.getString("ACCOUNT"),
							rs.getString("DRIVER"),
							rs.getString("S_ADDRESS_1"),
							rs.getString("S_ADDRESS_2"),
							rs.getString("S_ADDRESS_3"),
							rs.getString("S_ADDRESS_4"),
							rs.getString("S_ADDRESS_5"),
							rs.getString("S_POSTCODE"),
							rs.getString("S_PHONE"),
							rs.getString("S_MOBILE"),
							rs.getString("S_CONTACT"),
							rs.getString("S_EMAIL"),
							rs.getString("PERMITYN"),
							permStart,
							rs.getString("PERMREF"),
							db.parseInt(rs.getString("QTYSKIPS")),
							rs.getString("PERMNOTES"),
							db.parseDouble(rs.getString("TOTALPRICE")),
							rs.getString("PERMSTATUS"),
							rs.getString("TAXCODE"),
							db.parseDouble(rs.getString("TAXRATE")),
							rs.getString("ADDITEMS"),
							db.parseDouble(rs.getString("VAT")), 
							db.parseDouble(rs.getString("GROSS")), 
							rs.getString("CUSTORDER"),
							rs.getString("EWCCODE"),
							rs.getString("EWCDESC"),
							rs.getString("LOGGEDDATE"),
							rs.getString("USERID"),
							rs.getString("WAITLOAD"),
							db.parseDouble(rs.getString("SKIPTOTAL")),
							db.parseDouble(rs.getString("PERMITVAT")),
							db.parseDouble(rs.getString("SKIPVAT")),
							db.parseDouble(rs.getString("ITEMSVAT")),
							rs.getString("MANTICKET"),
							db.parseInt(rs.getString("CUSTSITE")),
							db.parseDouble(rs.getString("WGHT")),
							db.parseDouble(rs.getString("WGHTPRICE")),
							db.parseDouble(rs.getString("WGHTTOTPRICE")),
							db.parseDouble(rs.getString("WGHTVAT")),
							rs.getString("SITE_NAME"),
							db.parseDouble(rs.getString("MINWGHT")),
							db.parseDouble(rs.getString("WGTUPTO")),
							rs.getString("VEHICLE"),
							rs.getString("ACCOUNTTYPE"),
							db.parseInt(rs.getString("ITEMCOUNT")),
							rs.getString("SKIPCAT"),
							rs.getString("WEIGHTICKET"),
							db.parseDouble(rs.getString("WGHTCOST")),
							rs.getString("DEPOT"),
							rs.getString("SITEADD"),
							rs.getString("WASTEDETAIL"),
							rs.getString("TIMESLOT"),
							rs.getString("PDA_STATUS"),
							rs.getString("PDA_IMEI"),
							rs.getString("PDA_NOTE"),
							rs.getString("PDA_DNAME"),
							rs.getString("PDA_CNAME"),
							db.parseDouble(rs.getString("PDA_TOS")),
							rs.getString("SICCODE"),
							rs.getString("SICDESC"),
							Boolean.parseBoolean(rs.getString("PDA_WHR")),
							rs.getString("JOB_DATE"),
							new byte[0],
							new byte[0],
							rs.getString("DEL_COLL"),
					 		0,
							"",
							rs.getString("ACTUALSKIP"),
							0,
							null,
							rs.getString("PAID_YN"),
							rs.getString("PRODCODE"),
							rs.getString("RECYCLENAME"),
							"",
							"",
							0,
							rs.getString("SKIP_NO_EXCH"),
							rs.getString("TIPPRODCODE"),
							rs.getString("RECADD1"),
							rs.getString("RECPCODE"),
							null,
							rs.getString("OLDSKIP"),
							rs.getString("ORIGINALJOB"),
							"",
							false,
							0,
							false,
							rs.getString("S_PREMCODE"),
							rs.getString("RECADD2"),
							rs.getString("RECADD3"),
							rs.getString("RECADD4"),
							rs.getString("RECADD5")
							);

								// The job is written locally before the server is told, so if the
								// UPDATE below fails the job stays on the device, remains 'R' on
								// the server to be fetched again next run, and its items are not
								// downloaded.
								if (db.sqlite().getJob(db.parseInt(rs.getString("ID"))) != null) {

									// With the simple layout the stored copy and the fresh job are
									// both passed to compareJobs before updateJob overwrites the
									// stored one.
									if(settings.isSimpleLayout()) {

										db.sqlite().compareJobs(job, db.sqlite().getJob(db.parseInt(rs.getString("ID"))));

									}

									db.sqlite().updateJob(job);

								} else {

									// A new job is inserted, then PDA_TOS is zeroed if positive
									// and the actual start and finish are blanked and saved again,
									// so a freshly downloaded job carries no recorded times
									// whatever the server sent.
									db.sqlite().addJob(job);
									
									if(job.getPda_Tos() > 0) {

										job.setPda_Tos(0);

									}

									job.setActualstart("");
									job.setActualfinish("");
									
									db.sqlite().updateJob(job);
									
								}
								

							// Sets PDA_STATUS to 'P' and UPDATED to 1 on the server, limited to
							// rows still assigned to this IMEI, so a row now assigned elsewhere is
							// left unchanged.
							boolean update = mysqlManager.update("UPDATE JOB SET PDA_STATUS = 'P', UPDATED = 1 WHERE ID="
									+ rs.getString("ID") + " AND LOWER(PDA_IMEI)= '" + IMEI + "'");
							
							if (update) {

								// Integer.parseInt throws NumberFormatException on a non-numeric
								// ID; that is caught below and ends processing of the remaining
								// rows with "Error fetching jobs.".
								System.out.println(Integer.parseInt(rs
										.getString("ID")));

								// Repeats the same insert-or-update step as above, now that the
								// server has accepted the status change.
								if(db.sqlite().getJob(db.parseInt(rs.getString("ID"))) != null) {

									if(settings.isSimpleLayout()) {
										db.sqlite().compareJobs(job, db.sqlite().getJob(db.parseInt(rs.getString("ID"))));
									}

									db.sqlite().updateJob(job);

								} else {

									db.sqlite().addJob(job);
									
									if(job.getPda_Tos() > 0) {
										job.setPda_Tos(0);
									}
									
									job.setActualstart("");
									job.setActualfinish("");
									
									db.sqlite().updateJob(job);
								}
								
								// The flag is set only on the in-memory job here; the updateJob
								// after the item loop is what stores it.
								if (job.getWght() > 0) {
									
									job.setWeightnotnull(true);
									
								}
								
								// SHOW TABLES returns a row only when SKIPJOBITEMS exists on the
								// server, so next() doubles as the existence test and servers
								// without the table skip item download.
								boolean tableExists = mysqlManager.query("SHOW TABLES LIKE 'SKIPJOBITEMS'").next();

								if (tableExists) {
									
									// Fetches every item row whose JOBNO matches this job's ID.
									ResultSet rs1 = mysqlManager.query("SELECT ITEMID, COSTPRICE,JOBNO, POPITEM, PROFIT, QTY, TAX_CODE, TAXRATE,TOTALCOST, TOTALSALE, VATAMOUNT, WEIGHTICKET,WEIGHTUNIT, DESCRIPTION, UNITPRICE FROM SKIPJOBITEMS WHERE JOBNO = " + job.getId());

									while (rs1.next()) {

										SkipJobItemsTable jobItem = new SkipJobItemsTable(
												db.parseInt(rs1.getString("ITEMID")), 
												db.parseDouble(rs1.getString("COSTPRICE")), 
												db.parseInt(rs1.getString("JOBNO")), 
												rs1.getString("POPITEM"), 
												db.parseDouble(rs1.getString("PROFIT")), 
												db.parseDouble(rs1.getString("QTY")), 
												rs1.getString("TAX_CODE"), 
												db.parseDouble(rs1.getString("TAXRATE")), 
												db.parseDouble(rs1.getString("TOTALCOST")), 
												db.parseDouble(rs1.getString("TOTALSALE")), 
												db.parseDouble(rs1.getString("VATAMOUNT")), 
												rs1.getString("WEIGHTICKET"), 
												rs1.getString("WEIGHTUNIT"), 
												rs1.getString("DESCRIPTION"), 
												db.parseDouble(rs1.getString("UNITPRICE")));
										
										// Items are upserted by ITEMID: an existing local item is
										// updated and a new one inserted, and nothing here removes
										// local items that are gone from the server.
										if(db.sqlite().getJobItem(jobItem.getItemid()) != null) {
											
											db.sqlite().updateJobItem(jobItem);
											
											
										} else {
											
											db.sqlite().addJobItem(jobItem);
											
										}
								
									}									

								}

								// Final save for this job, which stores the weightnotnull flag set
								// above.
								db.sqlite().updateJob(job);
								
							}
									
					}
					
				if(!jobsFound) {
						
						this.helperText =  this.helperText + "No Jobs Found";
						
					}
				
				} catch (Exception e) {
					
					// Any failure during the fetch, even part way through the rows, sends "Error
					// fetching jobs." to the UI; rows processed before the failure stay saved
					// locally and marked on the server.
					e.printStackTrace();
					Message err = uiHandler.obtainMessage(0);
					err.obj = "Error fetching jobs.";
					uiHandler.sendMessage(err);
					
				}
			
				// Sent whether the fetch succeeded or failed.
				handler.sendMessage(msg);
			
		} else {

			// When multiple databases are configured the removal step is skipped entirely and only
			// the fetch runs.
			if (!settings.isMultiDatabase()) {
				
				try {

					jobList = new ArrayList<JobsTable>();
					jobList = db.sqlite().getAllJobs(context, settings.getSortyBy());
					
					for (JobsTable job : jobList) {
						
						String pda_imei = "";
						String driver = "";

						boolean needsRemove = false;

						// Unlike the MySQL path this check reads only PDA_IMEI and DRIVER, so a
						// job whose COMPLETE is 'V' is not deleted here.
						Document doc = db.query("SELECT PDA_IMEI, DRIVER FROM JOB WHERE ID=" + job.getId());

						if (doc != null) {

							// db.getList turns the Document into one map per row, read below by
							// column name.
							ArrayList<HashMap<String, String>> queryList = db.getList(doc);

							if (queryList.size() > 0) {

								// If several rows come back, the last row's values decide, because
								// each pass overwrites the two strings.
								for (HashMap<String, String> o : queryList) {

									pda_imei = o.get("PDA_IMEI");
									driver = o.get("DRIVER");

								}

								if (!pda_imei.equalsIgnoreCase(job.getPda_Imei())) {
									needsRemove = true;
								}
								if (!driver.equalsIgnoreCase(job.getDriver())) {
									needsRemove = true;
								}

								if (needsRemove) {
									this.helperText += " " + job.getId() + " has been reallocated. \n";
									db.sqlite().deleteJob(job);
									System.out.println("Job no longer allocated needs removing");
								}

							} else {

								// No matching server row: the local job is kept and the loop moves
								// on.
								System.out.println("Job Not found");
								
							}

						} else {

							// A null Document counts as a failed query; the local job is kept.
							System.out.println("query error");
							
						}
						
					}

				} catch (Exception e) {

					e.printStackTrace();

				}
			
			}
			
			Document doc;
			
			// Tip mode fetches status 'T' jobs whose DEL_COLL is one of the four listed values
			// and, unlike the other query, has no IMEI filter in the SELECT.
			if(settings.getIsTip()) {
				
				doc = db.query("SELECT ID, TYPE, START, FINISH, RESOURCEID, ACTUALSTART, ACTUALFINISH, LOG_DATE, SURNAME, ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4, ADDRESS_5, POSTCODE, PHONE, MOBILE, PRICE, PRICE_NOTE, DIRECTION, SKIP_TYPE, GEN_NOTE, SKIP_NO, EMAIL, COMPLETE, AM_PAID, PAY_METH, ACCOUNT, DRIVER, S_ADDRESS_1, S_ADDRESS_2, S_ADDRESS_3, S_ADDRESS_4, S_ADDRESS_5, S_POSTCODE, S_PHONE, S_MOBILE, S_CONTACT, S_EMAIL, PERMITYN, PERMSTART, PERMREF, QTYSKIPS, PERMNOTES, TOTALPRICE, PERMSTATUS, TAXCODE, TAXRATE, ADDITEMS, VAT, GROSS, CUSTORDER, EWCCODE, EWCDESC, LOGGEDDATE, USERID, WAITLOAD, SKIPTOTAL, PERMITVAT, SKIPVAT, ITEMSVAT, MANTICKET, CUSTSITE, WGHT, WGHTPRICE, WGHTTOTPRICE, WGHTVAT, SITE_NAME, MINWGHT, WGTUPTO, VEHICLE, ACCOUNTTYPE, ITEMCOUNT, SKIPCAT, WEIGHTICKET, WGHTCOST, DEPOT, SITEADD, WASTEDETAIL, TIMESLOT, PDA_STATUS, PDA_IMEI, PDA_NOTE, PDA_DNAME, PDA_CNAME, PDA_TOS, SICCODE, SICDESC, PDA_WHR, JOB_DATE, DEL_COLL, ACTUALSKIP, PAID_YN, PRODCODE, RECYCLENAME, SKIP_NO_EXCH, TIPPRODCODE, RECADD1, RECPCODE, OLDSKIP, ORIGINALJOB, S_PREMCODE,RECADD2, RECADD3, RECADD4, RECADD5 FROM JOB WHERE PDA_STATUS='T' AND DEL_COLL IN ('Collect', 'Exchange', 'Wait/Load', 'Tip/Return')");
				
				
			} else {

				// Same columns and filter as the MySQL fetch above.
				doc = db.query("SELECT ID, TYPE, START, FINISH, RESOURCEID, ACTUALSTART, ACTUALFINISH, LOG_DATE, SURNAME, ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4, ADDRESS_5, POSTCODE, PHONE, MOBILE, PRICE, PRICE_NOTE, DIRECTION, SKIP_TYPE, GEN_NOTE, SKIP_NO, EMAIL, COMPLETE, AM_PAID, PAY_METH, ACCOUNT, DRIVER, S_ADDRESS_1, S_ADDRESS_2, S_ADDRESS_3, S_ADDRESS_4, S_ADDRESS_5, S_POSTCODE, S_PHONE, S_MOBILE, S_CONTACT, S_EMAIL, PERMITYN, PERMSTART, PERMREF, QTYSKIPS, PERMNOTES, TOTALPRICE, PERMSTATUS, TAXCODE, TAXRATE, ADDITEMS, VAT, GROSS, CUSTORDER, EWCCODE, EWCDESC, LOGGEDDATE, USERID, WAITLOAD, SKIPTOTAL, PERMITVAT, SKIPVAT, ITEMSVAT, MANTICKET, CUSTSITE, WGHT, WGHTPRICE, WGHTTOTPRICE, WGHTVAT, SITE_NAME, MINWGHT, WGTUPTO, VEHICLE, ACCOUNTTYPE, ITEMCOUNT, SKIPCAT, WEIGHTICKET, WGHTCOST, DEPOT, SITEADD, WASTEDETAIL, TIMESLOT, PDA_STATUS, PDA_IMEI, PDA_NOTE, PDA_DNAME, PDA_CNAME, PDA_TOS, SICCODE, SICDESC, PDA_WHR, JOB_DATE, DEL_COLL, ACTUALSKIP, PAID_YN, PRODCODE, RECYCLENAME, SKIP_NO_EXCH, TIPPRODCODE, RECADD1, RECPCODE, OLDSKIP, ORIGINALJOB, S_PREMCODE, RECADD2, RECADD3, RECADD4, RECADD5 FROM JOB WHERE LOWER(PDA_IMEI)='"
					+ IMEI + "' and PDA_STATUS='R'");
				
			}
						
			if (doc != null) {

				ArrayList<HashMap<String, String>> queryList = db.getList(doc);

				if (queryList.size() > 0) {

					for (HashMap<String, String> o : queryList) {
					
						// A row whose "response" entry equals "Connection Timeout" is taken as a
						// timeout: the error and completion messages are sent and run() returns,
						// leaving earlier rows already saved and marked.
						if(o.get("response") != null && o.get("response").equals("Connection Timeout")) {
							
							Message err = uiHandler.obtainMessage(0);
							err.obj = "Connection Error, Please check settings or try again.";
							uiHandler.sendMessage(err);
							handler.sendMessage(msg);
							return;
						}
					
						// Same argument order as the MySQL construction, except that the loading
						// start, finish and time slots are read from the row map here.
						JobsTable job = new JobsTable(
								db.parseInt(o.get("ID")),
								db.parseInt(o.get("TYPE")),
								o.get("START"),
								o.get("FINISH"),
								db.parseInt(o.get("RESOURCEID")),
								o.get("ACTUALSTART"),
								o.get("ACTUALFINISH"),
								o.get("LOG_DATE"),
								o.get("SURNAME"),
								o.get("ADDRESS_1"),
								o.get("ADDRESS_2"),
								o.get("ADDRESS_3"),
								o.get("ADDRESS_4"),
								o.get("ADDRESS_5"),
								o.get("POSTCODE"),
								o.get("PHONE"),
								o.get("MOBILE"),
								db.parseDouble(o.get("PRICE")),
								o.get("PRICE_NOTE"),
								o.get("DIRECTION"),
								o.get("SKIP_TYPE"),
								o.get("GEN_NOTE"),
								o.get("SKIP_NO"),
								o.get("EMAIL"),
								o.get("COMPLETE"),
								db.parseDouble(o.get("AM_PAID")),
								o.get("PAY_METH"),
								o.get("ACCOUNT"),
								o.get("DRIVER"),
								o.get("S_ADDRESS_1"),
								o.get("S_ADDRESS_2"),
								o.get("S_ADDRESS_3"),
								o.get("S_ADDRESS_4"),
								o.get("S_ADDRESS_5"),
								o.get("S_POSTCODE"),
								o.get("S_PHONE"),
								o.get("S_MOBILE"),
								o.get("S_CONTACT"),
								o.get("S_EMAIL"),
								o.get("PERMITYN"),
								o.get("PERMSTART"),	
								o.get("PERMREF"),
								db.parseInt(o.get("QTYSKIPS")),
								o.get("PERMNOTES"),
								db.parseDouble(o.get("TOTALPRICE")),
								o.get("PERMSTATUS"),
								o.get("TAXCODE"),
								db.parseDouble(o.get("TAXRATE")),
								o.get("ADDITEMS"),
								db.parseDouble(o.get("VAT")), 
								db.parseDouble(o.get("GROSS")), 
								o.get("CUSTORDER"),
								o.get("EWCCODE"),
								o.get("EWCDESC"),
								o.get("LOGGEDDATE"),
								o.get("USERID"),
								o.get("WAITLOAD"),
								db.parseDouble(o.get("SKIPTOTAL")),
								db.parseDouble(o.get("PERMITVAT")),
								db.parseDouble(o.get("SKIPVAT")),
								db.parseDouble(o.get("ITEMSVAT")),
								o.get("MANTICKET"),
								db.parseInt(o.get("CUSTSITE")),
								db.parseDouble(o.get("WGHT")),
								db.parseDouble(o.get("WGHTPRICE")),
								db.parseDouble(o.get("WGHTTOTPRICE")),
								db.parseDouble(o.get("WGHTVAT")),
								o.get("SITE_NAME"),
								db.parseDouble(o.get("MINWGHT")),
								db.parseDouble(o.get("WGTUPTO")),
								o.get("VEHICLE"),
								o.get("ACCOUNTTYPE"),
								db.parseInt(o.get("ITEMCOUNT")),
								o.get("SKIPCAT"),
								o.get("WEIGHTICKET"),
								db.parseDouble(o.get("WGHTCOST")),
								o.get("DEPOT"),
								o.get("SITEADD"),
								o.get("WASTEDETAIL"),
								o.get("TIMESLOT"),
								o.get("PDA_STATUS"),
								o.get("PDA_IMEI"),
								o.get("PDA_NOTE"),
								o.get("PDA_DNAME"),
								o.get("PDA_CNAME"),
								db.parseDouble(o.get("PDA_TOS")),
								o.get("SICCODE"),
								o.get("SICDESC"),
								Boolean.parseBoolean(o.get("PDA_WHR")),
								o.get("JOB_DATE"),
								new byte[0],
								new byte[0],
								o.get("DEL_COLL"),
								0,
								"",
								o.get("ACTUALSKIP"),
								0,
								null,
								o.get("PAID_YN"),
								o.get("PRODCODE"),
								o.get("RECYCLENAME"),
								o.get("LOADINGSTART"), 
								o.get("LOADINGFIN"),
								db.parseInt(o.get("LOADINGTIME")),
								o.get("SKIP_NO_EXCH"),
								o.get("TIPPRODCODE"),
								o.get("RECADD1"),
								o.get("RECPCODE"),
								null,
								o.get("OLDSKIP"),
								o.get("ORIGINALJOB"),
								"",
								false,
								0,
								false,
								o.get("S_PREMCODE"),
								o.get("RECADD2"),
								o.get("RECADD3"),
								o.get("RECADD4"),
								o.get("RECADD5")
								);

						// Unlike the MySQL path the server is updated first and the job is saved
						// locally only when queryStatus reports success; this UPDATE sets only
						// PDA_STATUS and keeps the IMEI condition, in tip mode too.
						boolean update = db.queryStatus(db
								.query("UPDATE JOB SET PDA_STATUS = 'P' WHERE ID=" + o.get("ID")
										+ " AND LOWER(PDA_IMEI)= '" + IMEI + "'"));

						if (update) {

							System.out.println(Integer.parseInt(o.get("ID")));

							if(db.sqlite().getJob(db.parseInt(o.get("ID"))) != null) {
								
								if(settings.isSimpleLayout()) {
									
									db.sqlite().compareJobs(job, db.sqlite().getJob(db.parseInt(o.get("ID"))));
									
								}

								db.sqlite().updateJob(job);

							} else {

								db.sqlite().addJob(job);
								
								if(job.getPda_Tos() > 0) {

									job.setPda_Tos(0);

								}

								job.setActualstart("");
								
								job.setActualfinish("");
								
								db.sqlite().updateJob(job);
							}

							if (job.getWght() > 0) {
								
								job.setWeightnotnull(true);
								
							}
							
							db.sqlite().updateJob(job);
							
						} else {
							
							// A failed update skips the local save for this job only; the loop
							// continues and one warning is sent after it ends.
							errorFlag = true;
							
						}

					}
				
				} else {
					
					// An empty row list means nothing matched; unlike the MySQL path this goes to
					// the UI instead of helperText.
					Message err = uiHandler.obtainMessage(0);
					err.obj = "No new jobs.";
					uiHandler.sendMessage(err);
					
				}
				
				if(errorFlag) {
					
					Message err = uiHandler.obtainMessage(0);
					err.obj = "There was an error obtaining some jobs. Please try again.";
					uiHandler.sendMessage(err);
					
				}

				handler.sendMessage(msg);

			} else {
				
				// Reached when the fetch query returned a null Document.
				Message err = uiHandler.obtainMessage(0);
				err.obj = "Error fetching jobs.";
				uiHandler.sendMessage(err);
				handler.sendMessage(msg);
				
			}
			
		}
	}
	
	/**
	 * Returns the text built up by run(); it is complete only after the what=1 completion message
	 * has been sent.
	 */
	public String getHelper() {
		return helperText;
	}

}
