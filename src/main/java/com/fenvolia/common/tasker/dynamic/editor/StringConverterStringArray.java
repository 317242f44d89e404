/*
 * Converts between delimited text and a String array with the Util CSV helpers, using the caller's
 * separator in both directions.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import com.fenvolia.common.Util;

public class StringConverterStringArray extends StringConverter<String[]> {
    @Override
    public String[] convert(String str, String separator) {
        return Util.getArrayFromCsv(str,separator);
    }

    @Override
    public String convert(String[] item, String separator) {
        return Util.getCsvFromArrayList(item,separator);
    }
}
