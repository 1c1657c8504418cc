/*
 * Describes the TEXTANYWHERE table. INSERT_DEFAULTS writes one default row to it: username,
 * password, two reference strings, message fields and a NEWTEXTANYWHERE flag, all stored as text
 * except the flag. The same defaults also exist in memory through getDefaults, and both draw on
 * the shared constants so they stay alike. getValues turns an instance into ContentValues for
 * writing back; the class never reads the database itself.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class TextAnywhereTable {

    // table information
    public static final String TABLE_NAME = "TEXTANYWHERE";

    /**
     * Column keys. CREATE_TABLE, INSERT_DEFAULTS and getValues each list these columns separately,
     * so adding or removing a column means editing all three.
     */
    public static final String KEY_USERNAME = "USERNAME";
    public static final String KEY_PASSWORD = "PASSWORD";
    public static final String KEY_BILLINGREFERENCE = "BILLINGREFERENCE";
    public static final String KEY_MESSAGEREFERENCE = "MESSAGEREFERENCE";
    public static final String KEY_ORIGINATOR = "ORIGINATOR";
    public static final String KEY_BODY = "BODY";
    public static final String KEY_VALIDILITY = "VALIDILITY";
    public static final String KEY_CHARACTERSET = "CHARACTERSET";
    public static final String KEY_REPLYMETHOD = "REPLYMETHOD";
    public static final String KEY_REPLYDATA = "REPLYDATA";
    public static final String KEY_STATUSNOTIFICATION = "STATUSNOTIFICATION";
    public static final String KEY_NEW_TEXTANYWHERE = "NEWTEXTANYWHERE";

    public static final String ORIGINATOR = "";
    /**
     * Default values spliced into INSERT_DEFAULTS and passed by getDefaults. REFERENCE fills both
     * the billing and the message reference. Because these values sit inside single quotes in the
     * SQL text, a value that contains a single quote would break the statement.
     */
    public static final String VALIDILITY = "72";
    public static final String CHARSET = "2";
    public static final String REFERENCE = "1";
    public static final String METHOD = "1";

    /**
     * Fields mirror the columns. Every value except the flag is a String, so VALIDILITY and
     * CHARACTERSET hold text such as "72" and "2", not numbers.
     */
    String username;
    String password;
    String billingreference;
    String messagereference;
    String originator;
    String body;
    String validility;
    String characterset;
    String replymethod;
    String replydata;
    String statusnotification;
    boolean new_textanwhere;

    //drop table string
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // create table string
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    KEY_NEW_TEXTANYWHERE + " BOOLEAN," +
                    KEY_USERNAME + " TEXT," +
                    KEY_PASSWORD + " TEXT," +
                    KEY_BILLINGREFERENCE + " TEXT," +
                    KEY_MESSAGEREFERENCE + " TEXT," +
                    KEY_ORIGINATOR + " TEXT," +
                    KEY_BODY + " TEXT," +
                    KEY_VALIDILITY + " TEXT," +
                    KEY_CHARACTERSET + " TEXT," +
                    KEY_REPLYMETHOD + " TEXT," +
                    KEY_REPLYDATA + " TEXT," +
                    KEY_STATUSNOTIFICATION + " TEXT" +
                    ")";

    /**
     * Writes one row and names its columns explicitly. That is why the flag can be listed last
     * here although CREATE_TABLE puts it first. The VALUES come out as ('', '', '1', '1', '', '',
     * '72', '2', '1', '', '', 0), with 0 for false. The table has no key, so running this again
     * adds another identical row instead of replacing the first.
     */
    public static final String INSERT_DEFAULTS =
            "INSERT INTO " + TABLE_NAME + "(" +
                    KEY_USERNAME + "," +
                    KEY_PASSWORD + "," +
                    KEY_BILLINGREFERENCE + "," +
                    KEY_MESSAGEREFERENCE + "," +
                    KEY_ORIGINATOR + "," +
                    KEY_BODY + "," +
                    KEY_VALIDILITY + "," +
                    KEY_CHARACTERSET + "," +
                    KEY_REPLYMETHOD + "," +
                    KEY_REPLYDATA + "," +
                    KEY_STATUSNOTIFICATION + "," +
                    KEY_NEW_TEXTANYWHERE +
                    " )" +
                    " VALUES " +
                    "('', '', '" + REFERENCE + "', '" + REFERENCE + "', '', '', '" + VALIDILITY + "', '" + CHARSET + "', '" + METHOD + "', '', '', 0)";


    /**
     * Leaves every string null and the flag false, unlike getDefaults. So getValues on this object
     * writes NULLs where the defaults would write text.
     */
    public TextAnywhereTable() {}

    /**
     * Parameters follow the INSERT_DEFAULTS column order, with the flag last. Eleven of them are
     * Strings in a row, so the compiler will not catch two swapped arguments.
     */
    public TextAnywhereTable(String username, String password, String billingreference,
                             String messagereference, String originator, String body, String validility,
                             String characterset, String replymethod, String replydata,
                             String statusnotification, boolean new_textanwhere) {
        this.username = username;
        this.password = password;
        this.billingreference = billingreference;
        this.messagereference = messagereference;
        this.originator = originator;
        this.body = body;
        this.validility = validility;
        this.characterset = characterset;
        this.replymethod = replymethod;
        this.replydata = replydata;
        this.statusnotification = statusnotification;
        this.new_textanwhere = new_textanwhere;
    }

    /**
     * Builds in memory the same values that INSERT_DEFAULTS writes, with false standing for its 0.
     * This gives the defaults without a database read.
     */
    public static TextAnywhereTable getDefaults() {
        return new TextAnywhereTable("", "", REFERENCE, REFERENCE, "", "", VALIDILITY, CHARSET, METHOD, "", "", false);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBillingreference() {
        return billingreference;
    }

    public void setBillingreference(String billingreference) {
        this.billingreference = billingreference;
    }

    public String getMessagereference() {
        return messagereference;
    }

    public void setMessagereference(String messagereference) {
        this.messagereference = messagereference;
    }

    public String getOriginator() {
        return originator;
    }

    public void setOriginator(String originator) {
        this.originator = originator;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getValidility() {
        return validility;
    }

    public void setValidility(String validility) {
        this.validility = validility;
    }

    public String getCharacterset() {
        return characterset;
    }

    public void setCharacterset(String characterset) {
        this.characterset = characterset;
    }

    public String getReplymethod() {
        return replymethod;
    }

    public void setReplymethod(String replymethod) {
        this.replymethod = replymethod;
    }

    public String getReplydata() {
        return replydata;
    }

    public void setReplydata(String replydata) {
        this.replydata = replydata;
    }

    public String getStatusnotification() {
        return statusnotification;
    }

    public void setStatusnotification(String statusnotification) {
        this.statusnotification = statusnotification;
    }

    public boolean isNew_textanwhere() {
        return new_textanwhere;
    }

    public void setNew_textanwhere(boolean new_textanwhere) {
        this.new_textanwhere = new_textanwhere;
    }

    /**
     * Writes all twelve columns. The flag goes in as a Boolean, which Android binds as 1 or 0, so
     * it lines up with the 0 that INSERT_DEFAULTS stores in the BOOLEAN column. String fields left
     * null become SQL NULL.
     */
    public ContentValues getValues(){
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_USERNAME, getUsername());
        contentValues.put(KEY_PASSWORD, getPassword());
        contentValues.put(KEY_BILLINGREFERENCE, getBillingreference());
        contentValues.put(KEY_MESSAGEREFERENCE, getMessagereference());
        contentValues.put(KEY_ORIGINATOR, getOriginator());
        contentValues.put(KEY_BODY, getBody());
        contentValues.put(KEY_VALIDILITY, getValidility());
        contentValues.put(KEY_CHARACTERSET, getCharacterset());
        contentValues.put(KEY_REPLYMETHOD, getReplymethod());
        contentValues.put(KEY_REPLYDATA, getReplydata());
        contentValues.put(KEY_STATUSNOTIFICATION, getStatusnotification());
        contentValues.put(KEY_NEW_TEXTANYWHERE, isNew_textanwhere());

        return contentValues;
    }
}
