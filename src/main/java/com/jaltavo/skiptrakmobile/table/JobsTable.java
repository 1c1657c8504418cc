/*
 * Maps one row of the SQLite table JOB to a Java object and turns it back into values that can be
 * written. The KEY_ constants and the CREATE_TABLE and DROP_TABLE statements define the schema.
 * Each instance holds one row in its fields, filled through the positional constructor or the
 * setters. getValues reads every field through its getter and returns a ContentValues keyed by the
 * same constants, ready for an insert or update. The constants, the column list in CREATE_TABLE,
 * the constructor parameters and getValues all follow the same column order, so adding a column
 * means touching each of them.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

/**
 * Each instance is an in-memory copy of one JOB row, with one field per column; it holds no
 * database handle and never reads or writes the database itself. The class has no method that
 * reads a Cursor, so an instance is filled through the constructor or the setters, and its
 * contents leave through getValues.
 */
public class JobsTable {
    /**
     * Table name spliced into both CREATE_TABLE and DROP_TABLE when the class loads, so the two
     * statements always name the same table.
     */
    public static final String TABLE_NAME = "JOB";
    /**
     * The trailing comment on each key gives the SQL type the column is declared with in
     * CREATE_TABLE and its zero-based position in that column list: ID is 0 and RECADD5 is 119, so
     * there are 120 columns in all. ID is declared as plain INTEGER without PRIMARY KEY, so SQLite
     * does not make it an alias of the rowid, does not assign it and accepts duplicate values.
     */
    public static final String KEY_ID = "ID"; //INTEGER, 0
    public static final String KEY_TYPE = "TYPE"; //INTEGER, 1
    /**
     * START and FINISH are TEXT because SQLite has no date or time type. Whatever string the
     * setter received is stored as it is, and sorting or comparing these columns in SQL works on
     * the text, not on time.
     */
    public static final String KEY_START = "START"; //TEXT, 2
    public static final String KEY_FINISH = "FINISH"; //TEXT, 3
    public static final String KEY_RESOURCEID = "RESOURCEID"; //INTEGER, 4
    public static final String KEY_ACTUALSTART = "ACTUALSTART"; //TEXT, 5
    public static final String KEY_ACTUALFINISH = "ACTUALFINISH"; //TEXT, 6
    public static final String KEY_LOG_DATE = "LOG_DATE"; //TEXT, 7
    public static final String KEY_SURNAME = "SURNAME"; //TEXT, 8
    public static final String KEY_ADDRESS_1 = "ADDRESS_1"; //TEXT, 9
    public static final String KEY_ADDRESS_2 = "ADDRESS_2"; //TEXT, 10
    public static final String KEY_ADDRESS_3 = "ADDRESS_3"; //TEXT, 11
    public static final String KEY_ADDRESS_4 = "ADDRESS_4"; //TEXT, 12
    public static final String KEY_ADDRESS_5 = "ADDRESS_5"; //TEXT, 13
    public static final String KEY_POSTCODE = "POSTCODE"; //TEXT, 14
    public static final String KEY_PHONE = "PHONE"; //TEXT, 15
    public static final String KEY_MOBILE = "MOBILE"; //TEXT, 16
    /**
     * REAL columns hold the double fields. A field that was never set stays 0.0, and getValues
     * writes that 0.0 rather than NULL, so in the table an unset price looks the same as a real
     * zero.
     */
    public static final String KEY_PRICE = "PRICE"; //REAL, 17
    public static final String KEY_PRICE_NOTE = "PRICE_NOTE"; //TEXT, 18
    public static final String KEY_DIRECTION = "DIRECTION"; //TEXT, 19
    public static final String KEY_SKIP_TYPE = "SKIP_TYPE"; //TEXT, 20
    public static final String KEY_GEN_NOTE = "GEN_NOTE"; //TEXT, 21
    public static final String KEY_SKIP_NO = "SKIP_NO"; //TEXT, 22
    public static final String KEY_EMAIL = "EMAIL"; //TEXT, 23
    public static final String KEY_COMPLETE = "COMPLETE"; //TEXT, 24
    public static final String KEY_AM_PAID = "AM_PAID"; //REAL, 25
    public static final String KEY_PAY_METH = "PAY_METH"; //TEXT, 26
    public static final String KEY_ACCOUNT = "ACCOUNT"; //TEXT, 27
    public static final String KEY_DRIVER = "DRIVER"; //TEXT, 28
    public static final String KEY_S_ADDRESS_1 = "S_ADDRESS_1"; //TEXT, 29
    public static final String KEY_S_ADDRESS_2 = "S_ADDRESS_2"; //TEXT, 30
    public static final String KEY_S_ADDRESS_3 = "S_ADDRESS_3"; //TEXT, 31
    public static final String KEY_S_ADDRESS_4 = "S_ADDRESS_4"; //TEXT, 32
    public static final String KEY_S_ADDRESS_5 = "S_ADDRESS_5"; //TEXT, 33
    public static final String KEY_S_POSTCODE = "S_POSTCODE"; //TEXT, 34
    public static final String KEY_S_PHONE = "S_PHONE"; //TEXT, 35
    public static final String KEY_S_MOBILE = "S_MOBILE"; //TEXT, 36
    public static final String KEY_S_CONTACT = "S_CONTACT"; //TEXT, 37
    public static final String KEY_S_EMAIL = "S_EMAIL"; //TEXT, 38
    public static final String KEY_PERMITYN = "PERMITYN"; //TEXT, 39
    public static final String KEY_PERMSTART = "PERMSTART"; //TEXT, 40
    public static final String KEY_PERMREF = "PERMREF"; //TEXT, 41
    /**
     * INTEGER columns are backed by int fields, which likewise default to 0 and are always
     * written, never as NULL.
     */
    public static final String KEY_QTYSKIPS = "QTYSKIPS"; //INTEGER, 42
    public static final String KEY_PERMNOTES = "PERMNOTES"; //TEXT, 43
    public static final String KEY_TOTALPRICE = "TOTALPRICE"; //REAL, 44
    public static final String KEY_PERMSTATUS = "PERMSTATUS"; //TEXT, 45
    public static final String KEY_TAXCODE = "TAXCODE"; //TEXT, 46
    public static final String KEY_TAXRATE = "TAXRATE"; //REAL, 47
    public static final String KEY_ADDITEMS = "ADDITEMS"; //TEXT, 48
    public static final String KEY_VAT = "VAT"; //REAL, 49
    public static final String KEY_GROSS = "GROSS"; //REAL, 50
    public static final String KEY_CUSTORDER = "CUSTORDER"; //TEXT, 51
    public static final String KEY_EWCCODE = "EWCCODE"; //TEXT, 52
    public static final String KEY_EWCDESC = "EWCDESC"; //TEXT, 53
    public static final String KEY_LOGGEDDATE = "LOGGEDDATE"; //TEXT, 54
    public static final String KEY_USERID = "USERID"; //TEXT, 55
    public static final String KEY_WAITLOAD = "WAITLOAD"; //TEXT, 56
    public static final String KEY_SKIPTOTAL = "SKIPTOTAL"; //REAL, 57
    public static final String KEY_PERMITVAT = "PERMITVAT"; //REAL, 58
    public static final String KEY_SKIPVAT = "SKIPVAT"; //REAL, 59
    public static final String KEY_ITEMSVAT = "ITEMSVAT"; //REAL, 60
    public static final String KEY_MANTICKET = "MANTICKET"; //TEXT, 61
    public static final String KEY_CUSTSITE = "CUSTSITE"; //INTEGER, 62
    public static final String KEY_WGHT = "WGHT"; //REAL, 63
    public static final String KEY_WGHTPRICE = "WGHTPRICE"; //REAL, 64
    public static final String KEY_WGHTTOTPRICE = "WGHTTOTPRICE"; //REAL, 65
    public static final String KEY_WGHTVAT = "WGHTVAT"; //REAL, 66
    public static final String KEY_SITE_NAME = "SITE_NAME"; //TEXT, 67
    public static final String KEY_MINWGHT = "MINWGHT"; //REAL, 68
    public static final String KEY_WGTUPTO = "WGTUPTO"; //REAL, 69
    public static final String KEY_VEHICLE = "VEHICLE";//TEXT, 70
    public static final String KEY_ACCOUNTTYPE = "ACCOUNTTYPE"; //TEXT, 71
    public static final String KEY_ITEMCOUNT = "ITEMCOUNT"; //INTEGER, 72
    public static final String KEY_SKIPCAT = "SKIPCAT"; //TEXT, 73
    public static final String KEY_WEIGHTICKET = "WEIGHTICKET"; //TEXT, 74
    public static final String KEY_WGHTCOST = "WGHTCOST"; //REAL, 75
    public static final String KEY_DEPOT = "DEPOT"; //TEXT, 76
    public static final String KEY_SITEADD = "SITEADD"; //TEXT, 77
    public static final String KEY_WASTEDETAIL = "WASTEDETAIL"; //TEXT, 78
    public static final String KEY_TIMESLOT = "TIMESLOT"; //TEXT, 79
    public static final String KEY_PDA_STATUS = "PDA_STATUS"; //TEXT, 80
    public static final String KEY_PDA_IMEI = "PDA_IMEI"; //TEXT, 81
    public static final String KEY_PDA_NOTE = "PDA_NOTE"; //TEXT, 82
    public static final String KEY_PDA_DNAME = "PDA_DNAME"; //TEXT, 83
    public static final String KEY_PDA_CNAME = "PDA_CNAME"; //TEXT, 84
    public static final String KEY_PDA_TOS = "PDA_TOS"; //REAL, 85
    public static final String KEY_SICCODE = "SICCODE"; //TEXT, 86
    public static final String KEY_SICDESC = "SICDESC"; //TEXT, 87
    /**
     * SQLite has no boolean storage class. A column declared BOOLEAN gets numeric affinity, and
     * the Boolean that getValues puts here is stored as the integer 1 or 0.
     */
    public static final String KEY_PDA_WHR = "PDA_WHR"; //BOOLEAN, 88
    public static final String KEY_JOB_DATE = "JOB_DATE"; //TEXT, 89
    /**
     * CSIG and DSIG are BLOB columns fed from byte arrays. A null array is stored as SQL NULL, and
     * any other array is stored byte for byte, with no length limit set by this class.
     */
    public static final String KEY_CSIG = "CSIG"; //BLOB, 90
    public static final String KEY_DSIG = "DSIG"; //BLOB, 91
    public static final String KEY_DEL_COL = "DEL_COL"; //TEXT, 92
    public static final String KEY_VEH_TARE = "VEH_TARE"; //REAL, 93
    public static final String KEY_CSIG_NAME = "CSIG_NAME"; //TEXT, 94
    public static final String KEY_ACTUALSKIP = "ACTUALSKIP"; //TEXT, 95
    public static final String KEY_STARE = "STARE"; //INTEGER, 96
    /**
     * SIGNTIME is declared INTEGER, while the signtime field is a String. With integer affinity,
     * SQLite stores a string that reads as a whole number as an integer and keeps any other string
     * as text, so this column can hold both kinds.
     */
    public static final String KEY_SIGNTIME = "SIGNTIME"; //INTEGER, 97
    public static final String KEY_PAIDYN = "PAIDYN"; //TEXT, 98
    public static final String KEY_PRODCODE = "PRODCODE"; //TEXT, 99
    public static final String KEY_RECYCLENAME = "RECYCLENAME"; //TEXT, 100
    public static final String KEY_LOADINGSTART = "LOADINGSTART"; //TEXT, 101
    public static final String KEY_LOADINGFIN = "LOADINGFIN"; //TEXT, 102
    /**
     * LOADINGTIME is declared TEXT, while the loadingtime field is an int. TEXT affinity turns the
     * number into its text form when it is stored, so 45 is saved as the string 45, and SQL
     * comparisons on this column are textual.
     */
    public static final String KEY_LOADINGTIME = "LOADINGTIME"; // TEXT, 103
    public static final String KEY_SKIP_NO_EXCH = "SKIP_NO_EXCH"; //TEXT, 104
    public static final String KEY_TIPPRODCODE = "TIPPRODCODE"; //TEXT, 105
    public static final String KEY_RECADD1 = "RECADD1"; //TEXT, 106
    public static final String KEY_RECPCODE = "RECPCODE"; //TEXT, 107
    /**
     * CHANGES is the only column whose value getValues passes through String.valueOf, which
     * changes how a null field is stored; see the note in getValues.
     */
    public static final String KEY_CHANGES = "CHANGES"; //TEXT, 108
    public static final String KEY_OLDSKIP = "OLDSKIP"; // TEXT, 109
    public static final String KEY_ORIGINALJOB = "ORIGINALJOB"; //TEXT, 110
    public static final String KEY_COMPDT = "COMPDT"; // TEXT, 111
    /**
     * JOB_CHANGE and WEIGHTNOTNULL are BOOLEAN columns like PDA_WHR, so they are stored as 1 or 0.
     */
    public static final String KEY_JOB_CHANGE = "JOB_CHANGE"; //boolean, 112
    public static final String KEY_MANTARE = "MANTARE"; // REAL, 113 manual tare
    public static final String KEY_WEIGHTNOTNULL = "WEIGHTNOTNULL"; //boolean, 114
    public static final String KEY_S_PREMCODE = "S_PREMCODE"; //TEXT, 115
    public static final String KEY_RECADD2 = "RECADD2"; //TEXT, 116
    public static final String KEY_RECADD3 = "RECADD3"; //TEXT, 117
    public static final String KEY_RECADD4 = "RECADD4"; //TEXT, 118
    /**
     * RECADD5 closes the list at position 119. A column added after it takes position 120 and
     * needs a constant here, an entry in CREATE_TABLE, a field, a constructor parameter, accessors
     * and a put in getValues.
     */
    public static final String KEY_RECADD5 = "RECADD5"; //TEXT, 119

