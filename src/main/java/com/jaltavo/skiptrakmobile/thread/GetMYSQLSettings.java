/*
 * Refreshes the device's settings from the server's SETTINGS row for this IMEI, on a worker
 * thread. The current SQLite settings are loaded in the constructor, overwritten field by field
 * from the first matching row, and written back, so fields not read from the row keep their local
 * values. Integer flags become booleans, with any non-zero value meaning true. Message 14 goes to
 * the handler once the attempt ends, whether the row was found, missing, or the query failed.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;

import java.sql.ResultSet;

public class GetMYSQLSettings extends Thread {
    Context context;
    ParamsTable params;
    String IMEI;
    Handler handler;
    DBManager db;
    SettingsTable settings;
    MysqlManager mysqlManager;

    public GetMYSQLSettings(Context context, String IMEI, ParamsTable params, Handler handler) {
        this.context = context;
        this.params = params;
        this.IMEI = IMEI;
		this.handler = handler;
		this.db = new DBManager(context);
        // Loaded at construction so the server values overlay the existing local settings.
        this.settings = this.db.sqlite().getSettings();
        mysqlManager = JaltavoBaseActivity.getMysql();
    }

    /**
     * Any non-zero value is true: 2 and -1 both map to true, and only 0 maps to false.
     */
    private boolean intToBool(int intValue){
        return intValue != 0;
    }

    public void run() {
        try {
            if (mysqlManager != null) {
                // Both sides are upper-cased so the IMEI match ignores case.
                ResultSet rs = mysqlManager.query("SELECT * FROM SETTINGS WHERE UPPER(PDA_IMEI) = '" + this.IMEI.toUpperCase() + "'");
                // Only the first matching row is applied; if none matches, the local settings are
                // left as they were.
                if (rs.first()) {
                    System.out.println("Found Settings");
                    settings.setIsTip(intToBool(rs.getInt("ISTIP")));

                    System.out.println(intToBool(rs.getInt("COMP")));

                    settings.setComp(intToBool(rs.getInt("COMP")));
                    settings.setWghtNonTip(intToBool(rs.getInt("NONTIP")));
                    settings.setEdittext(intToBool(rs.getInt("EDITTEXT")));
                    settings.setTos(intToBool(rs.getInt("TIMEONSITE")));
                    settings.setPrintSig(intToBool(rs.getInt("PRINTSIG")));
                    settings.setForceCName(intToBool(rs.getInt("FORCECUSTPRINT")));
                    settings.setSite(intToBool(rs.getInt("SITE")));
                    settings.setSimpleLayout(intToBool(rs.getInt("SIMPLE_LAYOUT")));
                    settings.setShowWeights(intToBool(rs.getInt("SHOW_WEIGHTS")));
                    settings.setDriverPlanning(intToBool(rs.getInt("DRIVER_PLANNING")));
                    settings.setManualSkip(intToBool(rs.getInt("MANUALSKIP")));
                    // SORTBY, WML and WCL are copied as strings without conversion.
                    settings.setSortBy(rs.getString("SORTBY"));
                    settings.setWml(rs.getString("WML"));
                    settings.setWcl(rs.getString("WCL"));
                    // The REMOVE_PERMIT and REMOVE_REG values feed setPrintPermit and setPrintReg
                    // exactly as read, with no inversion.
                    settings.setPrintPermit(intToBool(rs.getInt("REMOVE_PERMIT")));
                    settings.setPrintReg(intToBool(rs.getInt("REMOVE_REG")));
                    settings.setPrintTerms(intToBool(rs.getInt("PRINTTERMS")));
                    settings.setMultiDatabase(intToBool(rs.getInt("MULTIDATABASE")));
                    settings.setWalkaround(intToBool(rs.getInt("WALKAROUND")));
                    settings.setWalkaround_artic(intToBool(rs.getInt("WALKAROUND_ARTIC")));
                    settings.setSet_paid(intToBool(rs.getInt("SET_PAID")));
                    settings.setNo_weight(intToBool(rs.getInt("NO_WEIGHT")));
                    settings.setShow_fleet(intToBool(rs.getInt("SHOW_FLEET")));
                    settings.setForce_breakdown(intToBool(rs.getInt("BREAKDOWN")));
                    settings.setBreakdown_no_weight(intToBool(rs.getInt("BREAKDOWN_NO_WEIGHT")));
                    settings.setReverse_driver_vehicle(intToBool(rs.getInt("REVERSE_DRIVER_VEHICLE")));
                    settings.setUnpaidCash(intToBool(rs.getInt("UNPAID_CASH")));
                    settings.setForceWeight(intToBool(rs.getInt("FORCE_WEIGHT")));
                    settings.setForcePhoto(intToBool(rs.getInt("FORCE_PHOTO")));
                    settings.setOrientation(intToBool(rs.getInt("ORIENTATION")));
                    settings.setManual_tare(intToBool(rs.getInt("MANUAL_TARE")));
                    settings.setManual_tos(intToBool(rs.getInt("MANUAL_TOS")));

                    // Saved only after every field is set; an exception on any column skips the
                    // save, so a partial update never reaches SQLite.
                    db.sqlite().updateSettings(settings);
                } else {
                    System.out.println("NO settings found");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent after the try, so the handler hears back even when MySQL is unavailable or the
        // query throws.
        Message message = this.handler.obtainMessage(14);
        this.handler.sendMessage(message);
    }
}
