/*
 * Refreshes the device's local SQLite copy of reference data from the office database and reports
 * overall success to the handler as a Boolean. When config.isMysql() is set, it reads through the
 * shared MySQL connection captured at construction. Otherwise it goes through DBManager.query,
 * whose XML documents are parsed into row maps. Both branches clear the local tables first and
 * then insert each fetched row: codes, skip types, company details, recyclers, skip fleet,
 * vehicles and drivers. The MySQL branch also rebuilds the text records. The unpaid-cash colour
 * and terms are written into the given SettingsTable and saved locally. Failures are caught, clear
 * success, and the thread still sends its message.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.CodesTable;
import com.jaltavo.skiptrakmobile.table.CompanyTable;
import com.jaltavo.skiptrakmobile.table.DriverTable;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.RecyclerTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;
import com.jaltavo.skiptrakmobile.table.SkipFleetTable;
import com.jaltavo.skiptrakmobile.table.SkipTypesTable;
import com.jaltavo.skiptrakmobile.table.TextAnywhereTable;
import com.jaltavo.skiptrakmobile.table.VehicleTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Background thread that gets the setup data for the pda and stores it locally,
 * including the unpaid cash colour and the terms.
 * The result is sent to the handler, using the given message identifier if one was passed.
 */

public class BtnGetSupp extends Thread {
    private Context context;
    private Handler handler;
    private ParamsTable config;
    private SettingsTable settings;
    /**
     * Shared MySQL connection, captured only when config is in MySQL mode; otherwise it stays null
     * and the other branch never touches it.
     */
    private MysqlManager mysqlManager;
    private DBManager db;
    /**
     * What code for the result message; 0 means the handler's plain obtainMessage() is used
     * instead.
     */
    private int message = 0;

    public BtnGetSupp(Context context, Handler handler, ParamsTable config, SettingsTable settings) {
        this.context = context;
        this.handler = handler;
        this.config = config;
        this.settings = settings;
        // The connection is read from JaltavoBaseActivity when the thread is created, not when it
        // runs.
        if (config.isMysql())
            this.mysqlManager = JaltavoBaseActivity.getMysql();
        this.db = new DBManager(context);
    }

    /**
     * Same as the four-argument form but tags the result with the given what code; passing 0
     * behaves like the other constructor.
     */
    public BtnGetSupp(Context context, Handler handler, ParamsTable config, SettingsTable settings, int message) {
        this(context, handler, config, settings);
        this.message = message;
    }

