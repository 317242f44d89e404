package com.fenvolia.common;

import android.content.Context;

import com.fenvolia.common.action.Func2;

import java.util.ArrayList;

/**
 * List queries. An item whose function throws is reported through Util.notifyException and
 * skipped.
 */
public class UtilList {

    /**
     * New list with the items for which func returns true, in their order. A null answer counts
     * as false.
     */
    public static <T> ArrayList<T> where(Context context, Iterable<T> items, Func2<T, Boolean> func) {
        ArrayList<T> result = new ArrayList<T>();
        for (T item : items) {
            try {
                if (Boolean.TRUE.equals(func.call(item)))
                    result.add(item);
            } catch (Exception e) {
                Util.notifyException(context, e);
            }
        }
        return result;
    }

    /**
     * First item for which func returns true, or null when there is none.
     */
    public static <T> T first(Context context, Iterable<T> items, Func2<T, Boolean> func) {
        for (T item : items) {
            try {
                if (Boolean.TRUE.equals(func.call(item)))
                    return item;
            } catch (Exception e) {
                Util.notifyException(context, e);
            }
        }
        return null;
    }

    /**
     * Maps every item in order.
     */
    public static <T, R> ArrayList<R> select(Context context, T[] items, Func2<T, R> func) {
        ArrayList<R> result = new ArrayList<R>();
        for (T item : items) {
            try {
                result.add(func.call(item));
            } catch (Exception e) {
                Util.notifyException(context, e);
            }
        }
        return result;
    }
}
