/*
 * Finishes a job on a worker thread and removes it from the device. With MySQL selected it reads
 * SETUP and builds up to three UPDATE statements for the server job row: the main one ending with
 * status 'D', an optional time-on-site one, and a signature one with two image placeholders. It
 * then posts a confirmation dialog and waits; on yes it runs the statements, uploads the job's
 * photos and deletes the local job. Message 5 goes to the handler at the end, or early if building
 * the statements throws.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.handlers.WaitingDialog;
import com.jaltavo.skiptrakmobile.table.JobsTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;

public class DeleteJob extends Thread {
    private Context context;
    private Handler handler;
    private DBManager db;
    private SettingsTable settings;
    private JobsTable job;
    private ParamsTable params;
    /**
     * Entry names in the photo folder, refilled by ListDir just before the upload loop matches
     * them by job id prefix.
     */
    private List<String> fileList = new ArrayList<>();
    /**
     * Set only when params select MySQL; every use in run sits behind isMysql().
     */
    private MysqlManager mysqlManager;

    /**
     * Doubles each backslash and each single quote so a value can sit inside a '...' literal, e.g.
     * O'Brien becomes O''Brien and a\b becomes a\\b.
     */
    private static String sqlText(String value) {
        return StringUtils.replace(StringUtils.replace(value, "\\", "\\\\"), "'", "''");
    }

    private void ListDir(File f) {
        File[] files = f.listFiles();
        fileList.clear();

        if (files.length > 0) {
            for (File file : files) {
                fileList.add(file.getName());
            }
        }
    }

    /**
     * Settings are read from SQLite here, so run works with the flags as they stood when the
     * thread was built.
     */
    public DeleteJob(Context context, Handler handler, JobsTable job, ParamsTable params) {
        this.context = context;
        this.handler = handler;
        this.job = job;
        this.params = params;
        if (params.isMysql()) {
            mysqlManager = JaltavoBaseActivity.getMysql();
        }
        db = new DBManager(context);
        this.settings = db.sqlite().getSettings();
    }

    public void run() {
        Message msg;
        String query = "UPDATE JOB SET ";
        String adminPass = "";
        String actualQry = "";
        Document doc;
        ArrayList<HashMap<String, String>> queryList;
        msg = handler.obtainMessage(5);
        double totalPrice, wght, tare, gross;
        String sigQry = "";
        if (params.isMysql()) {
            try {
                ResultSet rs = mysqlManager.query("SELECT ADMINPASS FROM SETUP");
                while (rs.next()) {
                    adminPass = rs.getString("ADMINPASS");
                }

                // Every optional column ends in a comma; the fixed PDA_STATUS and UPDATED pair
                // appended last closes the list, so the SET clause stays valid whichever branches
                // add columns.
                if (this.settings.isDriverPlanning() || this.settings.isShowWeights()) {
                    query = query + " VEHICLE = '" + sqlText(this.job.getVehicle()) + "',";
                }
                // Single quotes are stripped from the note before escaping, so the note reaches
                // the server without them.
                query = query + " GEN_NOTE = '" + sqlText(StringUtils.replace(this.job.getGen_Note(), "\'", "")) + "',";
                // With fleet display or manual skip entry both skip numbers are written even when
                // blank; otherwise a blank value leaves the server column as it is.
                if (settings.isShow_fleet() || settings.isManualSkip()) {
                    query = query + " SKIP_NO = '" + sqlText(this.job.getSkip_No()) + "',";
                    query = query + " SKIP_NO_EXCH = '" + sqlText(this.job.getSkip_no_exch()) + "',";
                } else {
                    if (!this.job.getSkip_No().equalsIgnoreCase("")) {
                        query = query + " SKIP_NO = '" + sqlText(this.job.getSkip_No()) + "',";
                    }
                    if (!this.job.getSkip_no_exch().equalsIgnoreCase("")) {
                        query = query + " SKIP_NO_EXCH = '" + sqlText(this.job.getSkip_no_exch()) + "',";
                    }
                }
                // Only a Y is sent, so a job marked unpaid never clears PAID_YN on the server.
                if (this.settings.isSet_paid() && this.job.getPaidYN().equalsIgnoreCase("Y")) {
                    query = query + " PAID_YN = '" + sqlText(this.job.getPaidYN()) + "',";
                }
                if (!this.job.getCompdt().isEmpty()) {
                    query = query + " COMPDT = '" + sqlText(this.job.getCompdt()) + "',";
                }
                // Tip jobs get no weights
                if (!this.settings.getIsTip()) {
                    // Without getComp, tare is getVehTare plus getStare unless a positive
                    // getManTare replaces it. E.g. reading 12500 with tares 8000 and 500 gives
                    // tare 8500, WGHT 4.0 and NETWGHT 4000.0.
                    if (!this.settings.getComp()) {
                        tare = this.job.getVehTare() + this.job.getStare();
                        if (this.job.getManTare() > 0.0D) {
                            tare = this.job.getManTare();
                        }
                        wght = (this.job.getWght() - tare) / 1000.0D;
                        totalPrice = this.job.getTotalprice() + this.job.getWghttotprice();
                        gross = this.job.getGross() + this.job.getWghttotprice() + this.job.getWghtvat();

                        if (!this.job.getWeighticket().isEmpty()) {
                            query = query + " WEIGHTICKET = '" + sqlText(this.job.getWeighticket()) + "',";
                        }

                        // A negative net, the no-weight setting or isWeightnotnull skips every
                        // weight and price column, leaving the server's values.
                        if (wght >= 0.0D && !this.settings.isNo_weight()) {
                            if (!this.job.isWeightnotnull()) {
                                query = query + " WGHT = " + wght + ",";
                                query = query + " GROSSWGHT = " + this.job.getWght() + ",";
                                query = query + " TAREWGHT = " + tare + ",";
                                query = query + " NETWGHT = " + wght * 1000.0D + ",";
                                query = query + " WGHTTOTPRICE = " + this.job.getWghttotprice() + ",";
                                query = query + " WGHTVAT = " + this.job.getWghtvat() + ",";
                                query = query + " TOTALPRICE = " + totalPrice + ",";
                                query = query + " GROSS = " + gross + ",";
                            }
                        }
                    } else if (this.settings.getWghtNonTip() && !this.settings.isNo_weight() && this.job.getWght() - (this.job.getVehTare() + this.job.getStare()) > 0.0D) {
                        tare = this.job.getVehTare() + this.job.getStare();
                        wght = (this.job.getWght() - tare) / 1000.0D;
                        query = query + " WGHT = " + wght + ",";
                    }
                }
                query = query + "PDA_STATUS = 'D',";
                query = query + " UPDATED = 1 WHERE ID=" + this.job.getId();
                // Time on site sends whichever of start and finish exist, and PDA_TOS is computed
                // by the server in minutes only when both do; with neither, actualQry stays empty
                // and is skipped.
                if (this.settings.getTos()) {
                    actualQry = "";
                    if (!this.job.getActualstart().equalsIgnoreCase("")) {
                        actualQry = actualQry + " ACTUALSTART = '" + sqlText(this.job.getActualstart()) + "'";
                    }

                    if (!this.job.getActualfinish().equalsIgnoreCase("")) {
                        if (!actualQry.equalsIgnoreCase("")) {
                            actualQry = actualQry + ",";
                        }

                        actualQry = actualQry + " ACTUALFINISH = '" + sqlText(this.job.getActualfinish()) + "'";
                    }

                    if (!this.job.getActualstart().equalsIgnoreCase("") && !this.job.getActualfinish().equalsIgnoreCase("")) {
                        actualQry = actualQry + ", PDA_TOS = TIMESTAMPDIFF(SQL_TSI_MINUTE,ACTUALSTART,ACTUALFINISH)";
                    }

                    if (!actualQry.equalsIgnoreCase("")) {
                        actualQry = "UPDATE JOB SET " + actualQry + " WHERE ID=" + this.job.getId();
                    }
                } else if (this.settings.isManual_tos()) {
                    actualQry = "UPDATE JOB SET PDA_TOS = " + this.job.getPda_Tos() + " WHERE ID=" + this.job.getId();
                }

                // The two placeholders are filled by insertImage with getCsig and getDsig, in that
                // order.
                sigQry = "UPDATE JOB SET CSIG = ?, DSIG = ?, CSIG_NAME = '" + sqlText(this.job.getCsig_Name()) + "'";
                if (this.job.getSignTime() != null && !this.job.getSignTime().isEmpty()) {
                    sigQry = sigQry + ", SIGNTIME = '" + sqlText(this.job.getSignTime()) + "'";
                }

                sigQry = sigQry + ", UPDATED = 1 WHERE ID=" + this.job.getId();
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(msg);
                return;
            }
        } else {
            doc = db.query("SELECT ADMINPASS FROM SETUP");
            if (doc != null) {
                queryList = db.getList(doc);
                if (queryList.size() > 0) {
                    for (HashMap<String, String> o : queryList) {
                        if (o.get("ADMINPASS").equals("")) {
                            adminPass = o.get("ADMINPASS");
                        }
                    }
                }
            }
        }

        if (adminPass != null) {
            adminPass.equals("");
        }
        // The dialog runs on the handler's thread, and this worker loops on isFinished until the
        // user answers.
        final WaitingDialog wd = new WaitingDialog("Remove job?","Yes","No",context);
        handler.post(wd);
        // Block until the user has answered the dialog
        while(!wd.isFinished()) {

        }

		// Only a confirmed MySQL job is pushed: the time-on-site update, then the main row, then
		// the signatures.
		if (params.isMysql() && wd.isConfirmed()) {
            if(!actualQry.isEmpty()) {
                mysqlManager.update(actualQry);
            }
            mysqlManager.update(query);
            mysqlManager.insertImage(sigQry,job.getCsig(),job.getDsig());
			try {
				File path = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/SkipTrakMobile");
                ListDir(path);
                byte[] byteArray;
                Bitmap bmp;

                // Upload every stored photo belonging to this job
                for (String photo : fileList) {
                    // A file belongs to the job when its name starts with the id and an
                    // underscore: for job 1234, 1234_1.jpg matches but 12345_1.jpg does not.
                    if (photo.startsWith("" + job.getId() + "_")) {
                        bmp = BitmapFactory.decodeFile(path + "/" + photo);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byteArray = stream.toByteArray();
                        // Deleting the same job and image name first makes a repeat upload replace
                        // the photo rather than add a second row.
                        mysqlManager.update("DELETE FROM JOBPHOTO WHERE JOBNO = " + job.getId() + " AND IMAGE_NAME = '" + sqlText(photo) + "'");
                        mysqlManager.insertImage("INSERT INTO JOBPHOTO (JOBNO, IMAGE, IMAGE_NAME) VALUES ('" + job.getId() + "', ?, '" + sqlText(photo) + "')", byteArray);
                    }
                }
			} catch (Exception e) {
                e.printStackTrace();
				Log.e("Upload", "Exception : "+e.getMessage(), e);
			}

		} 

        // The local job is removed on confirmation in either mode; declining leaves it and the
        // server row untouched.
        if (wd.isConfirmed()) {
            db.sqlite().deleteJob(this.job);
        }
        handler.sendMessage(msg);
    }
}
