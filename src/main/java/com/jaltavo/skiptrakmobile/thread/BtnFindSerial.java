/*
 * Looks up the upper-cased serial in the registration service, turns the returned PDAURL into
 * connection settings, saves and reloads them, and reports one status message to the handler. A
 * PDAURL not starting with "IP" is parsed as a colon-separated URL, while one starting with "IP"
 * is a comma list of KEY=VALUE pairs for a MySQL connection. In the MySQL case the shared
 * connection held by JaltavoBaseActivity is closed and reopened with the new config, and then the
 * GLOBAL settings row is copied into the local SQLite settings. The constructor only builds the
 * helpers and reads the stored config; all lookups and writes happen in run() on this thread.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.configuration.ConfigDBHandler;
import com.jaltavo.skiptrakmobile.configuration.Parameters;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.handlers.UIHandler;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Background process to find the connection parameters based on the input serialNumber.
 * After it successfully find and configure parameters it will ask the server to
 * get the setup values for the pda settings from the corresponding database.
 */

public class BtnFindSerial extends Thread {
    /**
     * Receives the single status message built at the end of run().
     */
    private Handler handler;
    private String serial;
    private Context context;
    /**
     * Stored config read once in the constructor; run() changes it in place and saves it back
     * through Parameters.
     */
    private ParamsTable config;
    private DBManager db;
    private ConfigDBHandler configDB;
    private UIHandler uiHandler;
    private MysqlManager mysqlManager;

    /**
     * A null serial throws NullPointerException at toUpperCase, before any helper is built.
     */
    public BtnFindSerial(Context context, Handler handler, UIHandler uiHandler, String serial) {
        this.handler = handler;
        this.uiHandler = uiHandler;
        // Upper-casing here means the lookup and the serial saved into config both use the same
        // form.
        this.serial = serial.toUpperCase();
        this.context = context;
        // The same DBManager serves the registration lookup, the row parsing and the local SQLite
        // settings store used in run().
        this.db = new DBManager(context);
        this.configDB = new ConfigDBHandler(context);
        config = configDB.getConfig();
    }

