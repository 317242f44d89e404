package com.fenvolia.common.tasker.dynamic.editor;

/**
 * Converts a field value to its stored text and back. The separator is used by list values.
 */
public abstract class StringConverter<T> {

    public abstract T convert(String str, String separator);

    /**
     * Null gives null; otherwise the value's own text.
     */
    public String convert(T item, String separator) {
        return item == null ? null : item.toString();
    }
}