    /**
     * Builds the CREATE TABLE statement by joining each constant with its SQL type, in the same
     * order as the position numbers above; every entry ends with a comma except RECADD5, which
     * closes the parenthesis. No column has NOT NULL, DEFAULT, UNIQUE or a key constraint, so any
     * row is accepted, including a duplicate. The statement has no IF NOT EXISTS, so running it
     * when a JOB table already exists fails with an SQL error.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            KEY_ID + " INTEGER," +
            KEY_TYPE + " INTEGER," +
            KEY_START  + " TEXT," +
            KEY_FINISH  + " TEXT," +
            KEY_RESOURCEID  + " INTEGER," +
            KEY_ACTUALSTART  + " TEXT," +
            KEY_ACTUALFINISH  + " TEXT," +
            KEY_LOG_DATE  + " TEXT," +
            KEY_SURNAME  + " TEXT," +
            KEY_ADDRESS_1  + " TEXT," +
            KEY_ADDRESS_2  + " TEXT," +
            KEY_ADDRESS_3 + " TEXT," +
            KEY_ADDRESS_4  + " TEXT," +
            KEY_ADDRESS_5 + " TEXT," +
            KEY_POSTCODE + " TEXT," +
            KEY_PHONE  + " TEXT," +
            KEY_MOBILE  + " TEXT," +
            KEY_PRICE  + " REAL," +
            KEY_PRICE_NOTE  + " TEXT," +
            KEY_DIRECTION  + " TEXT," +
            KEY_SKIP_TYPE  + " TEXT," +
            KEY_GEN_NOTE  + " TEXT," +
            KEY_SKIP_NO  + " TEXT," +
            KEY_EMAIL  + " TEXT," +
            KEY_COMPLETE  + " TEXT," +
            KEY_AM_PAID  + " REAL," +
            KEY_PAY_METH  + " TEXT," +
            KEY_ACCOUNT  + " TEXT," +
            KEY_DRIVER  + " TEXT," +
            KEY_S_ADDRESS_1  + " TEXT," +
            KEY_S_ADDRESS_2  + " TEXT," +
            KEY_S_ADDRESS_3  + " TEXT," +
            KEY_S_ADDRESS_4 + " TEXT," +
            KEY_S_ADDRESS_5  + " TEXT," +
            KEY_S_POSTCODE + " TEXT," +
            KEY_S_PHONE  + " TEXT," +
            KEY_S_MOBILE + " TEXT," +
            KEY_S_CONTACT  + " TEXT," +
            KEY_S_EMAIL  + " TEXT," +
            KEY_PERMITYN  + " TEXT," +
            KEY_PERMSTART  + " TEXT," +
            KEY_PERMREF  + " TEXT," +
            KEY_QTYSKIPS  + " INTEGER," +
            KEY_PERMNOTES  + " TEXT," +
            KEY_TOTALPRICE + " REAL," +
            KEY_PERMSTATUS  + " TEXT," +
            KEY_TAXCODE  + " TEXT," +
            KEY_TAXRATE  + " REAL," +
            KEY_ADDITEMS  + " TEXT," +
            KEY_VAT  + " REAL," +
            KEY_GROSS  + " REAL," +
            KEY_CUSTORDER  + " TEXT," +
            KEY_EWCCODE  + " TEXT," +
            KEY_EWCDESC  + " TEXT," +
            KEY_LOGGEDDATE  + " TEXT," +
            KEY_USERID  + " TEXT," +
            KEY_WAITLOAD  + " TEXT," +
            KEY_SKIPTOTAL  + " REAL," +
            KEY_PERMITVAT  + " REAL," +
            KEY_SKIPVAT  + " REAL," +
            KEY_ITEMSVAT  + " REAL," +
            KEY_MANTICKET  + " TEXT," +
            KEY_CUSTSITE  + " INTEGER," +
            KEY_WGHT  + " REAL," +
            KEY_WGHTPRICE  + " REAL," +
            KEY_WGHTTOTPRICE  + " REAL," +
            KEY_WGHTVAT  + " REAL," +
            KEY_SITE_NAME + " TEXT," +
            KEY_MINWGHT  + " REAL," +
            KEY_WGTUPTO  + " REAL," +
            KEY_VEHICLE + " TEXT," +
            KEY_ACCOUNTTYPE  + " TEXT," +
            KEY_ITEMCOUNT  + " INTEGER," +
            KEY_SKIPCAT  + " TEXT," +
            KEY_WEIGHTICKET  + " TEXT," +
            KEY_WGHTCOST  + " REAL," +
            KEY_DEPOT  + " TEXT," +
            KEY_SITEADD  + " TEXT," +
            KEY_WASTEDETAIL  + " TEXT," +
            KEY_TIMESLOT  + " TEXT," +
            KEY_PDA_STATUS  + " TEXT," +
            KEY_PDA_IMEI  + " TEXT," +
            KEY_PDA_NOTE  + " TEXT," +
            KEY_PDA_DNAME  + " TEXT," +
            KEY_PDA_CNAME  + " TEXT," +
            KEY_PDA_TOS  + " REAL," +
            KEY_SICCODE  + " TEXT," +
            KEY_SICDESC  + " TEXT," +
            KEY_PDA_WHR  + " BOOLEAN," +
            KEY_JOB_DATE  + " TEXT," +
            KEY_CSIG  + " BLOB," +
            KEY_DSIG  + " BLOB," +
            KEY_DEL_COL  + " TEXT," +
            KEY_VEH_TARE  + " REAL," +
            KEY_CSIG_NAME  + " TEXT," +
            KEY_ACTUALSKIP  + " TEXT," +
            KEY_STARE  + " INTEGER," +
            KEY_SIGNTIME  + " INTEGER," +
            KEY_PAIDYN  + " TEXT," +
            KEY_PRODCODE  + " TEXT," +
            KEY_RECYCLENAME  + " TEXT," +
            KEY_LOADINGSTART  + " TEXT," +
            KEY_LOADINGFIN  + " TEXT," +
            KEY_LOADINGTIME  + " TEXT," +
            KEY_SKIP_NO_EXCH  + " TEXT," +
            KEY_TIPPRODCODE  + " TEXT," +
            KEY_RECADD1  + " TEXT," +
            KEY_RECPCODE + " TEXT," +
            KEY_CHANGES + " TEXT," +
            KEY_OLDSKIP + " TEXT," +
            KEY_ORIGINALJOB + " TEXT," +
            KEY_COMPDT + " TEXT," +
            KEY_JOB_CHANGE + " BOOLEAN," +
            KEY_MANTARE + " REAL," +
            KEY_WEIGHTNOTNULL + " BOOLEAN," +
            KEY_S_PREMCODE + " TEXT," +
            KEY_RECADD2 + " TEXT," +
            KEY_RECADD3 + " TEXT," +
            KEY_RECADD4 + " TEXT," +
            KEY_RECADD5 + " TEXT)";

    /**
     * IF EXISTS makes this statement succeed even when no JOB table is present, so it can run
     * ahead of CREATE_TABLE on a new or an existing database. Dropping the table discards every
     * stored job row.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * tipprodcode is declared ahead of the other fields, but its column is position 105, and the
     * constructor and getValues handle it at that position; the order in which fields are declared
     * carries no meaning.
     */
    String tipprodcode;
    /**
     * Fields have package access, so other classes in this package can read or assign them
     * directly and skip the accessors. getValues only reads through the getters, which return the
     * fields unchanged.
     */
    int id;
    int type;
    String start;
    String finish;
    int resourceid;
    String actualstart;
    String actualfinish;
    String log_date;
    String surname;
    String address_1;
    String address_2;
    String address_3;
    String address_4;
    String address_5;
    String postcode;
    String phone;
    String mobile;
    /**
     * Money amounts such as price, am_paid, vat and gross are binary doubles, so a value like 0.1
     * is held approximately, and sums of them can differ from decimal arithmetic in the last
     * places.
     */
    double price;
    String price_note;
    String direction;
    String skip_type;
    String gen_note;
    String skip_no;
    String email;
    String complete;
    double am_paid;
    String pay_meth;
    String account;
    String driver;
    String s_address_1;
    String s_address_2;
    String s_address_3;
    String s_address_4;
    String s_address_5;
    String s_postcode;
    String s_phone;
    String s_mobile;
    String s_contact;
    String s_email;
    String permityn;
    String permstart;
    String permref;
    int qtyskips;
    String permnotes;
    double totalprice;
    String permstatus;
    String taxcode;
    double taxrate;
    String additems;
    double vat;
    double gross;
    String custorder;
    String ewccode;
    String ewcdesc;
    String loggeddate;
    String userid;
    String waitload;
    double skiptotal;
    double permitvat;
    double skipvat;
    double itemsvat;
    String manticket;
    int custsite;
    double wght;
    double wghtprice;
    double wghttotprice;
    double wghtvat;
    String site_name;
    double minwght;
    double wgtupto;
    String vehicle;
    String accounttype;
    int itemcount;
    String skipcat;
    String weighticket;
    double wghtcost;
    String depot;
    String siteadd;
    String wastedetail;
    String timeslot;
    String pda_status;
    String pda_imei;
    String pda_note;
    String pda_dname;
    String pda_cname;
    double pda_tos;
    String siccode;
    String sicdesc;
    boolean pda_whr;
    String job_date;
    /**
     * Signature arrays are held by reference: the constructor and setters keep the caller's array,
     * and the getters return that same array, so a change made to it elsewhere also changes this
     * row.
     */
    byte[] csig;
    byte[] dsig;
    String del_col;
    double veh_tare;
    String csig_name;
    String actualskip;
    int stare;
    String signtime;
    String paidyn;
    String prodcode;
    String recyclename;
    String loadingstart;
    String loadingfin;
    int loadingtime;
    String skip_no_exch;
    String recadd1;
    String recpcode;
    String changes;
    String oldSkip;
    String originalJob;
    String compdt;
    /**
     * Booleans default to false, which getValues writes as 0, so an untouched flag cannot be told
     * apart from one that was explicitly cleared.
     */
    boolean job_change;
    double manTare;
    boolean weightnotnull;
    String s_premcode;
    String recadd2;
    String recadd3;
    String recadd4;
    String recadd5;

