/*
 * Syncs jobs stored on the device with a remote job database, talking either to MySQL through
 * MysqlManager or to another backend through DBManager's query documents, chosen by
 * paramsTable.isMysql(). run first drops local jobs whose server row now names a different device
 * or driver. For each local job with status "C" that still exists remotely, it calls processQuery,
 * which sends the job's fields, signatures, photos, waste detail rows and, outside MySQL mode,
 * skip fleet records. If any "C" jobs were found, the user is asked through a WaitingDialog posted
 * to the handler whether to delete synced jobs, and message 4 is then sent to the handler.
 * helperText collects one note per removed job for getHelper.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.handlers.WaitingDialog;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;
import com.jaltavo.skiptrakmobile.table.WasteDetailTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

public class BtnSyncThread extends Thread {
    private Context context;
    private Handler handler;
    private SettingsTable settings;
    private ParamsTable paramsTable;
    private DBManager db;
    private MysqlManager mysqlManager;
    private List<JobsTable> jobList;
    /**
     * Shared scratch list that ListDir refills on every call, so it only ever holds the most
     * recent directory listing.
     */
    private List<String> fileList = new ArrayList<>();
    /**
     * IMEI holds the Settings.Secure ANDROID_ID read in the constructor and is passed to
     * writeError and to the db.query overloads; helperText starts empty and gains one line per
     * removed job.
     */
    private String IMEI, helperText = "";

    public BtnSyncThread(Context context, Handler handler, SettingsTable settings, ParamsTable paramsTable){
        this.context = context;
        this.handler = handler;
        this.settings =settings;
        this.paramsTable = paramsTable;
        // mysqlManager is only assigned in MySQL mode, and every use of it below sits behind an
        // isMysql() check, so in the other mode it stays null.
        if(paramsTable.isMysql()){
            mysqlManager = JaltavoBaseActivity.getMysql();
        }
        // One DBManager serves both the local SQLite store through db.sqlite() and the remote
        // queries of the non-MySQL mode.
        db = new DBManager(context);
        IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    // fills fileList with the names of the files in the given directory
    private void ListDir(File f) {
        // listFiles returns null when the path is not a readable directory; the check below turns
        // that into an empty list, since the list is cleared first.
        File[] files = f.listFiles();
        fileList.clear();
        if(files != null && files.length > 0){
            for(File file: files){
                fileList.add(file.getName());
            }
        }
    }

    @Override
    public void run(){
        int jobCount = 0;
        try{
            jobList = new ArrayList<JobsTable>();
            // Loads every local job in the configured sort order; the empty list created just
            // above is replaced at once.
            jobList =  db.sqlite().getAllJobs(context, settings.getSortyBy());
           /*
            Remove any job that has been reallocated
            */
            if(!paramsTable.isMysql()){
                // The reallocation check runs only in single-database mode here; with
                // multi-database enabled no local job is removed in the non-MySQL path.
                if(!settings.isMultiDatabase()){
                    for(JobsTable job : jobList){
                        String pda_imei = "";
                        String driver = "";
                        boolean remove = false;
                        String query = "SELECT PDA_IMEI, DRIVER FROM JOB WHERE ID=" + job.getId();
                        Document doc = db.query(query);
                        if(doc != null){
                            ArrayList<HashMap<String, String>> queryList = db.getList(doc);
                            if(queryList.size()>0){
                                // If several rows come back, the values of the last row are the
                                // ones compared.
                                for (HashMap<String, String> o : queryList){
                                    pda_imei = o.get("PDA_IMEI");
                                    driver = o.get("DRIVER");
                                }
                                // Both checks ignore case, so "ABC" on the server and "abc" on the
                                // device count as the same; a difference in either device or
                                // driver marks the job for removal.
                                if(!pda_imei.equalsIgnoreCase(job.getPda_Imei())){
                                    remove = true;
                                }
                                if(!driver.equalsIgnoreCase(job.getDriver())){
                                    remove = true;
                                }
                                if(remove){
                                    helperText = helperText + " " + job.getId() + " has been reallocated \n";
                                    db.sqlite().deleteJob(job);
                                    System.out.println("Job no longer allocated needs removing");
                                }
                            }
                            else{

                                System.out.println("Job Not Found");
                            }
                        }
                        else{
                            System.out.println("Query error");
                        }
                    }
                }
            }
            else{
                // One try covers the whole MySQL loop, so an exception on one job stops the
                // reallocation check for the rest, while run still goes on to the sync step.
                try{
                    for(JobsTable job : jobList){
                        String query = "SELECT PDA_IMEI, DRIVER, COMPLETE FROM JOB WHERE ID=" + job.getId();
                        ResultSet resultSet = mysqlManager.query(query);
                        resultSet.getMetaData();
                        // If the server returns no row for the ID, the job is left in the local
                        // store.
                        while (resultSet.next()){
                            boolean remove = false;
                            String pda_imei = resultSet.getString("PDA_IMEI");
                            String driver = resultSet.getString("DRIVER");
                            String complete = resultSet.getString("COMPLETE");
                            if(!pda_imei.equalsIgnoreCase(job.getPda_Imei())){
                                remove = true;
                            }
                            if(!driver.equalsIgnoreCase(job.getDriver())){
                                remove = true;
                            }
                            // Unlike the other path, a server COMPLETE value of "V" also removes
                            // the job, and its note still reads "has been reallocated".
                            if(complete.equalsIgnoreCase("V")){
                                remove = true;
                            }
                            if(remove){
                                helperText = helperText + " " + job.getId() + " has been reallocated \n";
                                db.sqlite().deleteJob(job);
                                System.out.println("Job no longer allocated needs removing");
                            }

                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Runs after the removal pass, so it reads the local store as left by those deletions.
            List<JobsTable> completeList = db.sqlite().getJobsByPDA_Status("C");
            // jobCount counts the "C" jobs found, whether or not each one syncs successfully, and
            // it alone decides whether the confirmation dialog appears.
            jobCount = completeList.size();
            for(JobsTable j : completeList){
                try {
                    if (!paramsTable.isMysql()){
                        String checkQuery = "SELECT * FROM JOB WHERE ID=" + j.getId();
                        if(settings.isMultiDatabase()){
                            // In multi-database mode the query is prefixed with "*", the same
                            // marker used for the skip fleet lookups in processQuery.
                            checkQuery = "*" + checkQuery;
                        }
                        // Only jobs that still exist on the server are synced; a missing job is
                        // logged through writeError and keeps status "C" locally.
                        if(db.numResults(db.query(checkQuery))>0){
                            processQuery(j);
                        }else{
                            //job not found on the system
                            db.writeError(context, new Exception("Job not found on system"), IMEI);
                        }
                    }else{
                        try{
                            String checkQuery = "SELECT * FROM JOB WHERE ID=" + j.getId();
                            ResultSet resultSet = mysqlManager.query(checkQuery);
                            // processQuery runs once for each row returned, and not at all when
                            // the ID is missing, in which case no error is logged, unlike the
                            // other path.
                            while (resultSet.next()){
                                processQuery(j);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    // A failure on one job is logged here so the loop carries on with the
                    // remaining jobs.
                    db.writeError(context, e, IMEI);
                    e.printStackTrace();
                }

            }
        }
        catch(Exception e){
            // The outer catch only logs, so the dialog check and the final handler message still
            // run after an error.
            db.writeError(context, e, IMEI);
        }
        // jobCount stays 0 when an exception is thrown before the "C" list is read, so no dialog
        // is shown then.
        if(jobCount > 0){
            WaitingDialog dialog = new WaitingDialog("Remove synchronised jobs?", "Yes", "No", context);
            handler.post(dialog);
            // wait for the user's answer
            while(!dialog.isFinished()){}
            if(dialog.isConfirmed()){
                // On Yes, every local job with status "B" is deleted, and also those with "T"
                // unless tip mode is on. processQuery saves the new status only when its uploads
                // succeeded, so jobs whose photo or waste upload failed keep "C" and are not
                // deleted.
                List<JobsTable> backUpList = db.sqlite().getJobsByPDA_Status("B");
                for(JobsTable j : backUpList){
                    db.sqlite().deleteJob(j);
                }
                if(!settings.getIsTip()){
                    List<JobsTable> completedList = db.sqlite().getJobsByPDA_Status("T");
                    for (JobsTable j: completedList){
                        System.out.println(j.getId());
                         db.sqlite().deleteJob(j);
                    }
                }
            }
        }
        // Message 4 is sent on every path, including after errors, so the receiver can treat it as
        // the end of the sync.
        Message msg = handler.obtainMessage(4);
        handler.sendMessage(msg);
    }
    /**
     * Builds one UPDATE JOB statement for the job and runs it, with a separate time-on-site update
     * first, then sends signatures, photos and waste rows, saves the new local status, and in
     * non-MySQL mode updates the skip fleet. Any early return skips the local save, so the job
     * keeps status "C" for the next run.
     */
    private void processQuery(JobsTable j){
        // The two fleet queries stay empty unless a branch near the end fills them, and only
        // non-empty ones are run.
        String query = "UPDATE JOB SET ", fleetQuery = "", exchFleetQuery = "";

        // The VEHICLE clause ends in ", " and relies on GEN_NOTE always following it; since
        // GEN_NOTE is always added, every later clause can safely begin with a comma.
        if((settings.isDriverPlanning() || settings.isShowWeights()) && !j.getVehicle().equalsIgnoreCase("")){
            query = query + " VEHICLE = '" + sqlText(j.getVehicle()) + "' , ";
        }
        // Apostrophes are removed from the note before escaping, so a note like "it's full" is
        // stored as "its full".
        query = query + " GEN_NOTE = '" + sqlText(StringUtils.replace(j.getGen_Note(), "'", "")) + "'";
        // Each recycling name, address and postcode field is added only when it is non-null and
        // non-empty, so blank device values leave the server's values as they are.
        if(j.getRecyclename() != null){
            if (!j.getRecyclename().isEmpty()) {
                query = query + ", RECYCLENAME = '" + sqlText(j.getRecyclename()) + "'";
            }
        }
        if(j.getRecadd1() != null){
            if(!j.getRecadd1().isEmpty()){
                query = query + ", RECADD1 = '" + sqlText(j.getRecadd1()) + "'";
            }
        }
        if(j.getRecadd2() != null){
            if(!j.getRecadd2().isEmpty()){
                query = query + ", RECADD2 = '" + sqlText(j.getRecadd2()) + "'";
            }
        }
        if(j.getRecadd3() != null){
            if(!j.getRecadd3().isEmpty() ){
                query = query + ", RECADD3 = '" + sqlText(j.getRecadd3()) + "'";
            }
        }
        if(j.getRecadd4() != null){
            if(!j.getRecadd4().isEmpty()){
                query = query + ", RECADD4 = '" + sqlText(j.getRecadd4()) + "'";
            }
        }
        if(j.getRecadd5() != null){
            if(!j.getRecadd5().isEmpty()){
                query = query + ", RECADD5 = '" + sqlText(j.getRecadd5()) + "'";
            }
        }
        if(j.getRecpcode() != null){
            if(!j.getRecpcode().isEmpty()){
                query = query + ", RECPCODE = '" + sqlText(j.getRecpcode()) + "'";
            }
        }
        //update tos
        String tosquery = "";

        // The time-on-site update has its own try, so a failure there is logged and the main
        // update still runs.
        try{
            // With getTos on, start and finish are sent when non-empty, and when both are present
            // the server computes PDA_TOS as the minutes between them, e.g. a start of 09:00 and a
            // finish of 09:45 gives 45.
            if(settings.getTos()){
                if(!j.getActualstart().equals("")){
                    tosquery = tosquery + "ACTUALSTART= '" + sqlText(j.getActualstart()) + "'";
                }
                if(!j.getActualfinish().equals("")){
                    if(tosquery.equals("")){
                        tosquery = tosquery + "ACTUALFINISH= '" + sqlText(j.getActualfinish()) + "'";
                    }else{
                        tosquery = tosquery + ", ACTUALFINISH= '" + sqlText(j.getActualfinish()) + "'";
                    }
                }
                // Both values being non-empty means tosquery already holds the ACTUALSTART clause,
                // so the leading comma always follows a clause.
                if(!j.getActualstart().equals("") && !j.getActualfinish().equals("")){
                    tosquery = tosquery + ", PDA_TOS = TIMESTAMPDIFF(SQL_TSI_MINUTE,ACTUALSTART,ACTUALFINISH)";
                }
                if(!tosquery.equals("")) {
                    tosquery = "UPDATE JOB SET " + tosquery + " WHERE ID=" + j.getId();
                }
            }
            else{
                // Without getTos, manual time on site sends the device's own PDA_TOS number; with
                // neither setting no time-on-site update is built.
                if(settings.isManual_tos()){
                    tosquery = "UPDATE JOB SET PDA_TOS = " + j.getPda_Tos() + " WHERE ID=" + j.getId();
                }
            }
            if(!tosquery.isEmpty()){
                if(paramsTable.isMysql()){
                    mysqlManager.update(tosquery);
                }
                else{
                    db.queryStatus(db.query(tosquery));
                }
            }
        }
        catch (Exception e){
            db.writeError(context, e, IMEI);
            e.printStackTrace();
        }

        // With fleet display or manual skip enabled, both skip numbers are always written, even
        // when empty; otherwise each is written only when non-empty.
        if(settings.isShow_fleet() || settings.isManualSkip()){
            query= query + ", SKIP_NO = '" + sqlText(j.getSkip_No()) + "'";
            query = query + ", SKIP_NO_EXCH = '" + sqlText(j.getSkip_no_exch()) + "'";
        }else{
            if(!j.getSkip_No().equalsIgnoreCase(""))
                query= query + ", SKIP_NO = '" + sqlText(j.getSkip_No()) + "'";
            if(!j.getSkip_no_exch().equalsIgnoreCase(""))
                query = query + ", SKIP_NO_EXCH = '" + sqlText(j.getSkip_no_exch()) + "'";
        }
        if(settings.isSet_paid()){
            // Only a "Y" is sent, so a job marked unpaid on the device leaves the server's PAID_YN
            // unchanged.
            if(j.getPaidYN().equalsIgnoreCase("Y")){
                query = query + ", PAID_YN = '" + sqlText(j.getPaidYN()) + "'";
            }
        }
        query = query + ", COMPDT = '" + sqlText(j.getCompdt()) + "'";
        String status_query_extra = "";
        try {
            // Tip mode adds no status, COMPLETE or weight columns here, and the job's local status
            // becomes "B" further down.
            if(settings.getIsTip()){
                System.out.println("STATUS IS TIP");
            }
            else{
                // With getComp on, PDA_STATUS becomes "T"; only Deliver jobs get COMPLETE = 'Y'
                // and a LABELCOLOR, which is 255 when the job changed or the actual skip differs
                // from the booked skip type, and 16777215 otherwise.
                if(settings.getComp()) {
                    status_query_extra = ", PDA_STATUS='T'";
                    query = query + status_query_extra;
                    if(j.getDelCol().equalsIgnoreCase("Deliver")){
                        query = query + ", COMPLETE = 'Y'";
                        if(j.isJob_change() || (j.getActualSkip() != null && !j.getActualSkip().isEmpty() && !j.getActualSkip().equals(j.getSkip_Type()))){
                            query = query +", LABELCOLOR = " + 255;
                        }else {
                            query = query + ", LABELCOLOR = " + 16777215;
                        }
                    }
                    System.out.println("STATUS COMP");
                    // Weights are sent here only when weighing non-tip jobs is enabled and weights
                    // are not turned off.
                    if(settings.getWghtNonTip()) {
                        System.out.println("Weight non tip active");
                        if(!settings.isNo_weight()) {
                            // Tare is vehicle tare plus getStare, unless a manual tare above zero
                            // replaces it. Example: gross 12500, vehicle tare 8000 and getStare
                            // 1500 give tare 9500, WGHT 3.0 and NETWGHT 3000.
                            double tare = j.getVehTare() + j.getStare();
                            if (j.getManTare() > 0) {
                                tare = j.getManTare();
                            }
                            System.out.println("Gross: " + j.getWght() + " Tare: " + tare);
                            double wght = (j.getWght() - tare) / 1000;
                            System.out.println("nett: " + wght);
                            // The total price adds the weight price, and the gross adds both the
                            // weight price and the weight VAT to the job's own values.
                            double totalPrice = (j.getTotalprice()) + j.getWghttotprice();
                            double gross = j.getGross() + j.getWghttotprice() + j.getWghtvat();
                            // When the net weight is zero or below, or isWeightnotnull is set, no
                            // weight columns are added.
                            if(wght <= 0 || settings.isNo_weight() || j.isWeightnotnull()) {
                            }
                            else {
                                System.out.println("Update weight");
                                query = query + ", WGHT = " + wght;
                                query = query + ", GROSSWGHT = " + j.getWght();
                                query = query + ", TAREWGHT = " + tare;
                                query = query + ", NETWGHT =" + wght * 1000;
                                query = query + ", WGHTTOTPRICE=" + j.getWghttotprice();
                                query = query + ", WGHTVAT= " + j.getWghtvat();
                                query = query + ", TOTALPRICE=" + totalPrice;
                                query = query + ", GROSS =" + gross;
                                query = query + ", COMPLETE = 'Y'";
                            }
                        }
                    }
                }else{
                    System.out.println("STATUS NOT COMP");
                    System.out.println("JOB CHANGED " + j.isJob_change());
                    double tare = j.getVehTare() + j.getStare();
                    if(j.getManTare() > 0){
                        tare = j.getManTare();
                    }
                    System.out.println("Gross: " + j.getWght() + " Tare: " + tare);
                    double wght = (j.getWght() - tare) / 1000;
                    System.out.println("nett: " + wght);
                    double totalPrice = (j.getTotalprice()) + j.getWghttotprice();
                    double gross =  j.getGross() + j.getWghttotprice() + j.getWghtvat();
                    status_query_extra = ", PDA_STATUS='T'";
                    query = query + status_query_extra;
                    // The weigh ticket is written only when non-empty.
                    if(!j.getWeighticket().isEmpty()){
                        query = query + ", WEIGHTICKET = '" + sqlText(j.getWeighticket()) + "'";
                    }
                    // With no usable weight, the job is still marked complete; LABELCOLOR is then
                    // set only when an actual skip value is present, using the same 255 / 16777215
                    // rule.
                    if(wght <= 0 || settings.isNo_weight() || j.isWeightnotnull()) {
                        query = query + ", COMPLETE = 'Y'";
                        System.out.println("NO WEIGHT " + wght + "Weight Setting " + settings.isNo_weight()+ " weight not null: " + j.isWeightnotnull() + " weightTicket " +j.getWeighticket());
                        if(j.getActualSkip() != null) {
                            if(j.isJob_change() || (!j.getActualSkip().isEmpty() && !j.getActualSkip().equals(j.getSkip_Type()))){
                                query = query +", LABELCOLOR = " + 255;
                            }else {
                                query = query + ", LABELCOLOR = " + 16777215;
                            }
                        }
                    }
                    else {
                        // With a usable weight, all weight and price columns are written along
                        // with COMPLETE and LABELCOLOR; here a null actual skip gives 16777215
                        // unless the job changed.
                        System.out.println("Update weight");
                        query = query + ", WGHT = " + wght;
                        query = query + ", GROSSWGHT = " + j.getWght();
                        query = query + ", TAREWGHT = " + tare;
                        query = query + ", NETWGHT =" + wght * 1000;
                        query = query + ", WGHTTOTPRICE=" + j.getWghttotprice();
                        query = query + ", WGHTVAT= " + j.getWghtvat();
                        query = query + ", TOTALPRICE=" + totalPrice;
                        query = query + ", GROSS =" + gross;
                        query = query + ", COMPLETE = 'Y'";
                        if(j.isJob_change() || (j.getActualSkip() != null && !j.getActualSkip().isEmpty() && !j.getActualSkip().equals(j.getSkip_Type()))){
                            query = query +", LABELCOLOR = " + 255;
                        }else {
                            query = query + ", LABELCOLOR = " + 16777215;
                        }
                    }
                }
            }
            // A job that came from another job flags that original with RET_YN = 'Y', but only in
            // non-MySQL mode, and a failure is only printed.
            if(!j.getOriginalJob().equals("")){
                //update the original job
                String retQuery = "UPDATE JOB SET RET_YN='Y' WHERE ID=" + j.getOriginalJob();
                if(!paramsTable.isMysql()){
                    if(!db.queryStatus(db.query(retQuery, IMEI))){
                        System.out.println("error updating job");
                    }
                }
            }
            //adding the actual skip if actual skip is null do not include in query

            if(j.getActualSkip() != null){
                // ACTUALSKIP is added only when non-null; the trailing space keeps it apart from
                // the WHERE clause added below.
                query = query + ", ACTUALSKIP ='" + sqlText(j.getActualSkip()) + "' ";
            }
            if(paramsTable.isMysql()){
                // In MySQL mode every update also sets UPDATED = 1.
                query = query + ", UPDATED = 1";
            }
            query = query + " WHERE ID=" + j.getId();

            // A failed or throwing MySQL update returns before the local status changes, so the
            // job stays "C" and a later run tries it again.
            if(paramsTable.isMysql()){
                try {
                    boolean result = mysqlManager.update(query);
                    if(!result){
                        System.out.println("update failed halt the process");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            else{
                //update database's
                db.queryStatus(db.query(query, IMEI));
            }
            if(!settings.getIsTip()){
                // The status is only changed in memory here; it reaches the local store at the
                // updateJob call further down, and only when uploads succeeded.
                j.setPda_Status("T");

                try {
                    if(paramsTable.isMysql()){
                        String signTime = j.getSignTime();
                        if(signTime == null){
                            // A missing sign time is replaced with this fixed literal so the
                            // SIGNTIME column always gets a value.
                            signTime = "0000-00-00 00:00:00";
                        }
                        //update the signatures
                        mysqlManager.insertImage("UPDATE JOB SET CSIG = ? , DSIG = ?, CSIG_NAME='"+ sqlText(j.getCsig_Name()) + "', SIGNTIME='" + sqlText(signTime) + "', UPDATED = 1 WHERE ID=" + j.getId(), j.getCsig(), j.getDsig() );
                    }
                    else{
                        // Signatures go through sendCsigDsig, and the signer name and time are
                        // written to JOBIMAGE only when a sign time exists.
                        db.sendCsigDsig(j.getId(), j.getCsig(), j.getDsig());
                        if(j.getSignTime() != null){
                            query = "UPDATE JOBIMAGE SET SIGPRINT='" + sqlText(j.getCsig_Name()) + "', SIGNDATETIME='" + sqlText(j.getSignTime()) + "' WHERE ID=" + j.getId();
                            if(!db.queryStatus(db.query(query, IMEI))){
                                System.out.println("error updating tip job");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A signature failure is logged, but the status already set above is kept.
                    db.writeError(context, e, IMEI);
                    e.printStackTrace();
                }
            }else{
                j.setPda_Status("B");
            }
        } catch (Exception e) {
            // Any other failure in the main update block ends processQuery before photos, waste
            // rows and the local save.
            db.writeError(context, e, IMEI);
            e.printStackTrace();
            return;
        }

        // result records whether photos and waste rows were sent; only when it stays true is the
        // new status saved locally.
        boolean result = true;
        try{
            File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/SkipTrakMobile");
            ListDir(dir);
            for(String file : fileList) {
                System.out.println(file);
                // Photos for a job are those named with its ID and an underscore, so job 1234
                // matches "1234_1.jpg" but not "12345_1.jpg".
                if (file.startsWith(j.getId() + "_")) {
                    if (paramsTable.isMysql()) {
                        // In MySQL mode each photo is recompressed as JPEG at quality 50, and any
                        // server row with the same job and file name is deleted first, so a repeat
                        // sync replaces the photo instead of adding a second copy.
                        Bitmap bmp = BitmapFactory.decodeFile(dir + "/" + file);
                        ByteArrayOutputStream blob = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, blob);
                        byte[] bytes = blob.toByteArray();
                        String deleteQuery = "DELETE FROM JOBPHOTO WHERE JOBNO = " + j.getId() + " AND IMAGE_NAME = '" + sqlText(file) + "'";
                        mysqlManager.update(deleteQuery);
                        String query1 = "INSERT INTO JOBPHOTO (JOBNO, IMAGE, IMAGE_NAME) VALUES ('" + j.getId() + "', ?, '" + sqlText(file) + "')";
                        boolean ok = mysqlManager.insertImage(query1, bytes);
                        // The insert result is only printed and does not change result.
                        System.out.println(ok);
                    } else {
                        // In non-MySQL mode the file is uploaded as is, and a failed upload clears
                        // result.
                        if (!db.uploadFile(context.getExternalFilesDir(null).getAbsolutePath() + "/SkipTrakMobile/" + file, file)) {
                            result = false;
                        }
                    }
                }
            }
        }
        catch (Exception e){
            // Any exception while sending photos clears result; if logging it also throws, the
            // method returns.
            result = false;
            try {
                e.printStackTrace();
                db.writeError(context, e, IMEI);
                Log.e("Upload", "Exception : " + e.getMessage(), e);
            } catch (Exception e1) {
                db.writeError(context, e1, IMEI);
                e1.printStackTrace();
                return;
            }
        }
        try{
            // In MySQL mode, when the job has local waste rows, the server's rows for that job are
            // deleted first so the inserts below replace them.
            List<WasteDetailTable> wasteList = db.sqlite().getWasteDetailJob(j.getId());
            if(wasteList.size()>0){
                if(paramsTable.isMysql()){
                    mysqlManager.update("DELETE FROM WASTEDETAIL WHERE JOBNO = " + j.getId());
                    System.out.println(j.getId() + "PDA STATUS " + j.getPda_Status());
                }
            }
        }
        catch(Exception e){
            db.writeError(context, e, IMEI);
            e.printStackTrace();
            return;
        }

        try{
            List<WasteDetailTable> wasteDetailList = db.sqlite().getWasteDetailJob(j.getId());
            for(WasteDetailTable w : wasteDetailList){
                // ITEM, PERCENT, KG and RECPER are written unquoted as numbers, and only the EWC
                // code and description are escaped text.
                String wastequery = "INSERT INTO WASTEDETAIL (JOBNO, ITEM, EWCCODE, EWCDESC, " +
                        "PERCENT, KG, RECPER) VALUES(" + w.getJobno() + ", " + w.getItem() + ", '" +
                         sqlText(w.getEwccode())+ "', '" + sqlText(w.getEwcdesc()) +"', " +w.getPercent() +", " +w.getKg() + ", " +w.getRecper() +")";
                // Each local waste row is deleted only after its insert succeeds, so a row that
                // fails stays on the device for the next sync and clears result.
                if(paramsTable.isMysql()){
                    if(mysqlManager.update(wastequery)){
                        db.sqlite().deleteWasteDetail(w);
                    }
                    else{
                        result = false; //set the flag to false was unable to create the waste detail record
                        System.err.println("unable to insert into waste detail");
                    }
                }else{
                    if(db.queryStatus(db.query(wastequery, IMEI))){
                        db.sqlite().deleteWasteDetail(w);
                    }else{
                        result = false;
                    }
                }
            }
        } catch (Exception e) {
            db.writeError(context, e, IMEI);
            e.printStackTrace();
            return;
        }

        try{
            // The new "T" or "B" status is saved only when every photo and waste row went through.
            if(result){
                db.sqlite().updateJob(j);
            }
            // MySQL mode stops here, so skip fleet records are only updated in the other mode.
            if(paramsTable.isMysql()){
                return;
            }
            String query_fleet = "SELECT * FROM SKIPFLEET WHERE SKIPNO = '" + sqlText(j.getSkip_No()) + "'";
            if(settings.isMultiDatabase()){
                query_fleet = "*" + query_fleet;
            }
            // The fleet date is the text of the job's start value before its first space.
            String[] date_array = j.getStart().split(" ");
            String date = date_array[0];
            Document doc = db.query(query_fleet);
            if(doc != null){
                ArrayList<HashMap<String, String>> queryList = db.getList(doc);
                if(queryList.size() > 0){
                    //skip needs to be updated
                    switch (j.getDelCol()){
                        case "Collect":
                            fleetQuery = updateFleet(j.getSiteadd(), j.getId(), date, "Stock", j.getSkip_No());
                            break;
                        case "Exchange":
                        case "Deliver":
                            fleetQuery = updateFleet(j.getSiteadd(), j.getId(), date, "On Site", j.getSkip_No());
                            break;
                    }
                }else{
                    //skip needs to be inserted into the system
                    switch (j.getDelCol()){
                        case "Collect":
                            fleetQuery = insertFleet(j.getSiteadd(), j.getId(), date, "Stock", j.getSkip_No());
                            break;
                        case "Exchange":
                        case "Deliver":
                            fleetQuery = insertFleet(j.getSiteadd(), j.getId(), date, "On Site", j.getSkip_No());
                            break;
                    }
                }
            }
            // For an exchange, the skip taken away (getSkip_no_exch) is recorded as "Stock",
            // updated or inserted the same way as the main skip.
            if(j.getDelCol().equals("Exchange")){
                //update the exchange skip
                String query_fleet_exch = "SELECT * FROM SKIPFLEET WHERE SKIPNO = '" + sqlText(j.getSkip_no_exch()) + "'";
                if(settings.isMultiDatabase()){
                    query_fleet_exch = "*" + query_fleet_exch;
                }
                Document doc_exch = db.query(query_fleet_exch);
                if(doc_exch != null){
                    ArrayList<HashMap<String, String>> queryList_exch = db.getList(doc_exch);
                    if(queryList_exch.size() > 0){
                        //skip needs to be updated
                        exchFleetQuery = updateFleet(j.getSiteadd(), j.getId(), date, "Stock", j.getSkip_no_exch());
                    }else{
                        //skip needs to be inserted into the system
                        exchFleetQuery = insertFleet(j.getSiteadd(), j.getId(), date, "Stock", j.getSkip_no_exch());
                    }
                }
            }
            // The fleet queries are sent without checking their result.
            if(!fleetQuery.equals("")){
                db.query(fleetQuery);
            }
            if(!exchFleetQuery.equals("")){
                db.query(exchFleetQuery);
            }
        }catch (Exception e){
            db.writeError(context, e, IMEI);
            e.printStackTrace();
            return;
        }
    }
    /**
     * Builds an UPDATE for the SKIPFLEET row keyed by skip number, setting site address, last job,
     * last date and state.
     */
    private String updateFleet(String siteadd, int jobno, String date, String status, String skipno){
        return "UPDATE SKIPFLEET SET SITEADD = '" + sqlText(siteadd) + "', LASTJOBNO = " + jobno + ", LASTDATE = '" + sqlText(date) + "', SKIPSTATE = '" + sqlText(status) + "' WHERE SKIPNO = '" + sqlText(skipno) + "'";
    }
    /**
     * Builds the matching INSERT with the same five columns, used when no SKIPFLEET row exists for
     * the skip number.
     */
    private String insertFleet(String siteadd, int jobno, String date, String status, String skipno){
        return "INSERT INTO SKIPFLEET (SITEADD, LASTJOBNO, LASTDATE, SKIPSTATE, SKIPNO) VALUES ('" + sqlText(siteadd) + "', " + jobno + ", '" + sqlText(date) + "', '" + sqlText(status) + "', '" + sqlText(skipno) + "')";

    }
    // escapes a value for use inside a quoted SQL string literal
    private String sqlText(String value){
        // A null value comes back as null, which string concatenation turns into the text null
        // inside the quotes.
        if(value == null){
            return null;
        }
        String escaped = value;
        // In MySQL mode backslashes are doubled as well, then every apostrophe is doubled in both
        // modes, e.g. "it's" becomes "it''s" and "a\b" becomes "a\\b" for MySQL.
        if(paramsTable.isMysql()){
            escaped = StringUtils.replace(escaped, "\\", "\\\\");
        }
        return StringUtils.replace(escaped, "'", "''");
    }
    /**
     * The text grows during run, so the full list of removed jobs is only there once message 4 has
     * been received.
     */
    public String getHelper(){
        return helperText;
    }
}
