/*
 * Backs up the phone's config and settings to a text file, uploads it, and on MySQL setups writes
 * the same settings into the office SETTINGS table, then sends what code 4 to the handler. The
 * settings are read from SQLite in the constructor, so changes made later are not seen by run. The
 * file step and the database step sit in separate try blocks, so a failure in one does not stop
 * the other, and the handler message is sent even when both fail.
 */
package com.jaltavo.skiptrakmobile.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.jaltavo.skiptrakmobile.base.JaltavoBaseActivity;
import com.jaltavo.skiptrakmobile.handlers.DBManager;
import com.jaltavo.skiptrakmobile.handlers.MysqlManager;
import com.jaltavo.skiptrakmobile.table.ParamsTable;
import com.jaltavo.skiptrakmobile.table.SettingsTable;

import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSet;

/**
 * This class will upload the settings and send a message when complete
 * 
 * 
 */
public class UploadSettings extends Thread {

	final String path;
	final String company;
	final ParamsTable config;
	final DBManager db;
	final SettingsTable settings;
	final Handler handler;
	final Context context;
	final String IMEI;
	/**
	 * Set only when config.isMysql is true, and run reads it only under the same check.
	 */
	private MysqlManager mysqlManager;

	/**
	 * path names an extra file to upload and must not be null; an empty string skips that upload.
	 * company is the upload folder for both files.
	 */
	public UploadSettings(String path, String company, Context context, ParamsTable config, Handler handler, String IMEI) {

		this.path = path;
		this.company = company;
		this.config = config;
		this.db = new DBManager(context);
		this.settings = db.sqlite().getSettings();
		this.handler = handler;
		this.context = context;
		this.IMEI = IMEI;
		if (config.isMysql()) {
			this.mysqlManager = JaltavoBaseActivity.getMysql();
		}

	}

