package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Last message per condition, keyed by plugin instance id and edit activity. "Fake event"
 * conditions are armed by a valid message here and disarmed once they fire (see
 * BroadcastReceiverQuery.handleFakeEvent).
 */
public class TaskerConditionIDsDB extends SQLiteOpenHelper {

    private static TaskerConditionIDsDB instance = null;

    public static final String DATABASE_NAME = "taskerconditionids.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "TaskerConditionIDs";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ACTIVITY = "activity";
    private static final String COLUMN_LAST_MESSAGE = "lastmessage";

    /**
     * One helper per process, kept on the application context.
     */
    public static synchronized TaskerConditionIDsDB getHelper(Context context) {
        if (instance == null)
            instance = new TaskerConditionIDsDB(context.getApplicationContext());
        return instance;
    }

    private TaskerConditionIDsDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " TEXT, " + COLUMN_ACTIVITY + " TEXT, "
                + COLUMN_LAST_MESSAGE + " TEXT, PRIMARY KEY (" + COLUMN_ID + ", " + COLUMN_ACTIVITY + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the record, or replaces the one with the same id and activity.
     */
    public void setLastMessage(TaskerConditionID taskerConditionId) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, taskerConditionId.getId());
        cv.put(COLUMN_ACTIVITY, taskerConditionId.getActivity().getName());
        cv.put(COLUMN_LAST_MESSAGE, taskerConditionId.getLastMessage());
        getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null when no message was stored for that condition.
     */
    public TaskerConditionID getLastMessage(String id, Class<?> activity) {
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, new String[]{COLUMN_LAST_MESSAGE},
                COLUMN_ID + "=? AND " + COLUMN_ACTIVITY + "=?", new String[]{id, activity.getName()}, null, null, null);
        try {
            if (!cursor.moveToFirst())
                return null;
            return new TaskerConditionID(id, cursor.getString(0), activity);
        } finally {
            cursor.close();
        }
    }

    /**
     * Sets the message of every stored condition of that edit activity. Conditions never queried
     * yet have no record and stay without one.
     */
    public void setLastMessagesForAll(String message, Class<?> activity) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_LAST_MESSAGE, message);
        getWritableDatabase().update(TABLE_NAME, cv, COLUMN_ACTIVITY + "=?", new String[]{activity.getName()});
    }
}
