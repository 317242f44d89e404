package com.fenvolia.common.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers over lists.
 */
public class CollectionUtils {

    /**
     * Function used by select, for example to get the name or the id of an item.
     */
    public interface IFunc<T, R> {
        R run(T item);
    }

    /**
     * Maps every item in order. The result is a new ArrayList, so callers may add to it.
     */
    public static <T, R> List<R> select(List<T> items, IFunc<T, R> func) {
        ArrayList<R> result = new ArrayList<R>();
        for (T item : items) {
            result.add(func.run(item));
        }
        return result;
    }
}