	public void run() {

		try {

			File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/SkipTrakMobile/");

			if (!file.exists())
				file.mkdirs();

			String fileName = file + this.IMEI + ".txt";

			// FileWriter with one argument replaces any existing file of that name rather than
			// adding to it.
			FileWriter fw = new FileWriter(fileName);

			// The two toString results are written back to back with no separator between them.
			fw.append(this.config.getValues().toString());
			fw.append(this.settings.getValues().toString());

			fw.flush();
			fw.close();

			if (!path.equalsIgnoreCase("")) {

				this.db.uploadSettings(this.path, this.company);
			}

			// Both uploads go to the company folder; this second one is skipped when company is
			// null or empty.
			if (this.company != null && !this.company.equalsIgnoreCase("")) {

				this.db.uploadSettings(fileName, this.company);

			}

		} catch (Exception e2) {

			e2.printStackTrace();
		}

		try {

			if (this.config.isMysql()) {

				// A fresh ANDROID_ID is read into a local that hides the IMEI field, so the row
				// key comes from the device even if the constructor was given another value.
				String IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

				// The match ignores case, and so does the UPDATE below.
				ResultSet rs = this.mysqlManager.query("SELECT * FROM SETTINGS WHERE LOWER(PDA_IMEI) = '" + sqlText(IMEI.toLowerCase()) + "'");

				// first returns false on an empty result, meaning no row for this phone yet, which
				// leads to the INSERT.
				if (rs.first()) {

					String sql = "UPDATE SETTINGS SET ";
					// The UPDATE adds booleans as Java true or false literals, while the INSERT
					// turns them into 1 or 0 through boolToInt; PRINTERSETTING and PRINTERWIDTH
					// are written as is in both.
					sql += " ISTIP = " + settings.getIsTip() + ",";
					sql += " COMP = " + settings.getComp() + ",";
					sql += " NONTIP = " + settings.getWghtNonTip() + ",";
					sql += " PRINTERMAC = '" + sqlText(settings.getPrinterMac()) + "',";
					sql += " EDITTEXT = " + settings.getEditText() + ",";
					sql += " TIMEONSITE = " + settings.getTos() + ",";
					sql += " PRINTSIG = " + settings.getPrintSig() + ",";
					sql += " FORCECUSTPRINT = " + settings.getForceCName() + ",";
					sql += " SORTBY = '" + sqlText(settings.getSortyBy()) + "',";
					sql += " SITE = " + settings.getSite() + ",";
					sql += " PRINTERSETTING = " + settings.getPrintsetting() + ",";
					sql += " SIMPLE_LAYOUT = " + settings.isSimpleLayout() + ",";
					sql += " SHOW_WEIGHTS = " + settings.isShowWeights() + ",";
					sql += " DRIVER_PLANNING = " + settings.isDriverPlanning() + ",";
					sql += " PRINTERWIDTH = " + settings.getPrinterWidth() + ",";
					sql += " MANUALSKIP = " + settings.isManualSkip() + ",";
					sql += " WML = '" + sqlText(settings.getWml()) + "',";
					sql += " WCL = '" + sqlText(settings.getWcl()) + "',";
					sql += " REMOVE_PERMIT = " + settings.isPrintPermit() + ",";
					sql += " REMOVE_REG = " + settings.isPrintReg() + ",";
					sql += " PRINTTERMS = " + settings.isPrintTerms() + ",";
					sql += " MULTIDATABASE = " + settings.isMultiDatabase() + ",";
					sql += " WALKAROUND = " + settings.isWalkaround() + ",";
					sql += " WALKAROUND_ARTIC = " + settings.isWalkaround_artic() + ",";
					sql += " SET_PAID = " + settings.isSet_paid() + ",";
					sql += " NO_WEIGHT = " + settings.isNo_weight() + ",";
					sql += " SHOW_FLEET = " + settings.isShow_fleet() + ",";
					sql += " BREAKDOWN = " + settings.isForce_breakdown() + ",";
					sql += " BREAKDOWN_NO_WEIGHT = " + settings.isBreakdown_no_weight() + ",";
					sql += " REVERSE_DRIVER_VEHICLE = " + settings.isReverse_driver_vehicle() + ",";
					sql += " UNPAID_CASH = " + settings.isUnpaidCash() + ",";
					sql += " FORCE_WEIGHT = " + settings.isForceWeight() + ",";
					sql += " FORCE_PHOTO = " + settings.isForcePhoto() + ",";
					sql += " ORIENTATION = " + settings.isOrientation() + ",";
					sql += " MANUAL_TARE = " + settings.isManual_tare() + ",";
					// The last assignment has no trailing comma because the WHERE clause follows.
					sql += " MANUAL_TOS = " + settings.isManual_tos();
					sql += " WHERE LOWER(PDA_IMEI) = '" + sqlText(IMEI.toLowerCase()) + "'";
					this.mysqlManager.update(sql);

				} else {

					String sql = "INSERT INTO SETTINGS (";
					sql += "PDA_IMEI, ";
					sql += "ISTIP, ";
					sql += "COMP, ";
					sql += "NONTIP, ";
					sql += "PRINTERMAC, ";
					sql += "EDITTEXT, ";
					sql += "TIMEONSITE, ";
					sql += "PRINTSIG, ";
					sql += "FORCECUSTPRINT, ";
					sql += "SORTBY, ";
					sql += "SITE, ";
					sql += "PRINTERSETTING, ";
					sql += "SIMPLE_LAYOUT, ";
					sql += "SHOW_WEIGHTS, ";
					sql += "DRIVER_PLANNING, ";
					sql += "PRINTERWIDTH, ";
					sql += "MANUALSKIP, ";
					sql += "WML, ";
					sql += "WCL, ";
					sql += "REMOVE_PERMIT, ";
					sql += "REMOVE_REG, ";
					sql += "PRINTTERMS, ";
					sql += "MULTIDATABASE, ";
					sql += "WALKAROUND, ";
					sql += "WALKAROUND_ARTIC, ";
					sql += "SET_PAID, ";
					sql += "NO_WEIGHT, ";
					sql += "SHOW_FLEET, ";
					sql += "BREAKDOWN, ";
					sql += "BREAKDOWN_NO_WEIGHT, ";
					sql += "REVERSE_DRIVER_VEHICLE, ";
					sql += "UNPAID_CASH, ";
					sql += "FORCE_WEIGHT, ";
					sql += "FORCE_PHOTO, ";
					sql += "ORIENTATION, ";
					sql += "MANUAL_TARE, ";
					sql += "MANUAL_TOS) ";
					sql += "VALUES (";
					// The INSERT stores the ID as read, not lowercased; later lookups still find
					// it because they compare in lower case.
					sql += "'" + sqlText(IMEI) + "', ";
					sql += "" + boolToInt(settings.getIsTip()) + ", ";
					sql += "" + boolToInt(settings.getComp()) + ", ";
					sql += "" + boolToInt(settings.getWghtNonTip()) + ", ";
					sql += "'" + sqlText(settings.getPrinterMac()) + "', ";
					sql += "" + boolToInt(settings.getEditText()) + ", ";
					sql += "" + boolToInt(settings.getTos()) + ", ";
					sql += "" + boolToInt(settings.getPrintSig()) + ", ";
					sql += "" + boolToInt(settings.getForceCName()) + ", ";
					sql += "'" + sqlText(settings.getSortyBy()) + "', ";
					sql += "" + boolToInt(settings.getSite()) + ", ";
					sql += "" + settings.getPrintsetting() + ", ";
					sql += "" + boolToInt(settings.isSimpleLayout()) + ", ";
					sql += "" + boolToInt(settings.isShowWeights()) + ", ";
					sql += "" + boolToInt(settings.isDriverPlanning()) + ", ";
					sql += "" + settings.getPrinterWidth() + ", ";
					sql += "" + boolToInt(settings.isManualSkip()) + ", ";
					sql += "'" + sqlText(settings.getWml()) + "', ";
					sql += "'" + sqlText(settings.getWcl()) + "', ";
					sql += "" + boolToInt(settings.isPrintPermit()) + ", ";
					sql += "" + boolToInt(settings.isPrintReg()) + ", ";
					sql += "" + boolToInt(settings.isPrintTerms()) + ", ";
					sql += "" + boolToInt(settings.isMultiDatabase()) + ", ";
					sql += "" + boolToInt(settings.isWalkaround()) + ", ";
					sql += "" + boolToInt(settings.isWalkaround_artic()) + ", ";
					sql += "" + boolToInt(settings.isSet_paid()) + ", ";
					sql += "" + boolToInt(settings.isNo_weight()) + ", ";
					sql += "" + boolToInt(settings.isShow_fleet()) + ", ";
					sql += "" + boolToInt(settings.isForce_breakdown()) + ", ";
					sql += "" + boolToInt(settings.isBreakdown_no_weight()) + ", ";
					sql += "" + boolToInt(settings.isReverse_driver_vehicle()) + ", ";
					sql += "" + boolToInt(settings.isUnpaidCash()) + ", ";
					sql += "" + boolToInt(settings.isForceWeight()) + ", ";
					sql += "" + boolToInt(settings.isForcePhoto()) + ", ";
					sql += "" + boolToInt(settings.isOrientation()) + ", ";
					sql += "" + boolToInt(settings.isManual_tare()) + ", ";
					// Values follow the column list above in the same order, so a column added
					// there needs a value at the same place here.
					sql += "" + boolToInt(settings.isManual_tos());
					sql += ")";

					this.mysqlManager.update(sql);
				}
				// Closing the statement closes its result set too.
				rs.getStatement().close();
			}
		} catch (Exception e1) {

			e1.printStackTrace();
		}

		// No result is attached; the message only marks that run has finished.
		Message message = this.handler.obtainMessage(4);
		this.handler.sendMessage(message);
	}

	/**
	 * MySQL-style escaping for quoted literals: backslashes are doubled first, then quotes get a
	 * backslash, so a\b's becomes a\\b\'s. A null value becomes the text null.
	 */
	private String sqlText(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * true gives 1 and false gives 0, for the INSERT's flag columns.
	 */
	private int boolToInt(boolean value) {

		if (value) {
			return 1;
		} else {
			return 0;
		}

	}

}
