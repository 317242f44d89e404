/*
 * Stores OtherApp items in an SQLite database through the shared ItemDB base, adding a name column
 * and a text column for the enabled flag. A single process-wide instance is created on the first
 * call to getHelper. The overrides here supply the table name, empty items, column definitions and
 * the mapping of the enabled flag to and from rows.
 */
package com.fenvolia.autopebble.otherapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common8.db.ItemDB;

public class OtherAppDB extends ItemDB<OtherApps,OtherApp,OtherAppControl> {

    private static OtherAppDB instance = null;

    public static final String DATABASE_NAME = "otherapps.db";

    /**
     * Synchronized so that concurrent first calls build only one helper; the context from the
     * first call is the one kept.
     */
    public static synchronized OtherAppDB getHelper(Context context) {
        if (instance == null)
            instance = new OtherAppDB(context);

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_NAME = "OtherApps";
    private static final String COLUMN_ENABLED = "enabled";

    private static final int DATABASE_COLUMN_ENABLED_VERSION = 2;

    private OtherAppDB(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void fillContentValues(ContentValues cv, OtherApp item) {
        // The flag is stored as the text "1" or "0" because the column is created as a text
        // column.
        cv.put(COLUMN_ENABLED, item.isEnabled() ? "1" : "0");
    }

    @Override
    protected OtherApps getEmptyItems() {
        return new OtherApps();
    }

    @Override
    protected OtherApp getEmptyItem() {
        return new OtherApp(context);
    }

    @Override
    protected void notifyException(Context context, Throwable ex) {
        UtilAutoPebble.notifyException(context,ex);
    }

    @Override
    protected void fillItem(OtherApp item, Cursor cursor) {
        String s = cursor.getString(cursor.getColumnIndex(COLUMN_ENABLED));
        // Any value other than "1", including null, reads as disabled.
        item.setEnabled(s!=null && s.equals("1"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Hands the base helper the enabled column and the version it appeared in (2), together
        // with the version being upgraded from.
        onUpgradeNewTextColumn(db, COLUMN_ENABLED, DATABASE_COLUMN_ENABLED_VERSION, oldVersion);
    }

    @Override
    protected boolean includeNameColumn() {
        return true;
    }

    @Override
    protected void addSpecificColumns(final StringBuilder sb) {
        addTextColumn(sb, COLUMN_ENABLED);
    }
}
