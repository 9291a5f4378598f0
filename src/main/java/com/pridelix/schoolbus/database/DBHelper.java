/*
 * Stores saved login rows (phone, server, country code, password, auto and remember flags) in one
 * SQLite table whose key is phone and server together. onCreate builds the table the first time
 * the file is opened; replace, query, delete and update each get the database from the helper and
 * work on that table. onUpgrade is empty, so raising VERSION leaves the existing schema as it is.
 */
package com.pridelix.schoolbus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String PARAM_ID = "_id";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_SERVER = "server";
    public static final String PARAM_COUNTRY_CODE = "countrycode";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_AUTO = "auto";
    public static final String PARAM_REMEMBER = "remember";


    /**
     * Changing this name opens a different file, and rows saved under the old name are not read.
     */
    private static final String DB_NAME = "shcoolbus.db";
    private static final String TABLE_NAME = "userinfo";
    private static final int VERSION = 1;
    /**
     * The composite key lets one phone have rows for several servers; a second row with the same
     * phone and server conflicts, which replace resolves by overwriting.
     */
    private static final String CREATE_TABLE = "create table " + TABLE_NAME + "("
            + PARAM_PHONE + " text " + ", "
            + PARAM_SERVER + " text" + ", "
            + PARAM_COUNTRY_CODE + " text" + ", "
            + PARAM_PASSWORD + " text" + ","
            + PARAM_AUTO + " integer" + ","
            + PARAM_REMEMBER + " integer" + " , "
            + "PRIMARY KEY(" + PARAM_PHONE + "," + PARAM_SERVER + ")"
            + ")";

    /**
     * Set only in onCreate, so it stays null when the file already existed; close then relies on
     * super.close alone.
     */
    private SQLiteDatabase db;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context) {
        this(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void replace(ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes any row with the same phone and server, then inserts the values; the returned
        // row id is discarded.
        db.replace(TABLE_NAME, null, values);
    }

    @Override
    public void close() {
        if (db != null) {
            db.close();
        }
        super.close();
    }

    public Cursor query() {
        SQLiteDatabase db = this.getReadableDatabase();
        // All columns and all rows, in no set order; the caller owns the Cursor and must close it.
        return db.query(TABLE_NAME, null,
                null, null, null, null, null, null);
    }

    public void delete(String phone, String server) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the row that matches both key parts.
        db.delete(TABLE_NAME, "phone=? and server=?", new String[]{phone, server});
    }

    public void delete(String server) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every saved phone for that server.
        db.delete(TABLE_NAME, "server=?", new String[]{server});
    }

    public void update(ContentValues values, String where, String[] args) {
        SQLiteDatabase db = this.getWritableDatabase();
        // where and args pass straight through; a null where updates every row.
        db.update(TABLE_NAME, values, where, args);
    }
}