    @Override
    public void run() {
        // What 1 carries the status for handler; obj stays null when the serial was found and its
        // path was set up, which the receiver reads as success; otherwise obj holds the error.
        Message msg = handler.obtainMessage(1);
        //search for the serial in registration database
        Document doc = db.getSerialNo("SELECT PDAURL FROM SERIALNUM WHERE SERIALNUM = '" + serial.replace("'", "''") + "'", Parameters.getJaltavoRegistration());
        // Single quotes in the serial are doubled, so O'NEIL is sent as 'O''NEIL' inside the SQL
        // literal. A null document, or one whose whole text is "Connection Timeout", counts as
        // failing to reach the registration server.
        if (doc != null && !doc.getDocumentElement().getTextContent().equals("Connection Timeout")) {
            ArrayList<HashMap<String, String>> queryList = db.getList(doc);
            // No rows means the serial is unknown. Otherwise each row is handled in turn, and an
            // error text set by any row stays in msg.obj even if a later row succeeds.
            if (queryList.size() > 0) {
                //If serial number is found then proceed
                for (HashMap<String, String> map : queryList) {
                    String path = map.get("PDAURL");
                    // A missing or empty PDAURL means the serial exists but has no connection
                    // details.
                    if (path != null && !path.equals("")) {
                        try {
                            // The prefix "IP" selects the MySQL key-value format; any other value
                            // is taken as a colon-separated URL.
                            if (!path.startsWith("IP")) {
                                //Not using mysql
                                String[] host_array = path.split(":");
                                String[] port_array = host_array[2].split("/", 2);
                                String[] engine_array = port_array[port_array.length - 1].split("\\?");
                                config.setSerial(serial);
                                config.setMysql(false);
                                config.setServer(host_array[0] + ":" + host_array[1]);
                                // A non-numeric port throws NumberFormatException, which reaches
                                // the catch and reports the setup error.
                                config.setPort(Integer.parseInt(port_array[0]));
                                config.setEngine(engine_array[0]);
                                config.setPath(path);
                                // port_array[1] throws when nothing follows the port with a '/'.
                                // That reaches the catch before saveConfig, so the parsed values
                                // are not saved.
                                System.out.println(host_array[0] + " - " + host_array[1] + " - " + port_array[0] + " - " + port_array[1]);
                                // loadConfig runs right after saving, so what it reads comes from
                                // the config just written.
                                Parameters.saveConfig(context, config);
                                Parameters.loadConfig(context);
                            } else {
                                //Using mysql
                                String[] host_array = path.split(",");
                                // For "IP=host1,PORT=3306,DBNAME=yard" the loop sets the IP, port
                                // and database name. The path's own leading "IP" is the first key.
                                for (String param : host_array) {
                                    // Each pair needs an '='; a bare key makes key_val[1] throw
                                    // and stops all later pairs. Only the first '=' splits, so a
                                    // value may contain one.
                                    String[] key_val = param.split("=", 2);
                                    // Keys match case-sensitively, and keys outside these five
                                    // cases are skipped without error.
                                    switch (key_val[0]) {
                                        case "IP":
                                            config.setMysql_ip(key_val[1]);
                                            break;
                                        case "PORT":
                                            config.setMysql_port(key_val[1]);
                                            break;
                                        case "USERNAME":
                                            config.setMysql_username(key_val[1]);
                                            break;
                                        case "PASSWORD":
                                            config.setMysql_password(key_val[1]);
                                            break;
                                        case "DBNAME":
                                            config.setMysql_dbname(key_val[1]);
                                            break;
                                    }
                                    System.out.println(key_val[0]);
                                    //the password value is kept out of the log
                                    if (!key_val[0].equals("PASSWORD")) {
                                        System.out.println(key_val[1]);
                                    }
                                }

                                // The MySQL flag and serial are set only after the loop, so a
                                // throw inside it leaves nothing saved.
                                config.setMysql(true);
                                config.setSerial(serial);
                                Parameters.saveConfig(context, config);
                                Parameters.loadConfig(context);
                                // Any existing shared connection is closed before mysqlReconnect
                                // replaces it with one built from the new config.
                                if (JaltavoBaseActivity.getMysql() != null) {
                                    System.out.println("FIND SERIAL !!!!!!!!!!");
                                    JaltavoBaseActivity.getMysql().close();
                                }
                                JaltavoBaseActivity.mysqlReconnect(config, context);
                                // Fetched again after the reconnect, so the query uses the new
                                // connection; this local shadows the unused field of the same
                                // name.
                                MysqlManager mysqlManager = JaltavoBaseActivity.getMysql();
                                System.out.println("Database is connected : " + JaltavoBaseActivity.getMysql().isClosed());
                                ResultSet rs = mysqlManager.query("SELECT * FROM SETTINGS WHERE LOWER(PDA_IMEI) = 'GLOBAL'");
                                while (rs.next()) {
                                    // Each matching row re-reads the local settings, overwrites
                                    // these flags with intToBool of the integer columns, copies
                                    // WML and WCL as text, and writes the settings back. With
                                    // several matching rows the last one wins.
                                    SettingsTable settings = db.sqlite().getSettings();
                                    settings.setIsTip(db.sqlite().intToBool(rs.getInt("ISTIP")));
                                    settings.setComp(db.sqlite().intToBool(rs.getInt("COMP")));
                                    settings.setWghtNonTip(db.sqlite().intToBool(rs.getInt("NONTIP")));
                                    settings.setEdittext(db.sqlite().intToBool(rs.getInt("EDITTEXT")));
                                    settings.setTos(db.sqlite().intToBool(rs.getInt("TIMEONSITE")));
                                    settings.setPrintSig(db.sqlite().intToBool(rs.getInt("PRINTSIG")));
                                    settings.setForceCName(db.sqlite().intToBool(rs.getInt("FORCECUSTPRINT")));
                                    settings.setSite(db.sqlite().intToBool(rs.getInt("SITE")));
                                    settings.setShowWeights(db.sqlite().intToBool(rs.getInt("SHOW_WEIGHTS")));
                                    settings.setDriverPlanning(db.sqlite().intToBool(rs.getInt("DRIVER_PLANNING")));
                                    settings.setManualSkip(db.sqlite().intToBool(rs.getInt("MANUALSKIP")));
                                    settings.setWml(rs.getString("WML"));
                                    settings.setWcl(rs.getString("WCL"));
                                    settings.setPrintPermit(db.sqlite().intToBool(rs.getInt("REMOVE_PERMIT")));
                                    settings.setPrintReg(db.sqlite().intToBool(rs.getInt("REMOVE_REG")));
                                    settings.setPrintTerms(db.sqlite().intToBool(rs.getInt("PRINTTERMS")));
                                    settings.setSet_paid(db.sqlite().intToBool(rs.getInt("SET_PAID")));
                                    settings.setNo_weight(db.sqlite().intToBool(rs.getInt("NO_WEIGHT")));
                                    settings.setShow_fleet(db.sqlite().intToBool(rs.getInt("SHOW_FLEET")));
                                    settings.setForce_breakdown(db.sqlite().intToBool(rs.getInt("BREAKDOWN")));
                                    settings.setBreakdown_no_weight(db.sqlite().intToBool(rs.getInt("BREAKDOWN_NO_WEIGHT")));
                                    settings.setReverse_driver_vehicle(db.sqlite().intToBool(rs.getInt("REVERSE_DRIVER_VEHICLE")));
                                    settings.setUnpaidCash(db.sqlite().intToBool(rs.getInt("UNPAID_CASH")));
                                    settings.setForceWeight(db.sqlite().intToBool(rs.getInt("FORCE_WEIGHT")));
                                    settings.setForcePhoto(db.sqlite().intToBool(rs.getInt("FORCE_PHOTO")));
                                    settings.setOrientation(db.sqlite().intToBool(rs.getInt("ORIENTATION")));
                                    settings.setManual_tare(db.sqlite().intToBool(rs.getInt("MANUAL_TARE")));
                                    db.sqlite().updateSettings(settings);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in either branch, whether from parsing or from the
                            // database, ends here with a generic error text; the stack trace is
                            // the only detail kept.
                            e.printStackTrace();
                            msg.obj = "Error setting up the connection for this serial.";
                        }
                    } else {
                        msg.obj = "Details not set please contact Contoso Support to establish this.";
                    }
                }
            } else {
                msg.obj = "Serial Not found.";
            }
        } else {
            msg.obj = "Error connecting to registration server.";
        }
        // Exactly one message goes to handler on every path, even after errors.
        handler.sendMessage(msg);
    }
}
