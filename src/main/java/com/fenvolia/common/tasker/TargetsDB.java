package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Per message target: the status of the last message for it (1 accepted, 0 not) and the last
 * message received.
 */
public class TargetsDB extends SQLiteOpenHelper {

    private static TargetsDB instance = null;

    public static final String DATABASE_NAME = "targets.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "Targets";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_LAST_STATUS = "laststatus";
    private static final String COLUMN_LAST_MESSAGE = "lastmessage";

    /**
     * One helper per process, kept on the application context.
     */
    public static synchronized TargetsDB getHelper(Context context) {
        if (instance == null)
            instance = new TargetsDB(context.getApplicationContext());
        return instance;
    }

    private TargetsDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " TEXT PRIMARY KEY, " + COLUMN_LAST_STATUS + " INTEGER, "
                + COLUMN_LAST_MESSAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the message on every known target.
     */
    public void updateLastMessages(String message) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_LAST_MESSAGE, message);
        getWritableDatabase().update(TABLE_NAME, cv, null, null);
    }

    /**
     * Updates the target's status, adding the target when it is not known yet.
     */
    public void setCurrentStatus(Target target) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_LAST_STATUS, target.getLastStatus());
        int updated = db.update(TABLE_NAME, cv, COLUMN_ID + "=?", new String[]{target.getId()});
        if (updated == 0) {
            cv.put(COLUMN_ID, target.getId());
            db.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Null when the target has no stored status.
     */
    public Target getLastStatus(String id) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{COLUMN_LAST_STATUS},
                COLUMN_ID + "=?", new String[]{id}, null, null, null);
        try {
            if (!cursor.moveToFirst())
                return null;
            Target target = new Target();
            target.setId(id);
            target.setLastStatus(cursor.getInt(0));
            return target;
        } finally {
            cursor.close();
        }
    }
}
