/*
 * Describes one row of the SKIPJOBITEMS SQLite table: the static strings give the table name, the
 * column keys and the CREATE and DROP statements, and an instance holds one row's values.
 * getValues turns an instance into ContentValues for an insert or update. Nothing is computed
 * here. Quantities, prices, totals, tax and profit are stored exactly as the caller set them, and
 * each KEY_ constant ties a column in CREATE_TABLE to the matching put in getValues.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class SkipJobItemsTable {

    // table information
    public static final String TABLE_NAME = "SKIPJOBITEMS";

    /**
     * Column names. Each one is used both in CREATE_TABLE and in getValues, so renaming a constant
     * renames the column in both places. A table that already exists keeps its old columns until
     * DROP_TABLE and CREATE_TABLE are run again.
     */
    public static final String KEY_ITEMID = "ITEMID";
    public static final String KEY_COSTPRICE = "COSTPRICE";
    public static final String KEY_JOBNO = "JOBNO";
    public static final String KEY_POPITEM = "POPITEM";
    public static final String KEY_PROFIT = "PROFIT";
    public static final String KEY_QTY = "QTY";
    public static final String KEY_TAX_CODE = "TAX_CODE";
    public static final String KEY_TAXRATE = "TAXRATE";
    public static final String KEY_TOTALCOST = "TOTALCOST";
    public static final String KEY_TOTALSALE = "TOTALSALE";
    public static final String KEY_VATAMOUNT = "VATAMOUNT";
    public static final String KEY_WEIGHTICKET = "WEIGHTICKET";
    public static final String KEY_WEIGHTUNIT = "WEIGHTUNIT";
    public static final String KEY_DESCRIPTION = "DESCRIPTION";
    public static final String KEY_UNITPRICE = "UNITPRICE";

    /**
     * Row values. They are package-private and have no checks. After the blank constructor the
     * numbers are 0 or 0.0 and the strings are null. getValues writes them just as they are, and a
     * null string becomes SQL NULL.
     */
    int itemid;
    double costprice;
    int jobno;
    String popitem;
    double profit;
    double qty;
    String taxcode;
    double taxrate;
    double totalcost;
    double totalsale;
    double vatamount;
    String weighticket;
    String weightunit;
    String description;
    double unitprice;

    // create table string
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    KEY_ITEMID + " INTEGER," +
                    KEY_COSTPRICE + " REAL," +
                    KEY_JOBNO + " INTEGER," +
                    KEY_POPITEM + " TEXT," +
                    KEY_PROFIT + " REAL," +
                    KEY_QTY + " REAL," +
                    KEY_TAX_CODE + " TEXT," +
                    KEY_TAXRATE + " REAL," +
                    KEY_TOTALCOST + " REAL," +
                    KEY_TOTALSALE + " REAL," +
                    KEY_VATAMOUNT + " REAL," +
                    KEY_WEIGHTICKET + " TEXT," +
                    KEY_WEIGHTUNIT + " TEXT," +
                    KEY_DESCRIPTION + " TEXT," +
                    KEY_UNITPRICE + " REAL" +
                    ")";

    //drop table string
    public static String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    //blank constructor
    public SkipJobItemsTable() {}

    /**
     * Takes every column in CREATE_TABLE order. The amounts are not checked against each other:
     * with qty 2 and unitprice 10.0, the row holds whatever totalsale is passed, whether 20.0 or
     * any other number. The same goes for totalcost, vatamount and profit.
     */
    public SkipJobItemsTable(int itemid, double costprice, int jobno, String popitem,
                             double profit, double qty, String taxcode, double taxrate,
                             double totalcost, double totalsale, double vatamount, String weighticket,
                             String weightunit, String description, double unitprice) {
        this.itemid = itemid;
        this.costprice = costprice;
        this.jobno = jobno;
        this.popitem = popitem;
        this.profit = profit;
        this.qty = qty;
        this.taxcode = taxcode;
        this.taxrate = taxrate;
        this.totalcost = totalcost;
        this.totalsale = totalsale;
        this.vatamount = vatamount;
        this.weighticket = weighticket;
        this.weightunit = weightunit;
        this.description = description;
        this.unitprice = unitprice;
    }

    public String getPopitem() {
        return popitem;
    }

    public void setPopitem(String popitem) {
        this.popitem = popitem;
    }

    public String getTaxcode() {
        return taxcode;
    }

    public void setTaxcode(String taxcode) {
        this.taxcode = taxcode;
    }

    public String getWeighticket() {
        return weighticket;
    }

    public void setWeighticket(String weighticket) {
        this.weighticket = weighticket;
    }

    public String getWeightunit() {
        return weightunit;
    }

    public void setWeightunit(String weightunit) {
        this.weightunit = weightunit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getCostprice() {
        return costprice;
    }

    public void setCostprice(double costprice) {
        this.costprice = costprice;
    }

    public double getProfit() {
        return profit;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(double taxrate) {
        this.taxrate = taxrate;
    }

    public double getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(double totalcost) {
        this.totalcost = totalcost;
    }

    public double getTotalsale() {
        return totalsale;
    }

    public void setTotalsale(double totalsale) {
        this.totalsale = totalsale;
    }

    public double getVatamount() {
        return vatamount;
    }

    public void setVatamount(double vatamount) {
        this.vatamount = vatamount;
    }

    public double getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(double unitprice) {
        this.unitprice = unitprice;
    }

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public int getJobno() {
        return jobno;
    }

    public void setJobno(int jobno) {
        this.jobno = jobno;
    }

    /**
     * Puts all fifteen columns, ITEMID included, using the same keys as CREATE_TABLE. ITEMID is a
     * plain INTEGER with no primary key or uniqueness, so inserting the same object twice gives
     * two identical rows, and it is never assigned by the database. The int fields are bound as
     * integers and the doubles as reals, matching the declared INTEGER and REAL types.
     */
    public ContentValues getValues(){
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_ITEMID, getItemid());
        contentValues.put(KEY_COSTPRICE, getCostprice());
        contentValues.put(KEY_JOBNO, getJobno());
        contentValues.put(KEY_POPITEM, getPopitem());
        contentValues.put(KEY_PROFIT, getProfit());
        contentValues.put(KEY_QTY, getQty());
        contentValues.put(KEY_TAX_CODE, getTaxcode());
        contentValues.put(KEY_TAXRATE, getTaxrate());
        contentValues.put(KEY_TOTALCOST, getTotalcost());
        contentValues.put(KEY_TOTALSALE, getTotalsale());
        contentValues.put(KEY_VATAMOUNT, getVatamount());
        contentValues.put(KEY_WEIGHTICKET, getWeighticket());
        contentValues.put(KEY_WEIGHTUNIT, getWeightunit());
        contentValues.put(KEY_DESCRIPTION, getDescription());
        contentValues.put(KEY_UNITPRICE, getUnitprice());

        return contentValues;
    }
}
