/*
 * Identity converter: String text is returned unchanged and the separator is ignored.
 */
package com.fenvolia.common.tasker.dynamic.editor;

public class StringConverterString extends StringConverter<String> {

    @Override
    public String convert(String str, String separator) {
        return str;
    }
}