    @Override
    public void run() {
        // Starts true and is only ever set to false. In the MySQL branch each step has its own
        // try, so one failed table does not stop the rest.
        boolean success = true;
        if (config.isMysql()) {
            //mysql supply
            try {
                // If SETUP returns several rows the last row's values are kept; settings are saved
                // even when no row came back.
                ResultSet rs = mysqlManager.query("SELECT UNPAYCSHCLR, TERMS FROM SETUP");
                while (rs.next()) {
                    settings.setUnpaidCashColor(rs.getString("UNPAYCSHCLR"));
                    settings.setTerms(rs.getString("TERMS"));
                }
                db.sqlite().updateSettings(settings);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // Local tables are cleared before any fetch, so a failed query below leaves that table
            // empty rather than holding old rows. Company details are cleared inside their own
            // loop instead.
            try {
                db.sqlite().deleteAllCodes();
                db.sqlite().deleteAllSkipTypes();
                db.sqlite().deleteAllDrivers();
                db.sqlite().deleteAllSkipFleet();
                db.sqlite().deleteAllVehicles();
                db.sqlite().deleteAllRecylcers();
                db.sqlite().deleteAllTextAnywhere();
            } catch (RuntimeException e) {
                e.printStackTrace();
                success = false;
            }
            try {
                ResultSet rs = mysqlManager.query("SELECT * FROM CODES");
                while (rs.next()) {
                    // One bad row throws here and ends this table's remaining rows, leaving the
                    // rows stored before it in place.
                    CodesTable code = new CodesTable(rs.getString("CODE"), rs.getString("DESCRIPTION"), rs.getString("SELECTED"), db.parseDouble(rs.getString("PERCRECYCLE")), rs.getString("DEFDEST"), db.parseDouble(rs.getString("FACTOR")));
                    db.sqlite().addCode(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            try {
                ResultSet rs = mysqlManager.query("SELECT NAME, STARE FROM SKIPTYPES");
                // Skip types get ids 1, 2, 3 and so on in the order the query returns them, not an
                // id from the server.
                int i = 1;
                while (rs.next()) {
                    String stareText = rs.getString("STARE");
                    int stare;
                    // An unparsable STARE is stored as 0 rather than failing the whole table.
                    try {
                        stare = db.parseInt(stareText);
                    } catch (Exception e) {
                        stare = 0;
                    }
                    SkipTypesTable skip = new SkipTypesTable(i, rs.getString("NAME"), stare);
                    System.out.println(rs.getString("NAME"));
                    i++;
                    db.sqlite().addSkipType(skip);
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            try {
                ResultSet rs = mysqlManager.query("SELECT COMPANY, ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4, POSTCODE, PHONE, VATREGNO FROM SETUP");
                while (rs.next()) {
                    CompanyTable comp = new CompanyTable(rs.getString("COMPANY"), rs.getString("ADDRESS_1"), rs.getString("ADDRESS_2"), rs.getString("ADDRESS_3"), rs.getString("ADDRESS_4"), rs.getString("POSTCODE"), rs.getString("PHONE"), rs.getString("VATREGNO"));
                    // Clearing inside the loop keeps only the last SETUP row as the company
                    // record.
                    db.sqlite().deleteAllCompanyDetails();
                    db.sqlite().addCompanyDetails(comp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            try {
                ResultSet rs = mysqlManager.query("SELECT NAME, ADDRESS1, ADDRESS2, ADDRESS3, ADDRESS4, ADDRESS5, POSTCODE, SITELIC, COSTPT, COSTPL, SUPPACC FROM RECYCLER");
                while (rs.next()) {
                    RecyclerTable recycler = new RecyclerTable(rs.getString("NAME"), rs.getString("ADDRESS1"), rs.getString("ADDRESS2"), rs.getString("ADDRESS3"), rs.getString("ADDRESS4"), rs.getString("ADDRESS5"), rs.getString("POSTCODE"), rs.getString("SITELIC"), rs.getString("COSTPT"), rs.getString("COSTPL"), rs.getString("SUPPACC"));
                    System.out.println(recycler.getName());
                    db.sqlite().addRecycler(recycler);
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            try {
                ResultSet rs = mysqlManager.query("SELECT SKIPNO, SKIPTYPE FROM SKIPFLEET");
                while (rs.next()) {
                    SkipFleetTable fleet = new SkipFleetTable(rs.getString("SKIPNO"), rs.getString("SKIPTYPE"));
                    db.sqlite().addSkipFleet(fleet);
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            try {
                ResultSet rs = mysqlManager.query("SELECT * FROM DRIVER");
                while (rs.next()) {
                    // Only RESOURCEID, RESOURCENAME, VEHICLEREG and PDA_IMEI come from MySQL; the
                    // other driver fields get 0 or empty text.
                    DriverTable driverTable = new DriverTable(db.parseInt(rs.getString("RESOURCEID")), 0, rs.getString("RESOURCENAME"), 0, "", rs.getString("VEHICLEREG"), 0, rs.getString("PDA_IMEI"), 0, "", "");
                    db.sqlite().addDriver(driverTable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            try {
                ResultSet rs = mysqlManager.query("SELECT * FROM VEHICLES");
                while (rs.next()) {
                    VehicleTable vehicleTable = new VehicleTable(rs.getString("VEHICLEREG"), db.parseInt(rs.getString("VTARE")));
                    db.sqlite().addVehicle(vehicleTable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // Set once any text row is stored; it decides whether the default row below is added.
            boolean hasRecords = false;
            try {
                ResultSet rs = mysqlManager.query("SELECT * FROM TEXTANYWHERE");
                while (rs.next()) {
                    hasRecords = true;
                    // Username, password, originator and body come from the row, and the other
                    // arguments are fixed values; the last argument is true, opposite to the
                    // default row below.
                    TextAnywhereTable textAnywhere = new TextAnywhereTable(rs.getString("USERNAME")
                            , rs.getString("PASSWORD")
                            , ""
                            , "1"
                            , rs.getString("ORIGINATOR")
                            , rs.getString("BODY")
                            , "72"
                            , "2"
                            , "1"
                            , ""
                            , ""
                            , true);
                    db.sqlite().addTextAnywhere(textAnywhere);
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // When no TEXTANYWHERE row was stored, whether the table is empty or the query failed,
            // a disabled default row is stored so later reads of text settings find a record.
            if (!hasRecords) {
                TextAnywhereTable textAnywhere = new TextAnywhereTable("", "", "", "1", "", "", "72", "2", "1", "", "", false);
                db.sqlite().addTextAnywhere(textAnywhere);
            }
        } else {
            //db supply
            //For the Pda Settings
            try {
                // In this branch the terms come from DBManager.getTerms(), not from a SETUP query.
                settings.setTerms(db.getTerms());
                // In multi-database mode the unpaid-cash colour and SMSCUST are not fetched, and
                // only the terms are saved.
                if (!settings.isMultiDatabase()) {
                    Document doc2 = db.query("SELECT UNPAYCSHCLR, SMSCUST FROM SETUP");
                    if (doc2 != null) {
                        ArrayList<HashMap<String, String>> queryList = db.getList(doc2);
                        if (queryList.size() > 0) {
                            for (HashMap<String, String> o : queryList) {
                                settings.setUnpaidCashColor(o.get("UNPAYCSHCLR"));
                                // Each SETUP row replaces the body of the stored text record with
                                // its SMSCUST value.
                                TextAnywhereTable textAnywhere = db.sqlite().getTextAnywhereData();
                                textAnywhere.setBody(o.get("SMSCUST"));
                                db.sqlite().updateTextAnywhere(textAnywhere);
                            }
                        }
                    }
                }
                db.sqlite().updateSettings(settings);
                // Re-reading from SQLite makes settings match what was saved, and the
                // isMultiDatabase checks below use this copy.
                settings = db.sqlite().getSettings();
            } catch (Exception e) {
                // Errors in this settings block are only printed and leave success unchanged.
                e.printStackTrace();
            }
            //Codes, skip types, company, skip fleet, vehicles, drivers and recyclers
            try {
                // Text records are not cleared in this branch; the stored one is updated below.
                db.sqlite().deleteAllCodes();
                db.sqlite().deleteAllSkipTypes();
                db.sqlite().deleteAllDrivers();
                db.sqlite().deleteAllSkipFleet();
                db.sqlite().deleteAllVehicles();
                db.sqlite().deleteAllRecylcers();
                Document doc2;
                // In multi-database mode each query text is sent with a leading '-'; the same
                // choice is made before every table below.
                if (settings.isMultiDatabase())
                    doc2 = db.query("-SELECT * FROM CODES");
                else
                    doc2 = db.query("SELECT * FROM CODES");
                // A null document clears success, but the block goes on to the next table; an
                // empty list is not a failure.
                if (doc2 != null) {
                    ArrayList<HashMap<String, String>> queryList = db.getList(doc2);
                    if (queryList.size() > 0)
                        for (HashMap<String, String> o : queryList) {
                            CodesTable code = new CodesTable(o.get("CODE"), o.get("DESCRIPTION"), o.get("SELECTED"), db.parseDouble(o.get("PERCRECYCLE")), o.get("DEFDEST"), db.parseDouble(o.get("FACTOR")));
                            db.sqlite().addCode(code);
                        }
                } else success = false;
                if (settings.isMultiDatabase())
                    doc2 = db.query("-SELECT NAME, STARE FROM SKIPTYPES");
                else
                    doc2 = db.query("SELECT NAME, STARE FROM SKIPTYPES");
                if (doc2 != null) {
                    ArrayList<HashMap<String, String>> queryList = db.getList(doc2);
                    if (queryList.size() > 0) {
                        int i = 1;
                        for (HashMap<String, String> o : queryList) {
                            // Ids restart at 1 and follow row order as in the MySQL branch, but
                            // STARE is parsed here without a fallback to 0.
                            SkipTypesTable skip = new SkipTypesTable(i, o.get("NAME"), db.parseInt(o.get("STARE")));
                            db.sqlite().addSkipType(skip);
                            i++;
                        }
                    }
                } else success = false;
                if (settings.isMultiDatabase())
                    doc2 = db.query("-SELECT COMPANY, ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4, POSTCODE, PHONE, VATREGNO FROM SETUP");
                else
                    doc2 = db.query("SELECT COMPANY, ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4, POSTCODE, PHONE, VATREGNO FROM SETUP");
                if (doc2 != null) {
                    ArrayList<HashMap<String, String>> queryList = db.getList(doc2);
                    if (queryList.size() > 0) {
                        for (HashMap<String, String> o : queryList) {
                            CompanyTable comp = new CompanyTable(o.get("COMPANY")
                                    , o.get("ADDRESS_1")
                                    , o.get("ADDRESS_2")
                                    , o.get("ADDRESS_3")
                                    , o.get("ADDRESS_4")
                                    , o.get("POSTCODE")
                                    , o.get("PHONE")
                                    , o.get("VATREGNO"));
                            // As in the MySQL branch, only the last company row is kept.
                            db.sqlite().deleteAllCompanyDetails();
                            db.sqlite().addCompanyDetails(comp);
                        }
                    }
                } else success = false;
                if (settings.isMultiDatabase())
                    doc2 = db.query("-SELECT SKIPNO, SKIPTYPE FROM SKIPFLEET");
                else
                    doc2 = db.query("SELECT SKIPNO, SKIPTYPE FROM SKIPFLEET");
                if (doc2 != null) {
                    System.out.println("doc not null");
                    ArrayList<HashMap<String, String>> queryList = db.getList(doc2);
                    if (queryList.size() > 0) {
                        System.out.println("querylist is greater than 0");
                        for (HashMap<String, String> o : queryList) {
                            SkipFleetTable skipFleet = new SkipFleetTable(o.get("SKIPNO"), o.get("SKIPTYPE"));
                            db.sqlite().addSkipFleet(skipFleet);
                        }
                    }
                } else success = false;

                if (settings.isMultiDatabase())
                    doc2 = db.query("-SELECT * FROM VEHICLES");
                else
                    doc2 = db.query("SELECT * FROM VEHICLES");
                if (doc2 != null) {
                    ArrayList<HashMap<String, String>> queryList = db.getList(doc2);
                    if (queryList.size() > 0) {
                        for (HashMap<String, String> o : queryList) {
                            VehicleTable vehicleTable = new VehicleTable(o.get("VEHICLEREG"), db.parseInt(o.get("VTARE")));
                            db.sqlite().addVehicle(vehicleTable);
                        }
                    }
                } else success = false;
                if (settings.isMultiDatabase())
                    doc2 = db.query("-SELECT * FROM DRIVER");
                else
                    doc2 = db.query("SELECT * FROM DRIVER");
                if (doc2 != null) {
                    ArrayList<HashMap<String, String>> queryList = db.getList(doc2);
                    if (queryList.size() > 0) {
                        for (HashMap<String, String> o : queryList) {
                            // All eleven DriverTable arguments come from row columns here, while
                            // the MySQL branch fills only four of them.
                            DriverTable driver = new DriverTable(db.parseInt(o.get("RESOURCEID")), db.parseInt(o.get("RESOURCECOLOR")), o.get("RESOURCENAME"), db.parseInt(o.get("RESOURCEIMAGEINDEX")), o.get("MOBILE"), o.get("VEHICLEREG"), db.parseInt(o.get("SHOWORDER")), o.get("PDA_IMEI"), db.parseInt(o.get("DEPT")), o.get("CATEGORY"), o.get("DISPNAME"));
                            db.sqlite().addDriver(driver);
                        }
                    }
                } else success = false;
                // The column names here are ADDRESS_1 to ADDRESS_5 and SUPACC, while the MySQL
                // branch reads ADDRESS1 to ADDRESS5 and SUPPACC.
                if (settings.isMultiDatabase())
                    doc2 = db.query("-SELECT NAME, ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4, ADDRESS_5, POSTCODE, SITELIC, COSTPT, COSTPL, SUPACC FROM RECYCLER");
                else
                    doc2 = db.query("SELECT NAME, ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4, ADDRESS_5, POSTCODE, SITELIC, COSTPT, COSTPL, SUPACC FROM RECYCLER");
                if (doc2 != null) {
                    ArrayList<HashMap<String, String>> queryList = db.getList(doc2);
                    if (queryList.size() > 0) {
                        for (HashMap<String, String> o : queryList) {
                            RecyclerTable recycler = new RecyclerTable(o.get("NAME"), o.get("ADDRESS_1"), o.get("ADDRESS_2"), o.get("ADDRESS_3"), o.get("ADDRESS_4"), o.get("ADDRESS_5"), o.get("POSTCODE"), o.get("SITELIC"), o.get("COSTPT"), o.get("COSTPL"), o.get("SUPACC"));
                            System.out.println(recycler.getValues());
                            db.sqlite().addRecycler(recycler);
                        }
                    }
                } else success = false;
            } catch (Exception e) {
                // Any exception in this block skips every remaining table at once, unlike the
                // per-table handling in the MySQL branch.
                e.printStackTrace();
                success = false;
            }
        }
        Message msg;
        // A non-zero message becomes the what code; otherwise what stays 0.
        if (message != 0)
            msg = handler.obtainMessage(message);
        else
            msg = handler.obtainMessage();
        // The Boolean is true only if no step cleared success.
        msg.obj = success;
        handler.sendMessage(msg);
    }
}