    /**
     * Leaves every field at its Java default: numbers 0 or 0.0, flags false, strings and arrays
     * null. getValues on such an instance yields 0 in numeric and BOOLEAN columns, NULL in TEXT
     * and BLOB columns, and the text null in CHANGES.
     */
    public JobsTable() {}

    /**
     * Takes one argument per column, in exactly the column order of CREATE_TABLE, from ID at
     * position 0 to RECADD5 at 119. Long runs of arguments share the type String or double, so
     * passing two of them in swapped order still compiles and silently stores each value in the
     * other's column; callers must match the order by position.
     */
    public JobsTable(int ID, int TYPE, String START, String FINISH, int RESOURCEID, String ACTUALSTART,
                     String ACTUALFINISH, String LOG_DATE, String SURNAME, String ADDRESS_1, String ADDRESS_2,
                     String ADDRESS_3, String ADDRESS_4, String ADDRESS_5, String POSTCODE, String PHONE, String MOBILE,
                     double PRICE, String PRICE_NOTE, String DIRECTION, String SKIP_TYPE, String GEN_NOTE, String SKIP_NO,
                     String EMAIL, String COMPLETE, double AM_PAID, String PAY_METH, String ACCOUNT, String DRIVER,
                     String S_ADDRESS_1, String S_ADDRESS_2, String S_ADDRESS_3, String S_ADDRESS_4, String S_ADDRESS_5,
                     String S_POSTCODE, String S_PHONE, String S_MOBILE, String S_CONTACT, String S_EMAIL, String PERMITYN,
                     String PERMSTART, String PERMREF, int QTYSKIPS, String PERMNOTES, double TOTALPRICE,
                     String PERMSTATUS, String TAXCODE, double TAXRATE, String ADDITEMS, double VAT, double GROSS,
                     String CUSTORDER, String EWCCODE, String EWCDESC, String LOGGEDDATE, String USERID, String WAITLOAD,
                     double SKIPTOTAL, double PERMITVAT, double SKIPVAT, double ITEMSVAT, String MANTICKET, int CUSTSITE,
                     double WGHT, double WGHTPRICE, double WGHTTOTPRICE, double WGHTVAT, String SITE_NAME, double MINWGHT,
                     double WGTUPTO, String VEHICLE, String ACCOUNTTYPE, int ITEMCOUNT, String SKIPCAT, String WEIGHTICKET,
                     double WGHTCOST, String DEPOT, String SITEADD, String WASTEDETAIL, String TIMESLOT, String PDA_STATUS,
                     String PDA_IMEI, String PDA_NOTE, String PDA_DNAME, String PDA_CNAME, double PDA_TOS, String SICCODE,
                     String SICDESC, boolean PDA_WHR, String JOB_DATE, byte[] CSIG, byte[] DSIG, String DEL_COL,
                     double VEH_TARE, String CSIG_NAME, String ACTUALSKIP, int STARE, String SIGNTIME, String PAIDYN,
                     String PRODCODE, String RECYCLENAME, String LOADINGSTART, String LOADINGFIN, int LOADINGTIME, String SKIP_NO_EXCH,
                     String TIPPRODCODE, String RECADD1, String RECPCODE, String CHANGES, String OLDSKIP, String ORIGINALJOB,
                     String COMPDT, boolean JOB_CHANGE, double MANTARE, boolean WEIGHTNOTNULL, String S_PREMCODE, String RECADD2,
                     String RECADD3, String RECADD4, String RECADD5){
        // Assignments follow the parameter order one to one. None is checked or converted, so
        // nulls, negative numbers and empty strings pass straight into the fields.
        this.id = ID;
        this.type = TYPE;
        this.start = START;
        this.finish = FINISH;
        this.resourceid = RESOURCEID;
        this.actualstart = ACTUALSTART;
        this.actualfinish = ACTUALFINISH;
        this.log_date = LOG_DATE;
        this.surname = SURNAME;
        this.address_1 = ADDRESS_1;
        this.address_2 = ADDRESS_2;
        this.address_3 = ADDRESS_3;
        this.address_4 = ADDRESS_4;
        this.address_5 = ADDRESS_5;
        this.postcode = POSTCODE;
        this.phone = PHONE;
        this.mobile = MOBILE;
        this.price = PRICE;
        this.price_note = PRICE_NOTE;
        this.direction = DIRECTION;
        this.skip_type = SKIP_TYPE;
        this.gen_note = GEN_NOTE;
        this.skip_no = SKIP_NO;
        this.email = EMAIL;
        this.complete = COMPLETE;
        this.am_paid = AM_PAID;
        this.pay_meth = PAY_METH;
        this.account = ACCOUNT;
        this.driver = DRIVER;
        this.s_address_1 = S_ADDRESS_1;
        this.s_address_2 = S_ADDRESS_2;
        this.s_address_3 = S_ADDRESS_3;
        this.s_address_4 = S_ADDRESS_4;
        this.s_address_5 = S_ADDRESS_5;
        this.s_postcode = S_POSTCODE;
        this.s_phone = S_PHONE;
        this.s_mobile = S_MOBILE;
        this.s_contact = S_CONTACT;
        this.s_email = S_EMAIL;
        this.permityn = PERMITYN;
        this.permstart = PERMSTART;
        this.permref = PERMREF;
        this.qtyskips = QTYSKIPS;
        this.permnotes = PERMNOTES;
        this.totalprice = TOTALPRICE;
        this.permstatus = PERMSTATUS;
        this.taxcode = TAXCODE;
        this.taxrate = TAXRATE;
        this.additems = ADDITEMS;
        this.vat = VAT;
        this.gross = GROSS;
        this.custorder = CUSTORDER;
        this.ewccode = EWCCODE;
        this.ewcdesc = EWCDESC;
        this.loggeddate = LOGGEDDATE;
        this.userid = USERID;
        this.waitload = WAITLOAD;
        this.skiptotal = SKIPTOTAL;
        this.permitvat = PERMITVAT;
        this.skipvat = SKIPVAT;
        this.itemsvat = ITEMSVAT;
        this.manticket = MANTICKET;
        this.custsite = CUSTSITE;
        this.wght = WGHT;
        this.wghtprice = WGHTPRICE;
        this.wghttotprice = WGHTTOTPRICE;
        this.wghtvat = WGHTVAT;
        this.site_name = SITE_NAME;
        this.minwght = MINWGHT;
        this.wgtupto = WGTUPTO;
        this.vehicle = VEHICLE;
        this.accounttype = ACCOUNTTYPE;
        this.itemcount = ITEMCOUNT;
        this.skipcat = SKIPCAT;
        this.weighticket = WEIGHTICKET;
        this.wghtcost = WGHTCOST;
        this.depot = DEPOT;
        this.siteadd = SITEADD;
        this.wastedetail = WASTEDETAIL;
        this.timeslot = TIMESLOT;
        this.pda_status = PDA_STATUS;
        this.pda_imei = PDA_IMEI;
        this.pda_note = PDA_NOTE;
        this.pda_dname = PDA_DNAME;
        this.pda_cname = PDA_CNAME;
        this.pda_tos = PDA_TOS;
        this.siccode = SICCODE;
        this.sicdesc = SICDESC;
        this.pda_whr = PDA_WHR;
        this.job_date = JOB_DATE;
        // The signature arrays are stored as given, not copied, so the caller and this object
        // share them.
        this.csig = CSIG;
        this.dsig = DSIG;
        this.del_col = DEL_COL;
        this.veh_tare = VEH_TARE;
        this.csig_name = CSIG_NAME;
        this.actualskip = ACTUALSKIP;
        this.stare = STARE;
        this.signtime = SIGNTIME;
        this.paidyn = PAIDYN;
        this.prodcode = PRODCODE;
        this.recyclename = RECYCLENAME;
        this.loadingstart = LOADINGSTART;
        this.loadingfin = LOADINGFIN;
        this.loadingtime = LOADINGTIME;
        this.skip_no_exch = SKIP_NO_EXCH;
        // tipprodcode is assigned here, at its column position, even though the field is declared
        // first.
        this.tipprodcode = TIPPRODCODE;
        this.recadd1 = RECADD1;
        this.recpcode = RECPCODE;
        this.changes = CHANGES;
        this.oldSkip = OLDSKIP;
        this.originalJob = ORIGINALJOB;
        this.compdt = COMPDT;
        this.job_change = JOB_CHANGE;
        this.manTare = MANTARE;
        this.weightnotnull = WEIGHTNOTNULL;
        this.s_premcode = S_PREMCODE;
        this.recadd2 = RECADD2;
        this.recadd3 = RECADD3;
        this.recadd4 = RECADD4;
        this.recadd5 = RECADD5;

    }
    /**
     * Each accessor below returns or replaces a single field and does no validation, conversion or
     * copying. Within this class, getValues is the only caller of the getters.
     */
    public String getTipprodcode() {
        return tipprodcode;
    }

