/*
 * Defines the SQLite table WASTEDETAIL and models one waste-detail line: the KEY_ constants name
 * its ten columns, CREATE_TABLE and DROP_TABLE are built from them, and an instance's fields hold
 * one row's values. Values go in through the constructor or the setters and come out of getValues
 * as a ContentValues keyed by the same constants, so map keys and columns stay aligned.
 */
package com.jaltavo.skiptrakmobile.table;

import android.content.ContentValues;

public class WasteDetailTable {

    public static final String TABLE_NAME = "WASTEDETAIL";

    public static final String KEY_JOBNO = "JOBNO";
    public static final String KEY_ITEM = "ITEM";
    public static final String KEY_EWCCODE = "EWCCODE";
    public static final String KEY_EWCDESC = "EWCDESC";
    public static final String KEY_PERCENT = "PERCENT";
    public static final String KEY_KG = "KG";
    public static final String KEY_RECPER = "RECPER";
    public static final String KEY_DESTINATION = "DESTINATION";
    public static final String KEY_FACTOR = "FACTOR";
    public static final String KEY_WEIGHT = "WEIGHT";


    /**
     * String.format fills 11 %s slots positionally: the table name, then the ten columns in
     * argument order. Neither JOBNO nor ITEM is declared a key, so SQLite accepts duplicate JOBNO
     * and ITEM pairs. PERCENT is INTEGER while KG, RECPER, FACTOR and WEIGHT are REAL, matching
     * the int and double fields.
     */
    public static final String CREATE_TABLE = String.format(
            "CREATE TABLE %s(" +
                    "%s INTEGER," +     //JOBNO
                    "%s INTEGER," +     //ITEM
                    "%s TEXT," +        //EWCCODE
                    "%s TEXT," +        //EWCDESC
                    "%s INTEGER," +     //PERCENT
                    "%s REAL," +        //KG
                    "%s REAL," +        //RECPER
                    "%s TEXT," +        //DESTINATION
                    "%s REAL," +        //FACTOR
                    "%s REAL)",         //WEIGHT
            TABLE_NAME,
            KEY_JOBNO,
            KEY_ITEM,
            KEY_EWCCODE,
            KEY_EWCDESC,
            KEY_PERCENT,
            KEY_KG,
            KEY_RECPER,
            KEY_DESTINATION,
            KEY_FACTOR,
            KEY_WEIGHT);

    /**
     * IF EXISTS keeps the drop from failing when the table is absent.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    int jobno;
    int item;
    String ewccode;
    String ewcdesc;
    int percent;
    double kg;
    double recper;
    String destination;
    double factor;
    double weight;

    public WasteDetailTable(){
    }

    /**
     * Takes nine of the ten column values; there is no weight parameter, so weight stays 0.0
     * unless setWeight is called before getValues.
     */
    public WasteDetailTable(int jobno, int item, String ewccode, String ewcdesc, int percent, double kg, double recper, String destination, double factor) {
        this.jobno = jobno;
        this.item = item;
        this.ewccode = ewccode;
        this.ewcdesc = ewcdesc;
        this.percent = percent;
        this.kg = kg;
        this.recper = recper;
        this.destination = destination;
        this.factor = factor;
        this.weight = weight;
    }


    public int getJobno() {
        return jobno;
    }

    public void setJobno(int jobno) {
        this.jobno = jobno;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public String getEwccode() {
        return ewccode;
    }

    public void setEwccode(String ewccode) {
        this.ewccode = ewccode;
    }

    public String getEwcdesc() {
        return ewcdesc;
    }

    public void setEwcdesc(String ewcdesc) {
        this.ewcdesc = ewcdesc;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public double getKg() {
        return kg;
    }

    public void setKg(double kg) {
        this.kg = kg;
    }

    public double getRecper() {
        return recper;
    }

    public void setRecper(double recper) {
        this.recper = recper;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public double getFactor() {
        return factor;
    }

    public void setFactor(double factor) {
        this.factor = factor;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Puts all ten columns under their KEY_ constants, boxing ints as Integer and doubles as
     * Double; a null String becomes SQL NULL. Example: jobno 12, item 1 and kg 250.5 with nothing
     * else set give JOBNO 12, ITEM 1, KG 250.5, PERCENT 0, RECPER, FACTOR and WEIGHT 0.0, and
     * EWCCODE, EWCDESC and DESTINATION NULL.
     */
    public ContentValues getValues() {

        ContentValues values = new ContentValues();
        values.put(KEY_JOBNO,getJobno());
        values.put(KEY_ITEM,getItem());
        values.put(KEY_EWCCODE,getEwccode());
        values.put(KEY_EWCDESC,getEwcdesc());
        values.put(KEY_PERCENT,getPercent());
        values.put(KEY_KG,getKg());
        values.put(KEY_RECPER,getRecper());
        values.put(KEY_DESTINATION,getDestination());
        values.put(KEY_FACTOR,getFactor());
        values.put(KEY_WEIGHT,getWeight());
        return values;
    }
}
