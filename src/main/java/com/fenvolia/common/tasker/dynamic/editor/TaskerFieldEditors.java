/*
 * Picks the editor for an input and converts values to and from text. getFieldEditor builds one of
 * each editor for the input and returns the first whose isRightType accepts it, so list order
 * settles overlaps. Converters sit in a static map filled on first use and looked up by exact
 * class, so types without one, or subclasses of mapped types, get null.
 */
package com.fenvolia.common.tasker.dynamic.editor;

import com.fenvolia.common.tasker.dynamic.ActivityConfigDynamic;
import com.fenvolia.common.tasker.dynamic.TaskerDynamicInput;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskerFieldEditors extends ArrayList<TaskerFieldEditor> {

    private static HashMap<Class<?>,StringConverter> stringConverters;

    public static ArrayList<TaskerFieldEditor> getEditors(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        ArrayList<TaskerFieldEditor> editors = new ArrayList<>();
        editors.add(new TaskerFieldEditorText(context,inputMethod,parentObject));
        editors.add(new TaskerFieldEditorMultiOptions(context,inputMethod,parentObject));
        editors.add(new TaskerFieldEditorOptions(context,inputMethod,parentObject));
        editors.add(new TaskerFieldEditorBoolean(context,inputMethod,parentObject));
        editors.add(new TaskerFieldEditorTexts(context,inputMethod,parentObject));

        editors.add(new TaskerFieldEditorCategory(context,inputMethod,parentObject));
        editors.add(new TaskerFieldEditorScreen(context,inputMethod,parentObject));
        return editors;
    }

    /**
     * Returns null when nothing matches, for example an Integer input without the IsCategory or
     * IsScreen flag.
     */
    public static TaskerFieldEditor getFieldEditor(ActivityConfigDynamic context, TaskerDynamicInput.TaskerDynamicInputMethod inputMethod, Object parentObject) {
        ArrayList<TaskerFieldEditor> editors = getEditors(context, inputMethod, parentObject);
        for (TaskerFieldEditor editor : editors) {
            if(editor.isRightType(inputMethod)) return editor;
        }
        return null;
    }

    public static StringConverter getStringConverter(Class<?> clss) {
        if(stringConverters == null) {
            stringConverters = new HashMap<>();
            stringConverters.put(Boolean.class,new StringConverterBoolean());
            stringConverters.put(String.class,new StringConverterString());
            stringConverters.put(String[].class,new StringConverterStringArray());
        }
        return stringConverters.get(clss);
    }

    public static <T> T convert(Class<T> clss, String value, String separator) {
        // A null string yields null before any converter lookup.
        if(value == null ) return null;

        StringConverter<T> converter = getStringConverter(clss);
        if(converter == null) return null;

        return converter.convert(value,separator);
    }


    public static <T> String convert(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod) {
        // Uses the method's current value and its own separator.
        return convert(inputMethod.getValue(),inputMethod.getSeparator());
    }


    public static <T> String convert(T item, String separator) {
        // Null items give an empty string, but a type with no converter gives null; an Integer
        // item, for one, returns null.
        if(item == null ) return "";
        StringConverter<T> converter = getStringConverter(item.getClass());
        if(converter == null) return null;

        return converter.convert(item,separator);
    }

}