    public void setTipprodcode(String tipprodcode) {
        this.tipprodcode = tipprodcode;
    }

    /**
     * Returns the stored ID, which this class never generates; 0 means the ID was never set or was
     * set to 0.
     */
    public int getId()
    {
        return id;
    }

    /**
     * Nothing stops two objects from sharing an ID; inserting both gives two rows with that ID,
     * because the schema has no key to reject the second.
     */
    public void setId(int value)
    {
        this.id = value;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int value)
    {
        this.type = value;
    }

    public String  getStart()
    {
        return start;
    }

    public void setStart(String  value)
    {
        this.start = value;
    }

    public String  getFinish()
    {
        return finish;
    }

    public void setFinish(String  value)
    {
        this.finish = value;
    }

    public int getResourceid()
    {
        return resourceid;
    }

    public void setResourceid(int value)
    {
        this.resourceid = value;
    }

    public String  getActualstart()
    {
        return actualstart;
    }

    public void setActualstart(String  value)
    {
        this.actualstart = value;
    }

    public String  getActualfinish()
    {
        return actualfinish;
    }

    public void setActualfinish(String  value)
    {
        this.actualfinish = value;
    }

    /**
     * Where a column name has an underscore, the accessor name usually keeps it and capitalises
     * the next part, so LOG_DATE is read by getLog_Date. These names are written by hand, not
     * derived from the constants, and must be kept in step with them.
     */
    public String  getLog_Date()
    {
        return log_date;
    }

