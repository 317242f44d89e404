/*
 * Converts text to and from Boolean through the Util helpers, passing null as the parse fallback;
 * the separator is ignored.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import com.fenvolia.common.Util;

public class StringConverterBoolean extends StringConverter<Boolean> {

    @Override
    public Boolean convert(String str, String separator) {
        return Util.parseBoolean(str,null);
    }

    @Override
    public String convert(Boolean item, String separator) {
        return Util.getBooleanString(item);
    }
}
