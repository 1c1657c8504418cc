/*
 * Defines the SQLite table WALKAROUND for walk-around check records and models one row of it: the
 * KEY_ constants name the 36 columns, CREATE_TABLE and DROP_TABLE are schema statements built from
 * those constants, and an instance holds one row's values in matching fields. A record is filled
 * through the 36-argument constructor or the setters. getValues then turns it into a ContentValues
 * keyed by the same constants, so the map's keys always match the columns that CREATE_TABLE
 * creates. Adding or renaming a column means changing the constant, the CREATE_TABLE placeholder
 * and argument, the field, the constructor, the accessors and getValues together.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class WalkAroundTable {

    public static final String TABLE_NAME = "WALKAROUND";

    /**
     * Each KEY_ constant serves both as a column name in CREATE_TABLE and as a ContentValues key
     * in getValues, so changing one string changes both the schema and every row written.
     * KEY_ELECTICS maps to the ELECTRICS column.
     */
    public static final String KEY_ID = "ID";
    public static final String KEY_VEHICLE_NO = "VEHICLE_NO";
    public static final String KEY_DRIVER_NAME = "DRIVER_NAME";
    public static final String KEY_ODOMETER = "ODOMETER";
    public static final String KEY_TRAILER_NO = "TRAILER_NO";
    public static final String KEY_LEAKS = "LEAKS";
    public static final String KEY_LIGHTS = "LIGHTS";
    public static final String KEY_BREAK_LINES = "BREAK_LINES";
    public static final String KEY_BATTERY = "BATTERY";
    public static final String KEY_REFLECTORS = "REFLECTORS";
    public static final String KEY_COUPLING = "COUPLING";
    public static final String KEY_TYRES = "TYRES";
    public static final String KEY_INDICATORS = "INDICATORS";
    public static final String KEY_ELECTICS = "ELECTRICS";
    public static final String KEY_SPRAY = "SPRAY";
    public static final String KEY_WIPERS = "WIPERS";
    public static final String KEY_BREAKS = "BREAKS";
    public static final String KEY_STEERING = "STEERING";
    public static final String KEY_WASHERS = "WASHERS";
    public static final String KEY_BODY = "BODY";
    public static final String KEY_LOAD = "LOAD";
    public static final String KEY_HORN = "HORN";
    public static final String KEY_REG_PLATE = "REG_PLATE";
    public static final String KEY_MIRRORS = "MIRRORS";
    public static final String KEY_ENGINE = "ENGINE";
    public static final String KEY_GLASS = "GLASS";
    public static final String KEY_WARNING = "WARNING";
    public static final String KEY_CCTV = "CCTV";
    public static final String KEY_MAN_WARNING = "MAN_WARNING";
    public static final String KEY_NOTES = "NOTES";
    public static final String KEY_DEFECTS = "DEFECTS";
    public static final String KEY_DSIG = "DSIG";
    public static final String KEY_DATE = "DATE";
    public static final String KEY_RECTIFIED = "RECTIFIED";
    public static final String KEY_RECSIG = "RECSIG";
    public static final String KEY_DAMAGE = "DAMAGE";


    /**
     * Built once, when the class initialises. String.format fills 37 %s placeholders (the table
     * name, then 36 columns) positionally from the arguments below, so the nth column line pairs
     * with the nth KEY_ argument after TABLE_NAME; the trailing comments only label that pairing.
     * Too few arguments throws MissingFormatArgumentException when the class loads, while an extra
     * argument is silently ignored. ID has no PRIMARY KEY or UNIQUE, so SQLite neither generates
     * nor checks its values.
     */
    public static final String CREATE_TABLE = String.format(
            "CREATE TABLE %s(" +
                    "%s INTEGER," +                     //ID
                    "%s TEXT," +                        //VEHICLE_NO
                    "%s TEXT," +                        //DRIVER_NAME
                    "%s TEXT," +                        //ODOMETER
                    "%s TEXT," +                        //TRAILER_NO
                    "%s INTEGER," +                     //LEAKS
                    "%s INTEGER," +                     //LIGHTS
                    "%s INTEGER," +                     //BREAK_LINES
                    "%s INTEGER," +                     //BATTERY
                    "%s INTEGER," +                     //REFLECTORS
                    "%s INTEGER," +                     //COUPLING
                    "%s INTEGER," +                     //TYRES
                    "%s INTEGER," +                     //INDICATORS
                    "%s INTEGER," +                     //ELECTRICS
                    "%s INTEGER," +                     //SPRAY
                    "%s INTEGER," +                     //WIPERS
                    "%s INTEGER," +                     //BREAKS
                    "%s INTEGER," +                     //STEERING
                    "%s INTEGER," +                     //WASHERS
                    "%s INTEGER," +                     //BODY
                    "%s INTEGER," +                     //LOAD
                    "%s INTEGER," +                     //HORN
                    "%s INTEGER," +                     //REG_PLATE
                    "%s INTEGER," +                     //MIRRORS
                    "%s INTEGER," +                     //ENGINE
                    "%s INTEGER," +                     //GLASS
                    "%s INTEGER," +                     //WARNING
                    "%s INTEGER," +                     //CCTV
                    "%s INTEGER," +                     //MAN_WARNING
                    "%s TEXT," +                        //NOTES
                    "%s BOOLEAN," +                     //DEFECTS
                    "%s BLOB," +                        //DSIG
                    "%s TEXT," +                        //DATE
                    "%s TEXT," +                        //RECTIFIED
                    "%s BLOB,"  +                       //RECSIG
                    "%s INTEGER)",                      //DAMAGE
            TABLE_NAME,
            KEY_ID,
            KEY_VEHICLE_NO,
            KEY_DRIVER_NAME,
            KEY_ODOMETER,
            KEY_TRAILER_NO,
            KEY_LEAKS,
            KEY_LIGHTS,
            KEY_BREAK_LINES,
            KEY_BATTERY,
            KEY_REFLECTORS,
            KEY_COUPLING,
            KEY_TYRES,
            KEY_INDICATORS,
            KEY_ELECTICS,
            KEY_SPRAY,
            KEY_WIPERS,
            KEY_BREAKS,
            KEY_STEERING,
            KEY_WASHERS,
            KEY_BODY,
            KEY_LOAD,
            KEY_HORN,
            KEY_REG_PLATE,
            KEY_MIRRORS,
            KEY_ENGINE,
            KEY_GLASS,
            KEY_WARNING,
            KEY_CCTV,
            KEY_MAN_WARNING,
            KEY_NOTES,
            KEY_DEFECTS,
            KEY_DSIG,
            KEY_DATE,
            KEY_RECTIFIED,
            KEY_RECSIG,
            KEY_DAMAGE  );

    /**
     * IF EXISTS lets this run on a database that lacks the table without raising an error. Running
     * it before CREATE_TABLE rebuilds WALKAROUND empty, discarding every stored row.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Fields are package-private, so other classes in this package can read or write them
     * directly, bypassing the accessors. The int fields leaks through glass, plus warning, cctv,
     * man_warning and damage, reach their INTEGER columns as whatever int was set, with no range
     * check here.
     */
    int id;
    String vehicle_no;
    String driver_name;
    String odometer;
    String trailer_no;
    int leaks;
    int lights;
    int break_lines;
    int battery;
    int reflectors;
    int coupling;
    int tyres;
    int indicators;
    int electrics;
    int spray;
    int wipers;
    int breaks;
    int steering;
    int washers;
    int body;
    int load;
    int horn;
    int reg_plate;
    int mirrors;
    int engine;
    int glass;
    String notes;
    int warning;
    int cctv;
    int man_warning;
    /**
     * The DEFECTS column is declared BOOLEAN, which SQLite stores with numeric affinity because it
     * has no boolean storage class; Android binds the Boolean from getValues as 1 or 0.
     */
    boolean defects;
    /**
     * dsig and recsig hold the raw bytes for the BLOB columns DSIG and RECSIG; a null array is
     * written as NULL by getValues.
     */
    byte[] dsig;
    String date;
    String rectified;
    byte[] recsig;
    int damage;

    /**
     * Leaves every field at its Java default, so getValues on a fresh instance writes 0 for the
     * int columns (ID included), false for DEFECTS and NULL for the String and byte[] columns.
     */
    public WalkAroundTable(){
    }

    /**
     * Parameters follow the column order of CREATE_TABLE, not the field declaration order:
     * warning, cctv and man_warning come before notes here. With 24 check values passed as
     * adjacent ints, swapping two of them in a call still compiles, so positional calls must be
     * checked against the column list.
     */
    public WalkAroundTable(int id, String vehicle_no, String driver_name, String odometer, String trailer_no, int leaks, int lights, int break_lines, int battery, int reflectors, int coupling, int tyres, int indicators, int electrics, int spray, int wipers, int breaks, int steering, int washers, int body, int load, int horn, int reg_plate, int mirrors, int engine, int glass, int warning, int cctv, int man_warning, String notes, boolean defects, byte[] dsig, String date, String rectified,byte[] recsig, int damage) {
        this.id = id;
        this.vehicle_no = vehicle_no;
        this.driver_name = driver_name;
        this.odometer = odometer;
        this.trailer_no = trailer_no;
        this.leaks = leaks;
        this.lights = lights;
        this.break_lines = break_lines;
        this.battery = battery;
        this.reflectors = reflectors;
        this.coupling = coupling;
        this.tyres = tyres;
        this.indicators = indicators;
        this.electrics = electrics;
        this.spray = spray;
        this.wipers = wipers;
        this.breaks = breaks;
        this.steering = steering;
        this.washers = washers;
        this.body = body;
        this.load = load;
        this.horn = horn;
        this.reg_plate = reg_plate;
        this.mirrors = mirrors;
        this.engine = engine;
        this.glass = glass;
        this.notes = notes;
        this.warning = warning;
        this.cctv = cctv;
        this.man_warning = man_warning;
        this.defects = defects;
        this.dsig = dsig;
        this.date = date;
        this.rectified = rectified;
        this.recsig = recsig;
        this.damage = damage;
    }

    public String getVehicle_no() {
        return vehicle_no;
    }

    public void setVehicle_no(String vehicle_no) {
        this.vehicle_no = vehicle_no;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getTrailer_no() {
        return trailer_no;
    }

    public void setTrailer_no(String trailer_no) {
        this.trailer_no = trailer_no;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Returns the array the field holds, not a copy, so changing its bytes changes this record;
     * the same holds for getRecsig.
     */
    public byte[] getDsig() {
        return dsig;
    }

    public void setDsig(byte[] dsig) {
        this.dsig = dsig;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRectified() {
        return rectified;
    }

    public void setRectified(String rectified) {
        this.rectified = rectified;
    }

    /**
     * id is only carried through: nothing here assigns it from the database, so a caller must set
     * it before getValues if ID should be anything other than 0.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The check accessors keep an is prefix but return the stored int unchanged, not a boolean;
     * getValues calls them by these names.
     */
    public int isLeaks() {
        return leaks;
    }

    public void setLeaks(int leaks) {
        this.leaks = leaks;
    }

    public int isLights() {
        return lights;
    }

    public void setLights(int lights) {
        this.lights = lights;
    }

    public int isBreak_lines() {
        return break_lines;
    }

    public void setBreak_lines(int break_lines) {
        this.break_lines = break_lines;
    }

    public int isBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int isReflectors() {
        return reflectors;
    }

    public void setReflectors(int reflectors) {
        this.reflectors = reflectors;
    }

    public int isCoupling() {
        return coupling;
    }

    public void setCoupling(int coupling) {
        this.coupling = coupling;
    }

    public int isTyres() {
        return tyres;
    }

    public void setTyres(int tyres) {
        this.tyres = tyres;
    }

    public int isIndicators() {
        return indicators;
    }

    public void setIndicators(int indicators) {
        this.indicators = indicators;
    }

    public int isElectrics() {
        return electrics;
    }

    public void setElectrics(int electrics) {
        this.electrics = electrics;
    }

    public int isSpray() {
        return spray;
    }

    public void setSpray(int spray) {
        this.spray = spray;
    }

    public int isWipers() {
        return wipers;
    }

    public void setWipers(int wipers) {
        this.wipers = wipers;
    }

    public int isBreaks() {
        return breaks;
    }

    public void setBreaks(int breaks) {
        this.breaks = breaks;
    }

    public int isSteering() {
        return steering;
    }

    public void setSteering(int steering) {
        this.steering = steering;
    }

    public int isWashers() {
        return washers;
    }

    public void setWashers(int washers) {
        this.washers = washers;
    }

    public int isBody() {
        return body;
    }

    public void setBody(int body) {
        this.body = body;
    }

    public int isLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public int isHorn() {
        return horn;
    }

    public void setHorn(int horn) {
        this.horn = horn;
    }

    public int isReg_plate() {
        return reg_plate;
    }

    public void setReg_plate(int reg_plate) {
        this.reg_plate = reg_plate;
    }

    public int isMirrors() {
        return mirrors;
    }

    public void setMirrors(int mirrors) {
        this.mirrors = mirrors;
    }

    public int isEngine() {
        return engine;
    }

    public void setEngine(int engine) {
        this.engine = engine;
    }

    public int isGlass() {
        return glass;
    }

    public void setGlass(int glass) {
        this.glass = glass;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public int getCctv() {
        return cctv;
    }

    public void setCctv(int cctv) {
        this.cctv = cctv;
    }

    public int getMan_warning() {
        return man_warning;
    }

    public void setMan_warning(int man_warning) {
        this.man_warning = man_warning;
    }

    public boolean isDefects() {
        return defects;
    }

    public void setDefects(boolean defects) {
        this.defects = defects;
    }

    public byte[] getRecsig() {
        return recsig;
    }

    public void setRecsig(byte[] recsig) {
        this.recsig = recsig;
    }

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    /**
     * Puts all 36 columns, each under its KEY_ constant, so a row written from this map sets every
     * column, ID included; used for an update, it overwrites every column, not just changed ones.
     * The ContentValues.put overloads box each int as Integer, defects as Boolean and the
     * signatures as byte[], and a null String or array becomes SQL NULL. Example: new
     * WalkAroundTable() with only setVehicle_no("V1") yields VEHICLE_NO "V1", ID 0, every check
     * column 0, DEFECTS false and NOTES, DSIG, DATE, RECTIFIED, RECSIG NULL.
     */
    public ContentValues getValues() {

        ContentValues values = new ContentValues();
        values.put(KEY_ID,getId());
        values.put(KEY_VEHICLE_NO,getVehicle_no());
        values.put(KEY_DRIVER_NAME,getDriver_name());
        values.put(KEY_ODOMETER,getOdometer());
        values.put(KEY_TRAILER_NO,getTrailer_no());
        values.put(KEY_LEAKS,isLeaks());
        values.put(KEY_LIGHTS,isLights());
        values.put(KEY_BREAK_LINES,isBreak_lines());
        values.put(KEY_BATTERY,isBattery());
        values.put(KEY_REFLECTORS,isReflectors());
        values.put(KEY_COUPLING,isCoupling());
        values.put(KEY_TYRES,isTyres());
        values.put(KEY_INDICATORS,isIndicators());
        values.put(KEY_ELECTICS,isElectrics());
        values.put(KEY_SPRAY,isSpray());
        values.put(KEY_WIPERS,isWipers());
        values.put(KEY_BREAKS,isBreaks());
        values.put(KEY_STEERING,isSteering());
        values.put(KEY_WASHERS,isWashers());
        values.put(KEY_BODY,isBody());
        values.put(KEY_LOAD,isLoad());
        values.put(KEY_HORN,isHorn());
        values.put(KEY_REG_PLATE,isReg_plate());
        values.put(KEY_MIRRORS,isMirrors());
        values.put(KEY_ENGINE,isEngine());
        values.put(KEY_GLASS,isGlass());
        values.put(KEY_WARNING,getWarning());
        values.put(KEY_CCTV,getCctv());
        values.put(KEY_MAN_WARNING,getMan_warning());
        values.put(KEY_NOTES,getNotes());
        values.put(KEY_DEFECTS,isDefects());
        values.put(KEY_DSIG,getDsig());
        values.put(KEY_DATE,getDate());
        values.put(KEY_RECTIFIED,getRectified());
        values.put(KEY_RECSIG,getRecsig());
        values.put(KEY_DAMAGE,getDamage());
        return values;
    }
}