    public void setLog_Date(String  value)
    {
        this.log_date = value;
    }

    public String  getSurname()
    {
        return surname;
    }

    public void setSurname(String  value)
    {
        this.surname = value;
    }

    public String  getAddress_1()
    {
        return address_1;
    }

    public void setAddress_1(String  value)
    {
        this.address_1 = value;
    }

    public String  getAddress_2()
    {
        return address_2;
    }

    public void setAddress_2(String  value)
    {
        this.address_2 = value;
    }

    public String  getAddress_3()
    {
        return address_3;
    }

    public void setAddress_3(String  value)
    {
        this.address_3 = value;
    }

    public String  getAddress_4()
    {
        return address_4;
    }

    public void setAddress_4(String  value)
    {
        this.address_4 = value;
    }

    public String  getAddress_5()
    {
        return address_5;
    }

    public void setAddress_5(String  value)
    {
        this.address_5 = value;
    }

    public String  getPostcode()
    {
        return postcode;
    }

    public void setPostcode(String  value)
    {
        this.postcode = value;
    }

    public String  getPhone()
    {
        return phone;
    }

    public void setPhone(String  value)
    {
        this.phone = value;
    }

    public String  getMobile()
    {
        return mobile;
    }

    public void setMobile(String  value)
    {
        this.mobile = value;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double value)
    {
        this.price = value;
    }

    public String  getPrice_Note()
    {
        return price_note;
    }

    public void setPrice_Note(String  value)
    {
        this.price_note = value;
    }

    public String  getDirection()
    {
        return direction;
    }

    public void setDirection(String  value)
    {
        this.direction = value;
    }

    public String  getSkip_Type()
    {
        return skip_type;
    }

    public void setSkip_Type(String  value)
    {
        this.skip_type = value;
    }

    public String  getGen_Note()
    {
        return gen_note;
    }

    public void setGen_Note(String  value)
    {
        this.gen_note = value;
    }

    public String  getSkip_No()
    {
        return skip_no;
    }

    public void setSkip_No(String  value)
    {
        this.skip_no = value;
    }

    public String  getEmail()
    {
        return email;
    }

    public void setEmail(String  value)
    {
        this.email = value;
    }

    /**
     * COMPLETE is free text: nothing here limits it to particular values, so what each value means
     * is set by whatever code assigns it.
     */
    public String  getComplete()
    {
        return complete;
    }

    public void setComplete(String  value)
    {
        this.complete = value;
    }

    public double getAm_Paid()
    {
        return am_paid;
    }

    public void setAm_Paid(double value)
    {
        this.am_paid = value;
    }

    public String  getPay_Meth()
    {
        return pay_meth;
    }

    public void setPay_Meth(String  value)
    {
        this.pay_meth = value;
    }

    public String  getAccount()
    {
        return account;
    }

    public void setAccount(String  value)
    {
        this.account = value;
    }

    public String  getDriver()
    {
        return driver;
    }

    public void setDriver(String  value)
    {
        this.driver = value;
    }

    public String  getS_Address_1()
    {
        return s_address_1;
    }

    public void setS_Address_1(String  value)
    {
        this.s_address_1 = value;
    }

    public String  getS_Address_2()
    {
        return s_address_2;
    }

    public void setS_Address_2(String  value)
    {
        this.s_address_2 = value;
    }

    public String  getS_Address_3()
    {
        return s_address_3;
    }

    public void setS_Address_3(String  value)
    {
        this.s_address_3 = value;
    }

    public String  getS_Address_4()
    {
        return s_address_4;
    }

    public void setS_Address_4(String  value)
    {
        this.s_address_4 = value;
    }

