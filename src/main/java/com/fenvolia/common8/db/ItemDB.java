package com.fenvolia.common8.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import java.util.ArrayList;

/**
 * Stores items in one table keyed by their id, with an optional name column and the columns a
 * subclass adds. Errors are handed to notifyException.
 */
public abstract class ItemDB<TItems extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TItems, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TItems, TControl>> extends SQLiteOpenHelper {

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";

    protected Context context;

    protected ItemDB(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
        this.context = context;
    }

    protected abstract String getTableName();

    /**
     * Puts the subclass's own columns; id and name are put by the base.
     */
    protected abstract void fillContentValues(ContentValues cv, TItem item);

    protected abstract TItems getEmptyItems();

    protected abstract TItem getEmptyItem();

    protected abstract void notifyException(Context context, Throwable ex);

    /**
     * Reads the subclass's own columns; id and name are read by the base.
     */
    protected abstract void fillItem(TItem item, Cursor cursor);

    /**
     * Appends the subclass's own column definitions to the CREATE TABLE statement, e.g. with
     * addTextColumn.
     */
    protected abstract void addSpecificColumns(StringBuilder sb);

    protected boolean includeNameColumn() {
        return false;
    }

    /**
     * Creates the table: id TEXT PRIMARY KEY, then name TEXT when includeNameColumn, then the
     * specific columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(getTableName()).append(" (").append(COLUMN_ID).append(" TEXT PRIMARY KEY");
        if (includeNameColumn()) {
            addTextColumn(sb, COLUMN_NAME);
        }
        addSpecificColumns(sb);
        sb.append(")");
        db.execSQL(sb.toString());
    }

    protected void addTextColumn(StringBuilder sb, String column) {
        sb.append(", ").append(column).append(" TEXT");
    }

    /**
     * Adds a text column that appeared in schema version versionAdded, when upgrading from an
     * older version.
     */
    protected void onUpgradeNewTextColumn(SQLiteDatabase db, String column, int versionAdded, int oldVersion) {
        if (oldVersion < versionAdded) {
            db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + column + " TEXT");
        }
    }

    /**
     * Returns the item with this id, or null when there is none or after an error.
     */
    public TItem select(String id) {
        TItem item = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(getTableName(), null, COLUMN_ID + " = ?", new String[]{id}, null, null, null);
            if (cursor.moveToFirst()) {
                item = getItem(cursor);
            }
        } catch (Exception ex) {
            notifyException(context, ex);
        } finally {
            if (cursor != null) cursor.close();
        }
        return item;
    }

    /**
     * Returns all items; after an error, the ones read before it (callers iterate the result, so
     * it is never null).
     */
    public TItems selectAll() {
        TItems items = getEmptyItems();
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(getTableName(), null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                items.add(getItem(cursor));
            }
        } catch (Exception ex) {
            notifyException(context, ex);
        } finally {
            if (cursor != null) cursor.close();
        }
        return items;
    }

    /**
     * Adds the item; an item stored with the same id is replaced.
     */
    public void insert(TItem item) {
        try {
            getWritableDatabase().insertWithOnConflict(getTableName(), null, getContentValues(item), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ex) {
            notifyException(context, ex);
        }
    }

    /**
     * Saves the item over the stored one with its id. Does nothing when there is none.
     */
    public void update(TItem item) {
        try {
            getWritableDatabase().update(getTableName(), getContentValues(item), COLUMN_ID + " = ?", new String[]{item.getId()});
        } catch (Exception ex) {
            notifyException(context, ex);
        }
    }

    /**
     * Removes the stored item with the item's id.
     */
    public void delete(TItem item) {
        try {
            getWritableDatabase().delete(getTableName(), COLUMN_ID + " = ?", new String[]{item.getId()});
        } catch (Exception ex) {
            notifyException(context, ex);
        }
    }

    private ContentValues getContentValues(TItem item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, item.getId());
        if (includeNameColumn()) {
            cv.put(COLUMN_NAME, item.getName());
        }
        fillContentValues(cv, item);
        return cv;
    }

    private TItem getItem(Cursor cursor) {
        TItem item = getEmptyItem();
        item.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        if (includeNameColumn()) {
            item.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        }
        fillItem(item, cursor);
        return item;
    }
}
