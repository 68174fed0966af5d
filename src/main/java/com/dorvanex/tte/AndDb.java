/*
 * Stores QR keys and checked ticket numbers in a local SQLite database with two text tables, KEY
 * and HISTORY. Each public method opens the writable database, runs one statement or query, and
 * closes it again, so callers never open anything first. A key is saved with today's date from
 * getDate(0) and is read back only for that same date, so a key stored on an earlier day is no
 * longer found. HISTORY rows hold an upper-cased number and a timestamp, and the count lookup
 * upper-cases its argument the same way, so matches ignore case. A version change drops both
 * tables and rebuilds them empty.
 */
package com.dorvanex.tte;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Opens MUTS_DB at version 3. SQLiteOpenHelper calls onCreate on the first open and onUpgrade when
 * the stored version is lower.
 */
public class AndDb extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "MUTS_DB";

    public AndDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every column is TEXT, with no primary key or unique constraint, so several rows can
        // share one version and date.
        String CREATE_KEY_TABLE = "CREATE TABLE KEY ( "
                + "DATE TEXT , " + "QRVERSION TEXT, " + "QRKEY TEXT)";
        db.execSQL(CREATE_KEY_TABLE);

        Log.d("PKC", "Table Ticket Created..");

        String CREATE_HISTORY_TABLE = "CREATE TABLE HISTORY ( "
                + "UTS_NO TEXT, " + "DATE TEXT)";
        db.execSQL(CREATE_HISTORY_TABLE);
    }

    /**
     * Stored keys and history are discarded, not migrated, whenever the version rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS KEY");
        db.execSQL("DROP TABLE IF EXISTS HISTORY");

        // Create tables again
        onCreate(db);

    }

    /**
     * Clears only KEY. HISTORY is emptied separately by truncateHistoryTable.
     */
    public void truncate() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM KEY");
        db.close();
    }

    /**
     * Nothing replaces an earlier row. A second call for the same version on the same day adds
     * another row, and getkey then returns whichever matching row the query yields last.
     */
    public void AddKey(String Qrversion, String Qrkey) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("DATE", getDate(0));
        values.put("QRVERSION", Qrversion);
        values.put("QRKEY", Qrkey);
        db.insert("KEY", null, values);
        db.close();
    }

    /**
     * The date filter compares against the yyyy-MM-dd string that AddKey stored, so a match needs
     * the same calendar day and default locale. The method returns null when no row matches.
     */
    public String getkey(String Qrversion) {
        String selectQuery;
        String key = null;
        selectQuery = "SELECT  QRKEY FROM KEY where QRVERSION =?"
                + " and DATE=? ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[]{String.valueOf(Qrversion), getDate(0)});
        // The loop overwrites key on each row, so with several matches the last row read wins.
        if (cursor.moveToFirst()) {
            do {
                key = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return key;
    }

    /**
     * Returns the last key stored today for any QR version, or null when none was stored today.
     */
    public String getkeydatacheck() {

        String selectQuery;
        String key = null;
        selectQuery = "SELECT  QRKEY FROM KEY where DATE='" + getDate(0) + "' ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                key = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        System.out.println("key" + key);
        return key;

    }

    /**
     * value shifts the current day before formatting. For example, getDate(-1) gives the previous
     * day and getDate(0) gives today, in the yyyy-MM-dd form that KEY rows use.
     */
    String getDate(int value) {

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, value);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        return dateFormat.format(cal.getTime());

    }

    /**
     * hh is the hour on a 12-hour clock, and the pattern has no AM/PM field. This form is what
     * HISTORY rows store.
     */
    String getDateSummary(int value) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, value);
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd/MM/yyyy hh:mm:ss", Locale.getDefault());
        return dateFormat.format(cal.getTime());
    }

    /**
     * Month-first with dashes, unlike the year-first form of getDate. ByUtsno stores this string
     * in preferences.
     */
    String getDateToSend(int value) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, value);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        return dateFormat.format(cal.getTime());
    }

    public void truncateHistoryTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM HISTORY");
        db.close();
    }

    // Adding new history
    public void insertHistoryTable(String utsNumber) {
        // Upper-casing here matches getHistoryTableCountByUtsNo, which upper-cases its argument
        // too. A null number throws NullPointerException before the database is opened.
        String utsCaps = utsNumber.toUpperCase();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("DATE", getDateSummary(0));
        values.put("UTS_NO", utsCaps);
        db.insert("HISTORY", null, values);
        db.close();
    }

    /**
     * count(*) always returns exactly one row, so the loop runs once and the result is 0 when the
     * number is absent.
     */
    public int getHistoryTableCountByUtsNo(String utsNo) {
        String utsCaps = utsNo.toUpperCase();
        String selectQuery;
        int count = 0;
        selectQuery = "SELECT count(*) FROM HISTORY WHERE UTS_NO=?"
                + " ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{utsCaps});
        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return count;
    }

}