    public String  getS_Address_5()
    {
        return s_address_5;
    }

    public void setS_Address_5(String  value)
    {
        this.s_address_5 = value;
    }

    public String  getS_Postcode()
    {
        return s_postcode;
    }

    public void setS_Postcode(String  value)
    {
        this.s_postcode = value;
    }

    public String  getS_Phone()
    {
        return s_phone;
    }

    public void setS_Phone(String  value)
    {
        this.s_phone = value;
    }

    public String  getS_Mobile()
    {
        return s_mobile;
    }

    public void setS_Mobile(String  value)
    {
        this.s_mobile = value;
    }

    public String  getS_Contact()
    {
        return s_contact;
    }

    public void setS_Contact(String  value)
    {
        this.s_contact = value;
    }

    public String  getS_Email()
    {
        return s_email;
    }

    public void setS_Email(String  value)
    {
        this.s_email = value;
    }

    public String  getPermityn()
    {
        return permityn;
    }

    public void setPermityn(String  value)
    {
        this.permityn = value;
    }

    public String  getPermstart()
    {
        return permstart;
    }

    public void setPermstart(String  value)
    {
        this.permstart = value;
    }

    public String  getPermref()
    {
        return permref;
    }

    public void setPermref(String  value)
    {
        this.permref = value;
    }

    public int getQtyskips()
    {
        return qtyskips;
    }

    public void setQtyskips(int value)
    {
        this.qtyskips = value;
    }

    public String  getPermnotes()
    {
        return permnotes;
    }

    public void setPermnotes(String  value)
    {
        this.permnotes = value;
    }

    public double getTotalprice()
    {
        return totalprice;
    }

    public void setTotalprice(double value)
    {
        this.totalprice = value;
    }

    public String  getPermstatus()
    {
        return permstatus;
    }

    public void setPermstatus(String  value)
    {
        this.permstatus = value;
    }

    public String  getTaxcode()
    {
        return taxcode;
    }

    public void setTaxcode(String  value)
    {
        this.taxcode = value;
    }

    public double getTaxrate()
    {
        return taxrate;
    }

    public void setTaxrate(double value)
    {
        this.taxrate = value;
    }

    public String  getAdditems()
    {
        return additems;
    }

    public void setAdditems(String  value)
    {
        this.additems = value;
    }

    /**
     * VAT, GROSS and the other totals are stored exactly as set. No setter recalculates one figure
     * from another, so changing price leaves vat, gross and totalprice as they were until the
     * caller sets them too.
     */
    public double getVat()
    {
        return vat;
    }

    public void setVat(double value)
    {
        this.vat = value;
    }

    public double getGross()
    {
        return gross;
    }

    public void setGross(double value)
    {
        this.gross = value;
    }

    public String  getCustorder()
    {
        return custorder;
    }

    public void setCustorder(String  value)
    {
        this.custorder = value;
    }

    public String  getEwccode()
    {
        return ewccode;
    }

    public void setEwccode(String  value)
    {
        this.ewccode = value;
    }

    public String  getEwcdesc()
    {
        return ewcdesc;
    }

    public void setEwcdesc(String  value)
    {
        this.ewcdesc = value;
    }

    public String  getLoggeddate()
    {
        return loggeddate;
    }

    public void setLoggeddate(String  value)
    {
        this.loggeddate = value;
    }

    public String  getUserid()
    {
        return userid;
    }

    public void setUserid(String  value)
    {
        this.userid = value;
    }

    public String  getWaitload()
    {
        return waitload;
    }

    public void setWaitload(String  value)
    {
        this.waitload = value;
    }

    public double getSkiptotal()
    {
        return skiptotal;
    }

    public void setSkiptotal(double value)
    {
        this.skiptotal = value;
    }

    public double getPermitvat()
    {
        return permitvat;
    }

    public void setPermitvat(double value)
    {
        this.permitvat = value;
    }

    public double getSkipvat()
    {
        return skipvat;
    }

    public void setSkipvat(double value)
    {
        this.skipvat = value;
    }

    public double getItemsvat()
    {
        return itemsvat;
    }

    public void setItemsvat(double value)
    {
        this.itemsvat = value;
    }

    public String  getManticket()
    {
        return manticket;
    }

    public void setManticket(String value)
    {
        this.manticket = value;
    }

    public int getCustsite()
    {
        return custsite;
    }

    public void setCustsite(int value)
    {
        this.custsite = value;
    }

    public double getWght()
    {
        return wght;
    }

    /**
     * Weight is a double with no range check, so negative values are kept exactly as set.
     */
    public void setWght(double value)
    {
        this.wght = value;
    }

    public double getWghtprice()
    {
        return wghtprice;
    }

    public void setWghtprice(double value)
    {
        this.wghtprice = value;
    }

    public double getWghttotprice()
    {
        return wghttotprice;
    }

    public void setWghttotprice(double value)
    {
        this.wghttotprice = value;
    }

    public double getWghtvat()
    {
        return wghtvat;
    }

    public void setWghtvat(double value)
    {
        this.wghtvat = value;
    }

    public String  getSite_Name()
    {
        return site_name;
    }

    public void setSite_Name(String  value)
    {
        this.site_name = value;
    }

    public double getMinwght()
    {
        return minwght;
    }

    public void setMinwght(double value)
    {
        this.minwght = value;
    }

    public double getWgtupto()
    {
        return wgtupto;
    }

    public void setWgtupto(double value)
    {
        this.wgtupto = value;
    }

    public String  getVehicle()
    {
        return vehicle;
    }

    public void setVehicle(String value)
    {
        this.vehicle = value;
    }

    public String  getAccounttype()
    {
        return accounttype;
    }

    public void setAccounttype(String  value)
    {
        this.accounttype = value;
    }

    public int getItemcount()
    {
        return itemcount;
    }

    public void setItemcount(int value)
    {
        this.itemcount = value;
    }

    public String  getSkipcat()
    {
        return skipcat;
    }

    public void setSkipcat(String  value)
    {
        this.skipcat = value;
    }

    public String  getWeighticket()
    {
        return weighticket;
    }

    public void setWeighticket(String  value)
    {
        this.weighticket = value;
    }

    public double getWghtcost()
    {
        return wghtcost;
    }

    public void setWghtcost(double value)
    {
        this.wghtcost = value;
    }

    public String  getDepot()
    {
        return depot;
    }

    public void setDepot(String  value)
    {
        this.depot = value;
    }

    public String  getSiteadd()
    {
        return siteadd;
    }

    public void setSiteadd(String  value)
    {
        this.siteadd = value;
    }

    public String  getWastedetail()
    {
        return wastedetail;
    }

    public void setWastedetail(String  value)
    {
        this.wastedetail = value;
    }

    public String  getTimeslot()
    {
        return timeslot;
    }

    public void setTimeslot(String  value)
    {
        this.timeslot = value;
    }

    public String  getPda_Status()
    {
        return pda_status;
    }

    public void setPda_Status(String  value)
    {
        this.pda_status = value;
    }

    public String  getPda_Imei()
    {
        return pda_imei;
    }

    public void setPda_Imei(String  value)
    {
        this.pda_imei = value;
    }

    public String  getPda_Note()
    {
        return pda_note;
    }

    public void setPda_Note(String  value)
    {
        this.pda_note = value;
    }

    public String  getPda_Dname()
    {
        return pda_dname;
    }

    public void setPda_Dname(String  value)
    {
        this.pda_dname = value;
    }

    public String  getPda_Cname()
    {
        return pda_cname;
    }

    public void setPda_Cname(String  value)
    {
        this.pda_cname = value;
    }

