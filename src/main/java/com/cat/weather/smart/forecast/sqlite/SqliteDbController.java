/*
 * Stores the searched-location history in a local SQLite table through static methods backed by
 * one lazily created singleton. Init must run once with a Context before AddHistory, GetCities or
 * Delete, and each of these throws NullPointerException while the singleton is still null. The
 * inner helper creates the table on first open. On a version change it drops and recreates the
 * table, so stored history does not survive an upgrade. Rows are read back as HistoryEntity
 * objects, with every column taken as text.
 */
package com.cat.weather.smart.forecast.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class SqliteDbController {
    private static SqliteDbController instance;

    private final static String DB_NAME = "LOCATION_HISTORY";
    private DBHelper dbHelper;
    private final static String HIST_TABLE = "history";
    private final static String CITY_NAME = "city_name";
    private final static String ID = "id";
    private final static String LAT = "lat";
    private final static String LON = "lon";

    private SqliteDbController(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Later calls are ignored, so the Context passed first is the one kept for as long as the
     * static singleton lives.
     */
    public static void Init(Context context) {
        if (instance == null) {
            instance = new SqliteDbController(context);
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. No uniqueness
     * is enforced, so the same city can be stored more than once.
     */
    public static long AddHistory(String city, String lat, String lon) {
        if (instance == null)
            throw new NullPointerException();

        SQLiteDatabase db = instance.dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CITY_NAME, city);
        cv.put(LAT, lat);
        cv.put(LON, lon);
        return db.insert(HIST_TABLE, null, cv);
    }

    public static ArrayList<HistoryEntity> GetCities() {
        if (instance == null)
            throw new NullPointerException();

        SQLiteDatabase db = instance.dbHelper.getWritableDatabase();
        ArrayList<HistoryEntity> resultList = new ArrayList<>();
        HistoryEntity historyEntity;

        // Newest first: id is autoincrement, so the highest id is the last row added.
        String selectQuery = "SELECT  * FROM " + HIST_TABLE + " ORDER BY " + ID + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                historyEntity = new HistoryEntity();
                historyEntity.id = cursor.getString(cursor.getColumnIndex(ID));
                historyEntity.city = cursor.getString(cursor.getColumnIndex(CITY_NAME));
                historyEntity.lat = cursor.getString(cursor.getColumnIndex(LAT));
                historyEntity.lon = cursor.getString(cursor.getColumnIndex(LON));
                resultList.add(historyEntity);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return resultList;
    }

    /**
     * Removes every row whose city name equals the argument exactly, including duplicates, then
     * closes the database.
     */
    public static void Delete(String city) {
        if (instance == null)
            throw new NullPointerException();

        SQLiteDatabase db = instance.dbHelper.getWritableDatabase();
        db.delete(HIST_TABLE, CITY_NAME + " = ?",
                new String[]{city});
        db.close();
    }

    class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + HIST_TABLE + " ("
                    + ID + " integer primary key autoincrement,"
                    + CITY_NAME + " text,"
                    + LON + " text,"
                    + LAT + " text"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + HIST_TABLE);
            onCreate(db);
        }
    }
}
