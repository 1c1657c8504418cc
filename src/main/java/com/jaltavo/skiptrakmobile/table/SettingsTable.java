/*
 * Maps the app settings to a SQLite table called SETTINGS. The KEY_ constants name the columns,
 * CREATE_TABLE, DROP_TABLE and EMPTY_TABLE hold the schema and clearing statements, and
 * INSERT_DEFAULTS adds a row of starting values. An instance mirrors one row field by field. The
 * 38-argument constructor takes values in CREATE_TABLE column order, and getters and setters read
 * or write single fields. getValues packs every field into a ContentValues keyed by column name,
 * for an insert or an update. The class runs no SQL itself; callers execute these strings and pass
 * the ContentValues to the database.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class SettingsTable {
    ////////////////////////////////////////////////////
    ///Table Variables
    ////////////////////////////////////////////////////
    public static final String TABLE_NAME = "SETTINGS";

    public static final String KEY_TERMS = "TERMS";
    public static final String KEY_ISTIP = "ISTIP";
    public static final String KEY_COMP = "COMP";
    public static final String KEY_PRINTERMAC = "PRINTERMAC";
    public static final String KEY_EDITTEXT = "EDITTEXT";
    public static final String KEY_TIMEONSITE = "TIMEONSITE";
    public static final String KEY_PRINTSIG = "PRINTSIG";
    /**
     * The constant's name and its value differ: the column is FORCECUSTPRINT, and it holds the
     * forcecustname field.
     */
    public static final String KEY_FORCECUSPRINT = "FORCECUSTPRINT";
    public static final String KEY_SORTBY = "SORTBY";
    /**
     * Column for the wghtnontip field, read and written through getWghtNonTip and setWghtNonTip.
     */
    public static final String KEY_NONTIP = "NONTIP";
    public static final String KEY_SITE = "SITE";
    public static final String KEY_PRINTERSETTING = "PRINTERSETTING";
    public static final String KEY_SIMPLE_LAYOUT = "SIMPLE_LAYOUT";
    public static final String KEY_SHOW_WEIGHTS = "SHOW_WEIGHTS";
    public static final String KEY_DRIVER_PLANNING = "DRIVER_PLANNING";
    public static final String KEY_PRINTER_WIDTH = "PRINTERWIDTH";
    public static final String KEY_MANUAL_SKIP = "MANUALSKIP";
    public static final String KEY_WML = "WML";
    public static final String KEY_WCL = "WCL";
    /**
     * Holds the printPermit field, just as REMOVE_REG below holds printReg.
     */
    public static final String KEY_REMOVE_PERMIT = "REMOVE_PERMIT";
    public static final String KEY_REMOVE_REG = "REMOVE_REG";
    public static final String KEY_PRINTTERMS = "PRINTTERMS";
    public static final String KEY_MULTIDATABASE = "MULTIDATABASE";
    public static final String KEY_WALKAROUND = "WALKAROUND";
    public static final String KEY_WALKAROUND_ARTIC = "WALKAROUND_ARTIC";
    public static final String KEY_NO_WEIGHT = "NO_WEIGHT";
    public static final String KEY_SET_PAID = "SET_PAID";
    public static final String KEY_SHOW_FLEET = "SHOW_FLEET";
    /**
     * The column holding force_breakdown is named BREAKDOWN.
     */
    public static final String KEY_FORCE_BREAKDOWN = "BREAKDOWN";
    /**
     * The column name is spelled BREADOWN_NO_WEIGHT as it stands, and it holds
     * breakdown_no_weight; any query that uses a literal string must match that spelling.
     */
    public static final String KEY_BREADOWN_NO_WEIGHT = "BREADOWN_NO_WEIGHT";
    public static final String KEY_REVERSE_DRIVER_VEHICLE = "REVERSE_DRIVER_VEHICLE";
    public static final String KEY_UNPAID_CASH = "UNPAID_CASH";
    public static final String KEY_FORCE_WEIGHT = "FORCE_WEIGHT";
    public static final String KEY_UNPAID_CASH_COLOR = "UNPAID_CASH_COLOR";
    public static final String KEY_FORCE_PHOTO = "FORCE_PHOTO";
    public static final String KEY_ORIENTATION = "ORIENTATION";
    public static final String KEY_MANUAL_TARE = "MANUAL_TARE";
    public static final String KEY_MANUAL_TOS = "MANUAL_TOS";


    /**
     * Fields mirror the columns one for one. None has an initializer, so after the no-argument
     * constructor the strings are null, the booleans false and the ints 0.
     */
    String terms;
    boolean istip;
    boolean comp;
    boolean wghtnontip;
    String printermac;
    boolean edittext;
    boolean timeonsite;
    boolean printsig;
    boolean forcecustname;
    String sortby;
    boolean site;
    int printsetting;
    boolean simpleLayout;
    boolean showWeights;
    boolean driverPlanning;
    int printerWidth;
    boolean manualSkip;
    String wml;
    String wcl;
    boolean printPermit;
    boolean printReg;
    boolean printTerms;
    boolean multiDatabase;
    boolean walkaround;
    boolean walkaround_artic;
    boolean no_weight;
    boolean set_paid;
    boolean show_fleet;
    boolean force_breakdown;
    boolean breakdown_no_weight;
    boolean reverse_driver_vehicle;
    boolean unpaidCash;
    boolean forceWeight;
    String unpaidCashColor;
    boolean forcePhoto;
    boolean orientation;
    boolean manual_tare;
    boolean manual_tos;

    /**
     * SQLite gives a column declared BOOLEAN numeric affinity, so these columns hold 0 and 1
     * values. No column has a key, a NOT NULL rule or a default, so any column left out of an
     * insert is NULL.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("+
            KEY_TERMS + " TEXT,"+
            KEY_ISTIP + " BOOLEAN,"+
            KEY_COMP + " BOOLEAN,"+
            KEY_NONTIP + " BOOLEAN,"+
            KEY_PRINTERMAC + " TEXT,"+
            KEY_EDITTEXT + " BOOLEAN,"+
            KEY_TIMEONSITE + " BOOLEAN,"+
            KEY_PRINTSIG + " BOOLEAN,"+
            KEY_FORCECUSPRINT + " BOOLEAN,"+
            KEY_SORTBY + " TEXT,"+
            KEY_SITE + " BOOLEAN,"+
            KEY_PRINTERSETTING + " INTEGER,"+
            KEY_SIMPLE_LAYOUT + " BOOLEAN,"+
            KEY_SHOW_WEIGHTS + " BOOLEAN,"+
            KEY_DRIVER_PLANNING + " BOOLEAN,"+
            KEY_PRINTER_WIDTH + " INTEGER,"+
            KEY_MANUAL_SKIP + " BOOLEAN,"+
            KEY_WML + " TEXT,"+
            KEY_WCL + " TEXT,"+
            KEY_REMOVE_PERMIT + " BOOLEAN,"+
            KEY_REMOVE_REG+ " BOOLEAN,"+
            KEY_PRINTTERMS+ " BOOLEAN,"+
            KEY_MULTIDATABASE + " BOOLEAN,"+
            KEY_WALKAROUND + " BOOLEAN,"+
            KEY_WALKAROUND_ARTIC + " BOOLEAN,"+
            KEY_NO_WEIGHT + " BOOLEAN,"+
            KEY_SET_PAID + " BOOLEAN,"+
            KEY_SHOW_FLEET + " BOOLEAN,"+
            KEY_FORCE_BREAKDOWN + " BOOLEAN,"+
            KEY_BREADOWN_NO_WEIGHT + " BOOLEAN,"+
            KEY_REVERSE_DRIVER_VEHICLE + " BOOLEAN,"+
            KEY_UNPAID_CASH + " BOOLEAN,"+
            KEY_FORCE_WEIGHT + " BOOLEAN,"+
            KEY_UNPAID_CASH_COLOR + " TEXT,"+
            KEY_FORCE_PHOTO + " BOOLEAN,"+
            KEY_ORIENTATION + " BOOLEAN,"+
            KEY_MANUAL_TARE + " BOOLEAN,"+
            KEY_MANUAL_TOS + " BOOLEAN)";

    /**
     * IF EXISTS makes the drop a no-op instead of an error when the table has not been created
     * yet.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Removes every row but keeps the table and its columns, unlike DROP_TABLE.
     */
    public static final String EMPTY_TABLE ="DELETE FROM "+TABLE_NAME ;

    /**
     * TERMS and PRINTERMAC are not listed, so they start NULL. Values pair with this column list
     * by position, not by CREATE_TABLE order: NO_WEIGHT comes before WALKAROUND_ARTIC here, so the
     * 23rd and 24th values fill those two. Traced through: NONTIP gets 1, SORTBY 'START',
     * PRINTERSETTING 200 and PRINTER_WIDTH 30. WML, WCL and UNPAID_CASH_COLOR get empty text, and
     * every other listed column gets 0. Nothing in the schema stops duplicates, so each run adds
     * another row.
     */
    public static final String INSERT_DEFAULTS ="INSERT INTO " + TABLE_NAME+"("+
            KEY_ISTIP+", "+
            KEY_COMP+", "+
            KEY_NONTIP+", "+
            KEY_EDITTEXT+", "+
            KEY_TIMEONSITE+", "+
            KEY_PRINTSIG+", "+
            KEY_FORCECUSPRINT+", "+
            KEY_SORTBY+", "+
            KEY_SITE+", "+
            KEY_PRINTERSETTING+", "+
            KEY_SIMPLE_LAYOUT+", "+
            KEY_SHOW_WEIGHTS+", "+
            KEY_DRIVER_PLANNING+", "+
            KEY_PRINTER_WIDTH+", "+
            KEY_MANUAL_SKIP+", "+
            KEY_WML+", "+
            KEY_WCL+", "+
            KEY_REMOVE_PERMIT+", "+
            KEY_REMOVE_REG+", "+
            KEY_PRINTTERMS+", "+
            KEY_MULTIDATABASE+", "+
            KEY_WALKAROUND+", "+
            KEY_NO_WEIGHT+", "+
            KEY_WALKAROUND_ARTIC+", "+
            KEY_SET_PAID+", "+
            KEY_SHOW_FLEET+", "+
            KEY_FORCE_BREAKDOWN+", "+
            KEY_BREADOWN_NO_WEIGHT+", "+
            KEY_REVERSE_DRIVER_VEHICLE+", "+
            KEY_UNPAID_CASH+", "+
            KEY_FORCE_WEIGHT+", "+
            KEY_UNPAID_CASH_COLOR+", "+
            KEY_FORCE_PHOTO+", "+
            KEY_ORIENTATION+", "+
            KEY_MANUAL_TARE+", "+
            KEY_MANUAL_TOS+" ) "+
            "VALUES (0, 0, 1, 0, 0, 0, 0, 'START', 0, 200, 0, 0, 0, 30, 0, '', '', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, '', 0, 0, 0, 0)";

    ////////////////////////////////////////////////////////////
    /////Class Constructors/////////
    ////////////////////////////////////////////////////////////
    public SettingsTable(){

    }

    /**
     * Parameters come in the same order as the columns of CREATE_TABLE, so values read from a row
     * in column order can be passed straight through. Many neighbouring parameters are booleans,
     * so two swapped arguments still compile and land in the wrong fields. Note that p feeds
     * printsetting, pw printerWidth, rp printPermit and rr printReg.
     */
    public SettingsTable(String terms, boolean istip, boolean comp,boolean wghtnontip,  String printermac, boolean edit, boolean tos, boolean sign, boolean forcecusprint, String sortby, boolean site, int p,boolean simple, boolean weights, boolean dp, int pw, boolean manu, String wml, String wcl,  boolean rp, boolean rr, boolean pt,  boolean md,  boolean walk, boolean walkart,  boolean nw,  boolean sp, boolean sf,  boolean fb,  boolean nwb, boolean reverse, boolean unpaid_cash, boolean force_weight, String cash_color,boolean photo,boolean orientation, boolean manual_tare, boolean manual_tos){
        this.terms = terms;
        this.istip = istip;
        this.wghtnontip = wghtnontip;
        this.comp = comp;
        this.printermac = printermac;
        this.edittext = edit;
        this.timeonsite = tos;
        this.printsig = sign;
        this.forcecustname = forcecusprint;
        this.sortby = sortby;
        this.site = site;
        this.printsetting = p;
        this.simpleLayout = simple;
        this.showWeights = weights;
        this.driverPlanning = dp;
        this.printerWidth = pw;
        this.manualSkip = manu;
        this.wml = wml;
        this.wcl = wcl;
        this.printPermit = rp;
        this.printReg = rr;
        this.printTerms = pt;
        this.multiDatabase = md;
        this.walkaround = walk;
        this.walkaround_artic = walkart;
        this.no_weight = nw;
        this.set_paid = sp;
        this.show_fleet = sf;
        this.force_breakdown = fb;
        this.breakdown_no_weight =nwb;
        this.reverse_driver_vehicle = reverse;
        this.unpaidCash = unpaid_cash;
        this.forceWeight = force_weight;
        this.unpaidCashColor = cash_color;
        this.forcePhoto = photo;
        this.orientation = orientation;
        this.manual_tare = manual_tare;
        this.manual_tos = manual_tos;
    }

    ////////////////////////////////////////////////////////////
    /////Methods//////////////////
    ////////////////////////////////////////////////////////////
    public boolean isForcePhoto() {
        return forcePhoto;
    }

    public void setForcePhoto(boolean forcePhoto) {
        this.forcePhoto = forcePhoto;
    }

    //Getters and Setters
    public String getTerms() { return this.terms; }

    public void setTerms(String value) {
        this.terms = value;
    }

    public boolean getIsTip() {
        return this.istip;
    }

    public void setIsTip(boolean value) {
        this.istip = value;
    }

    public boolean getComp() {
        return this.comp;
    }

    public void setComp(boolean value) {
        this.comp = value;
    }

    public boolean getWghtNonTip() {
        return this.wghtnontip;
    }

    public void setWghtNonTip(boolean value) {
        this.wghtnontip = value;
    }

    public String getPrinterMac() {
        return this.printermac;
    }

    public void setPrinterMac(String value) {
        this.printermac = value;
    }

    public boolean getEditText() {
        return this.edittext;
    }

    public void setEdittext(boolean value) {
        this.edittext = value;
    }

    public boolean getTos() {
        return this.timeonsite;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed into
     * the primitive field; setPrintSig and setForceCName behave the same.
     */
    public void setTos(Boolean value) {
        this.timeonsite = value;
    }

    public boolean getPrintSig() {
        return this.printsig;
    }

    public void setPrintSig(Boolean value) {
        this.printsig = value;
    }

    public boolean getForceCName() {
        return this.forcecustname;
    }

    public void setForceCName(Boolean value) {
        this.forcecustname = value;
    }

    /**
     * Returns sortby, which INSERT_DEFAULTS starts as 'START' and which is null after the
     * no-argument constructor.
     */
    public String getSortyBy() { return this.sortby; }

    public void setSortBy(String value) { this.sortby = value;}

    public int getPrinter() {
        return this.printsetting;
    }

    /**
     * No range check is made; INSERT_DEFAULTS starts this column at 200.
     */
    public void setPrinter(int value) {
        this.printsetting = value;
    }

    public boolean getSite() { return this.site; }

    public void setSite(boolean value) { this.site = value;}

    public boolean isSimpleLayout() {
        return simpleLayout;
    }

    public void setSimpleLayout(boolean simpleLayout) {
        this.simpleLayout = simpleLayout;
    }

    public boolean isShowWeights() {
        return showWeights;
    }

    public void setShowWeights(boolean showWeights) {
        this.showWeights = showWeights;
    }

    public boolean isDriverPlanning() {
        return driverPlanning;
    }

    public void setDriverPlanning(boolean driverPlanning) {
        this.driverPlanning = driverPlanning;
    }

    public int getPrinterWidth() {
        return printerWidth;
    }

    /**
     * No range check is made; INSERT_DEFAULTS starts this column at 30.
     */
    public void setPrinterWidth(int printerWidth) {
        this.printerWidth = printerWidth;
    }

    public boolean isManualSkip() {
        return manualSkip;
    }

    public void setManualSkip(boolean manualSkip) {
        this.manualSkip = manualSkip;
    }

    public String getWml() {
        return wml;
    }

    public void setWml(String wml) {
        this.wml = wml;
    }

    public String getWcl() {
        return wcl;
    }

    public void setWcl(String wcl) {
        this.wcl = wcl;
    }

    /**
     * Reads the field that getValues writes to the REMOVE_PERMIT column.
     */
    public boolean isPrintPermit() {
        return printPermit;
    }

    public void setPrintPermit(boolean printPermit) {
        this.printPermit = printPermit;
    }

    /**
     * Reads the field that getValues writes to the REMOVE_REG column.
     */
    public boolean isPrintReg() {
        return printReg;
    }

    public void setPrintReg(boolean printReg) {
        this.printReg = printReg;
    }

    /**
     * A second accessor pair for printsetting: getPrinter and setPrinter read and write the same
     * field, so either pair sees the other's changes, and getValues reads it through getPrinter.
     */
    public int getPrintsetting() {
        return printsetting;
    }

    public void setPrintsetting(int printsetting) {
        this.printsetting = printsetting;
    }

    public boolean isPrintTerms() {
        return printTerms;
    }

    public void setPrintTerms(boolean printTerms) {
        this.printTerms = printTerms;
    }

    public boolean isMultiDatabase() {
        return multiDatabase;
    }

    public void setMultiDatabase(boolean multiDatabase) {
        this.multiDatabase = multiDatabase;
    }

    public boolean isWalkaround() {
        return walkaround;
    }

    public void setWalkaround(boolean walkaround) {
        this.walkaround = walkaround;
    }

    public boolean isWalkaround_artic() {
        return walkaround_artic;
    }

    public void setWalkaround_artic(boolean walkaround_artic) {
        this.walkaround_artic = walkaround_artic;
    }

    public boolean isNo_weight() {
        return no_weight;
    }

    public void setNo_weight(boolean no_weight) {
        this.no_weight = no_weight;
    }

    public boolean isSet_paid() {
        return set_paid;
    }

    public void setSet_paid(boolean set_paid) {
        this.set_paid = set_paid;
    }

    public boolean isShow_fleet() {
        return show_fleet;
    }

    public void setShow_fleet(boolean show_fleet) {
        this.show_fleet = show_fleet;
    }

    public boolean isForce_breakdown() {
        return force_breakdown;
    }

    public void setForce_breakdown(boolean force_breakdown) {
        this.force_breakdown = force_breakdown;
    }

    public boolean isBreakdown_no_weight() {
        return breakdown_no_weight;
    }

    public void setBreakdown_no_weight(boolean breakdown_no_weight) {
        this.breakdown_no_weight = breakdown_no_weight;
    }

    public boolean isReverse_driver_vehicle() {
        return reverse_driver_vehicle;
    }

    public void setReverse_driver_vehicle(boolean reverse_driver_vehicle) {
        this.reverse_driver_vehicle = reverse_driver_vehicle;
    }

    public boolean isUnpaidCash() {
        return unpaidCash;
    }

    public void setUnpaidCash(boolean unpaidCash) {
        this.unpaidCash = unpaidCash;
    }

    public boolean isForceWeight() {
        return forceWeight;
    }

    public void setForceWeight(boolean forceWeight) {
        this.forceWeight = forceWeight;
    }

    /**
     * Returns null after the no-argument constructor, whereas INSERT_DEFAULTS starts the column as
     * empty text.
     */
    public String getUnpaidCashColor() {
        return unpaidCashColor;
    }

    public void setUnpaidCashColor(String unpaidCashColor) {
        this.unpaidCashColor = unpaidCashColor;
    }

    public boolean isOrientation() {
        return orientation;
    }

    public void setOrientation(boolean orientation) {
        this.orientation = orientation;
    }

    public boolean isManual_tare() {
        return manual_tare;
    }

    public void setManual_tare(boolean manual_tare) {
        this.manual_tare = manual_tare;
    }

    public boolean isManual_tos() {
        return manual_tos;
    }

    public void setManual_tos(boolean manual_tos) {
        this.manual_tos = manual_tos;
    }

    /**
     * Creates a content values object that can be used in a sql query
     */
    public ContentValues getValues() {



        // Puts all 38 columns, including TERMS and PRINTERMAC, which INSERT_DEFAULTS leaves out,
        // so an update with these values sets every column of the matched rows. Null strings are
        // put as null and are stored as NULL. A default-constructed object yields NONTIP false,
        // SORTBY NULL, PRINTERSETTING 0 and PRINTER_WIDTH 0, not the 1, 'START', 200 and 30 that
        // INSERT_DEFAULTS gives.
        ContentValues values = new ContentValues();
        values.put(KEY_TERMS, getTerms());
        values.put(KEY_ISTIP, getIsTip());
        values.put(KEY_COMP, getComp());
        // The wghtnontip field goes to the NONTIP column, whose name differs from the field's.
        values.put(KEY_NONTIP, getWghtNonTip());
        values.put(KEY_PRINTERMAC, getPrinterMac());
        values.put(KEY_EDITTEXT, getEditText());
        values.put(KEY_TIMEONSITE, getTos());
        values.put(KEY_PRINTSIG, getPrintSig());
        values.put(KEY_FORCECUSPRINT, getForceCName());
        values.put(KEY_SORTBY, getSortyBy());
        values.put(KEY_SITE, getSite());
        values.put(KEY_PRINTERSETTING, getPrinter());
        values.put(KEY_SIMPLE_LAYOUT, isSimpleLayout());
        values.put(KEY_SHOW_WEIGHTS, isShowWeights());
        values.put(KEY_DRIVER_PLANNING, isDriverPlanning());
        values.put(KEY_PRINTER_WIDTH, getPrinterWidth());
        values.put(KEY_MANUAL_SKIP, isManualSkip());
        values.put(KEY_WML, getWml());
        values.put(KEY_WCL, getWcl());
        // printPermit and printReg are written to the REMOVE_PERMIT and REMOVE_REG columns.
        values.put(KEY_REMOVE_PERMIT, isPrintPermit());
        values.put(KEY_REMOVE_REG, isPrintReg());
        values.put(KEY_PRINTTERMS, isPrintTerms());
        values.put(KEY_MULTIDATABASE, isMultiDatabase());
        values.put(KEY_WALKAROUND, isWalkaround());
        values.put(KEY_WALKAROUND_ARTIC, isWalkaround_artic());
        values.put(KEY_NO_WEIGHT, isNo_weight());
        values.put(KEY_SET_PAID, isSet_paid());
        values.put(KEY_SHOW_FLEET, isShow_fleet());
        values.put(KEY_FORCE_BREAKDOWN, isForce_breakdown());
        values.put(KEY_BREADOWN_NO_WEIGHT, isBreakdown_no_weight());
        values.put(KEY_REVERSE_DRIVER_VEHICLE, isReverse_driver_vehicle());
        values.put(KEY_UNPAID_CASH, isUnpaidCash());
        values.put(KEY_FORCE_WEIGHT, isForceWeight());
        values.put(KEY_UNPAID_CASH_COLOR, getUnpaidCashColor());
        values.put(KEY_FORCE_PHOTO, isForcePhoto());
        values.put(KEY_ORIENTATION, isOrientation());
        values.put(KEY_MANUAL_TARE, isManual_tare());
        values.put(KEY_MANUAL_TOS, isManual_tos());



        return values;
    }
}