    public double getPda_Tos()
    {
        return pda_tos;
    }

    public void setPda_Tos(double value)
    {
        this.pda_tos = value;
    }

    public String  getSiccode()
    {
        return siccode;
    }

    public void setSiccode(String  value)
    {
        this.siccode = value;
    }

    public String  getSicdesc()
    {
        return sicdesc;
    }

    public void setSicdesc(String  value)
    {
        this.sicdesc = value;
    }

    /**
     * This flag's getter uses a get prefix, while the two later flags use is; getValues calls all
     * three the same way.
     */
    public boolean getPda_Whr()
    {
        return pda_whr;
    }

    public void setPda_Whr(boolean value)
    {
        this.pda_whr = value;
    }

    public String  getJob_Date()
    {
        return job_date;
    }

    public void setJob_Date(String  value)
    {
        this.job_date = value;
    }

    /**
     * Returns the stored array itself, not a copy. Writing into it changes this object and what
     * getValues later puts into CSIG.
     */
    public byte[]  getCsig()
    {
        return csig;
    }

    /**
     * Stores the reference as given; passing null makes getValues write SQL NULL to CSIG.
     */
    public void setCsig(byte[]  value)
    {
        this.csig = value;
    }

    public byte[]  getDsig()
    {
        return dsig;
    }

    public void setDsig(byte[]  value)
    {
        this.dsig = value;
    }

    /**
     * Getter and setter names drop the underscore of DEL_COL and VEH_TARE, unlike most other
     * accessors, so search by the column constant rather than by a name pattern.
     */
    public String  getDelCol()
    {
        return del_col;
    }

    public void setDelCol(String  value)
    {
        this.del_col = value;
    }

    public double getVehTare()
    {
        return veh_tare;
    }

    public void setVehTare(double value)
    {
        this.veh_tare = value;
    }

    public String  getCsig_Name()
    {
        return csig_name;
    }

    public void setCsig_Name(String  value)
    {
        this.csig_name = value;
    }

    public String  getActualSkip()
    {
        return actualskip;
    }

    public void setActualSkip(String  value)
    {
        this.actualskip = value;
    }

    public int getStare()
    {
        return stare;
    }

    public void setStare(int value)
    {
        this.stare = value;
    }

    /**
     * Returns signtime as text even though its column is declared INTEGER; the value reaches the
     * database unchanged through getValues.
     */
    public String  getSignTime()
    {
        return signtime;
    }

    /**
     * Accepts any string, including an empty one or null. An empty string is kept as text in the
     * INTEGER column, and null becomes SQL NULL.
     */
    public void setSignTime(String  value)
    {
        this.signtime = value;
    }

    public String  getPaidYN()
    {
        return paidyn;
    }

    public void setPaidYN(String  value)
    {
        this.paidyn = value;
    }

    public String  getProdcode()
    {
        return prodcode;
    }

    public void setProdcode(String  value)
    {
        this.prodcode = value;
    }

    public String  getRecyclename()
    {
        return recyclename;
    }

    public void setRecyclename(String  value)
    {
        this.recyclename = value;
    }

    public String  getLoadingstart()
    {
        return loadingstart;
    }

    public void setLoadingstart(String  value)
    {
        this.loadingstart = value;
    }

    public String  getLoadingfin()
    {
        return loadingfin;
    }

    public void setLoadingfin(String  value)
    {
        this.loadingfin = value;
    }

    /**
     * Returns loadingtime as an int, 0 when never set, although its column is declared TEXT.
     */
    public int getLoadingtime()
    {
        return loadingtime;
    }

    /**
     * Any int is accepted, including a negative one. When stored, the value becomes text, so -5 is
     * saved as the string -5.
     */
    public void setLoadingtime(int value)
    {
        this.loadingtime = value;
    }

    public String  getSkip_no_exch()
    {
        return skip_no_exch;
    }

    public void setSkip_no_exch(String  value)
    {
        this.skip_no_exch = value;
    }
    public String  getRecadd1()
    {
        return recadd1;
    }
    /**
     * From here on, single-line and multi-line accessors behave the same; only their layout
     * differs.
     */
    public void setRecadd1(String recadd1) {this.recadd1 = recadd1;}
    public String  getRecpcode() {return recpcode;}

    public void setRecpcode(String recpcode) {
        this.recpcode = recpcode;
    }
    /**
     * Returns changes as it is held, possibly null. getValues is what turns null into text, so
     * callers of this getter still see a real null.
     */
    public String getChanges() {return changes;}

    public void setChanges(String changes) {
        this.changes = changes;
    }

    public String getOldSkip() {return oldSkip;}

    public void setOldSkip(String oldSkip) {
        this.oldSkip = oldSkip;
    }

    public String getOriginalJob() {return originalJob;}

    public void setOriginalJob(String originalJob) {
        this.originalJob = originalJob;
    }
    public String getCompdt() {
        return compdt;
    }

    public void setCompdt(String compdt) {
        this.compdt = compdt;
    }

    public boolean isJob_change() {
        return job_change;
    }

    public void setJob_change(boolean job_change) {
        this.job_change = job_change;
    }

    public double getManTare() {
        return manTare;
    }

    public void setManTare(double manTare) {
        this.manTare = manTare;
    }

    public boolean isWeightnotnull() {
        return weightnotnull;
    }

    public void setWeightnotnull(boolean weightnotnull) {
        this.weightnotnull = weightnotnull;
    }

    public String getS_premcode() {
        return s_premcode;
    }

    public void setS_premcode(String s_premcode) {
        this.s_premcode = s_premcode;
    }

    public String getRecadd2() {
        return recadd2;
    }

    public void setRecadd2(String recadd2) {
        this.recadd2 = recadd2;
    }

    public String getRecadd3() {
        return recadd3;
    }

    public void setRecadd3(String recadd3) {
        this.recadd3 = recadd3;
    }

    public String getRecadd4() {
        return recadd4;
    }

    public void setRecadd4(String recadd4) {
        this.recadd4 = recadd4;
    }

    public String getRecadd5() {
        return recadd5;
    }

    public void setRecadd5(String recadd5) {
        this.recadd5 = recadd5;
    }

