package com.fenvolia.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite store of the log rows (date, message, category). One helper per process, bound to the
 * application context.
 */
public class LogDB extends SQLiteOpenHelper {

    private static LogDB instance = null;

    public static final String DATABASE_NAME = "logs.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "Logs";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_MESSAGE = "message";
    private static final String COLUMN_CATEGORY = "category";

    /**
     * Entries written without a category are kept under this name, so every tab has a name to
     * compare.
     */
    private static final String CATEGORY_NONE = "System";

    public static synchronized LogDB getHelper(Context context) {
        if (instance == null)
            instance = new LogDB(context.getApplicationContext());

        return instance;
    }

    private LogDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DATE + " TEXT NOT NULL, "
                + COLUMN_MESSAGE + " TEXT, "
                + COLUMN_CATEGORY + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private static String getCategoryName(String category) {
        return category == null ? CATEGORY_NONE : category;
    }

    /**
     * The date is stored as given ("yyyy-MM-dd HH:mm:ss.SSS"), so it sorts as text.
     */
    public synchronized void insertLog(String date, String message, String category) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DATE, date);
        cv.put(COLUMN_MESSAGE, message);
        cv.put(COLUMN_CATEGORY, getCategoryName(category));
        getWritableDatabase().insert(TABLE_NAME, null, cv);
    }

    /**
     * All logs, oldest first, so categories keep the order in which they first appeared.
     */
    public synchronized Logs getLogs() {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COLUMN_DATE + " ASC, " + COLUMN_ID + " ASC");
        return getLogs(cursor);
    }

    /**
     * Logs of one category, newest first. A null category means the entries written without one.
     */
    public synchronized Logs getLogsByCategory(String category) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, COLUMN_CATEGORY + " = ?", new String[]{getCategoryName(category)}, null, null, COLUMN_DATE + " DESC, " + COLUMN_ID + " DESC");
        return getLogs(cursor);
    }

    private Logs getLogs(Cursor cursor) {
        Logs logs = new Logs();
        try {
            int dateIndex = cursor.getColumnIndex(COLUMN_DATE);
            int messageIndex = cursor.getColumnIndex(COLUMN_MESSAGE);
            int categoryIndex = cursor.getColumnIndex(COLUMN_CATEGORY);
            while (cursor.moveToNext()) {
                Log log = new Log();
                log.setDate(cursor.getString(dateIndex));
                log.setMessage(cursor.getString(messageIndex));
                log.setCategory(cursor.getString(categoryIndex));
                logs.add(log);
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    public synchronized void clear() {
        getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