    /**
     * Builds a ContentValues map with one entry per column, keyed by the KEY_ constants and
     * reading each field through its getter, 120 entries in all. Every column is always present,
     * so an update with this map overwrites every column of the matching rows with this object's
     * current values, not only the changed ones. That includes ID and the signature blobs.
     */
    public ContentValues getValues()
    {
        // A fresh map on each call, so adding or removing keys in the returned map does not touch
        // this object or an earlier result.
        final ContentValues values = new ContentValues();

        // Primitive getters are boxed on the way in, so ints become Integer, doubles Double and
        // booleans Boolean. ContentValues keeps them under the column name, and SQLite converts
        // each one by its column's declared affinity when the row is written.
        values.put(KEY_ID, getId());
        values.put(KEY_TYPE, getType());
        // String getters may return null. ContentValues keeps the null entry, and SQLite writes
        // SQL NULL for that column.
        values.put(KEY_START, getStart());
        values.put(KEY_FINISH, getFinish());
        values.put(KEY_RESOURCEID, getResourceid());
        values.put(KEY_ACTUALSTART, getActualstart());
        values.put(KEY_ACTUALFINISH, getActualfinish());
        values.put(KEY_LOG_DATE, getLog_Date());
        values.put(KEY_SURNAME, getSurname());
        values.put(KEY_ADDRESS_1, getAddress_1());
        values.put(KEY_ADDRESS_2, getAddress_2());
        values.put(KEY_ADDRESS_3, getAddress_3());
        values.put(KEY_ADDRESS_4, getAddress_4());
        values.put(KEY_ADDRESS_5, getAddress_5());
        values.put(KEY_POSTCODE, getPostcode());
        values.put(KEY_PHONE, getPhone());
        values.put(KEY_MOBILE, getMobile());
        // Double fields go in as Double and land in REAL columns; an unset value goes in as 0.0,
        // not NULL.
        values.put(KEY_PRICE, getPrice());
        values.put(KEY_PRICE_NOTE, getPrice_Note());
        values.put(KEY_DIRECTION, getDirection());
        values.put(KEY_SKIP_TYPE, getSkip_Type());
        values.put(KEY_GEN_NOTE, getGen_Note());
        values.put(KEY_SKIP_NO, getSkip_No());
        values.put(KEY_EMAIL, getEmail());
        values.put(KEY_COMPLETE, getComplete());
        values.put(KEY_AM_PAID, getAm_Paid());
        values.put(KEY_PAY_METH, getPay_Meth());
        values.put(KEY_ACCOUNT, getAccount());
        values.put(KEY_DRIVER, getDriver());
        values.put(KEY_S_ADDRESS_1, getS_Address_1());
        values.put(KEY_S_ADDRESS_2, getS_Address_2());
        values.put(KEY_S_ADDRESS_3, getS_Address_3());
        values.put(KEY_S_ADDRESS_4, getS_Address_4());
        values.put(KEY_S_ADDRESS_5, getS_Address_5());
        values.put(KEY_S_POSTCODE, getS_Postcode());
        values.put(KEY_S_PHONE, getS_Phone());
        values.put(KEY_S_MOBILE, getS_Mobile());
        values.put(KEY_S_CONTACT, getS_Contact());
        values.put(KEY_S_EMAIL, getS_Email());
        values.put(KEY_PERMITYN, getPermityn());
        values.put(KEY_PERMSTART, getPermstart());
        values.put(KEY_PERMREF, getPermref());
        values.put(KEY_QTYSKIPS, getQtyskips());
        values.put(KEY_PERMNOTES, getPermnotes());
        values.put(KEY_TOTALPRICE, getTotalprice());
        values.put(KEY_PERMSTATUS, getPermstatus());
        values.put(KEY_TAXCODE, getTaxcode());
        values.put(KEY_TAXRATE, getTaxrate());
        values.put(KEY_ADDITEMS, getAdditems());
        values.put(KEY_VAT, getVat());
        values.put(KEY_GROSS, getGross());
        values.put(KEY_CUSTORDER, getCustorder());
        values.put(KEY_EWCCODE, getEwccode());
        values.put(KEY_EWCDESC, getEwcdesc());
        values.put(KEY_LOGGEDDATE, getLoggeddate());
        values.put(KEY_USERID, getUserid());
        values.put(KEY_WAITLOAD, getWaitload());
        values.put(KEY_SKIPTOTAL, getSkiptotal());
        values.put(KEY_PERMITVAT, getPermitvat());
        values.put(KEY_SKIPVAT, getSkipvat());
        values.put(KEY_ITEMSVAT, getItemsvat());
        values.put(KEY_MANTICKET, getManticket());
        // CUSTSITE is filled from an int, so a job with no site set still gets 0 here.
        values.put(KEY_CUSTSITE, getCustsite());
        values.put(KEY_WGHT, getWght());
        values.put(KEY_WGHTPRICE, getWghtprice());
        values.put(KEY_WGHTTOTPRICE, getWghttotprice());
        values.put(KEY_WGHTVAT, getWghtvat());
        values.put(KEY_SITE_NAME, getSite_Name());
        values.put(KEY_MINWGHT, getMinwght());
        values.put(KEY_WGTUPTO, getWgtupto());
        values.put(KEY_VEHICLE, getVehicle());
        values.put(KEY_ACCOUNTTYPE, getAccounttype());
        values.put(KEY_ITEMCOUNT, getItemcount());
        values.put(KEY_SKIPCAT, getSkipcat());
        values.put(KEY_WEIGHTICKET, getWeighticket());
        values.put(KEY_WGHTCOST, getWghtcost());
        values.put(KEY_DEPOT, getDepot());
        values.put(KEY_SITEADD, getSiteadd());
        values.put(KEY_WASTEDETAIL, getWastedetail());
        values.put(KEY_TIMESLOT, getTimeslot());
        values.put(KEY_PDA_STATUS, getPda_Status());
        values.put(KEY_PDA_IMEI, getPda_Imei());
        values.put(KEY_PDA_NOTE, getPda_Note());
        values.put(KEY_PDA_DNAME, getPda_Dname());
        values.put(KEY_PDA_CNAME, getPda_Cname());
        values.put(KEY_PDA_TOS, getPda_Tos());
        values.put(KEY_SICCODE, getSiccode());
        values.put(KEY_SICDESC, getSicdesc());
        values.put(KEY_PDA_WHR, getPda_Whr());
        values.put(KEY_JOB_DATE, getJob_Date());
        // Blob columns receive the byte arrays directly, and a null array becomes SQL NULL.
        values.put(KEY_CSIG, getCsig());
        values.put(KEY_DSIG, getDsig());
        values.put(KEY_DEL_COL, getDelCol());
        values.put(KEY_VEH_TARE, getVehTare());
        values.put(KEY_CSIG_NAME, getCsig_Name());
        values.put(KEY_ACTUALSKIP, getActualSkip());
        values.put(KEY_STARE, getStare());
        // signtime is put as a String into the INTEGER column SIGNTIME. Text that reads as a whole
        // number is stored as an integer; any other text is stored as text.
        values.put(KEY_SIGNTIME, getSignTime());
        values.put(KEY_PAIDYN, getPaidYN());
        values.put(KEY_PRODCODE, getProdcode());
        values.put(KEY_RECYCLENAME, getRecyclename());
        values.put(KEY_LOADINGSTART, getLoadingstart());
        values.put(KEY_LOADINGFIN, getLoadingfin());
        // The int loadingtime is put as an Integer and stored in the TEXT column LOADINGTIME in
        // its text form.
        values.put(KEY_LOADINGTIME, getLoadingtime());
        values.put(KEY_SKIP_NO_EXCH, getSkip_no_exch());
        // TIPPRODCODE goes in at its column position, after SKIP_NO_EXCH, matching CREATE_TABLE.
        values.put(KEY_TIPPRODCODE, getTipprodcode());
        values.put(KEY_RECADD1, getRecadd1());
        values.put(KEY_RECPCODE, getRecpcode());
        // String.valueOf turns a null changes field into the four-letter text null, so this method
        // never writes SQL NULL to CHANGES. A query testing CHANGES IS NULL will not find rows
        // written here, while one comparing against the text null will. A non-null value passes
        // through unchanged.
        values.put(KEY_CHANGES, String.valueOf(getChanges()));
        values.put(KEY_OLDSKIP,getOldSkip());
        values.put(KEY_ORIGINALJOB, getOriginalJob());
        values.put(KEY_COMPDT, getCompdt());
        // Flags are put as Boolean and land as 1 or 0 in their BOOLEAN columns.
        values.put(KEY_JOB_CHANGE, isJob_change());
        values.put(KEY_MANTARE, getManTare());
        values.put(KEY_WEIGHTNOTNULL, isWeightnotnull());
        values.put(KEY_S_PREMCODE, getS_premcode());
        values.put(KEY_RECADD2, getRecadd2());
        values.put(KEY_RECADD3, getRecadd3());
        values.put(KEY_RECADD4, getRecadd4());
        values.put(KEY_RECADD5, getRecadd5());

        // The map is returned without validation, so nulls, zeros and default values are written
        // as they are.
        return values;
    }
}
