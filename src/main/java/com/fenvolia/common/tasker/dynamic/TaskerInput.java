package com.fenvolia.common.tasker.dynamic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes one input. Name and Description are string resource ids, shown as the preference title
 * and summary. Kept at runtime so the getters can be found by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerInput {


        static final int NULL_VALUE_TASKER_INPUT_INT = 141412421;
        static final String NULL_VALUE_TASKER_INPUT = "!)!$)=!\"/$)=/)!=";
        public static final String FILE_TYPE_ANY = "*/*";
        public static final String FILE_TYPE_IMAGE = "image/*";
        int Name();
        int Description();
        int Order();
        /**
         * Resource id of a default, read as text. This constant means no default is set.
         */
        int DefaultValue() default NULL_VALUE_TASKER_INPUT_INT;
        String FileType() default FILE_TYPE_ANY;
        /**
         * Each entry has the form "key:value". The default single sentinel entry means no options.
         */
        String[] Options() default NULL_VALUE_TASKER_INPUT;
        boolean IsFile() default false;
        boolean IsFileIpack() default false;
        boolean IsFileMultiple() default false;
        boolean IsScreen() default false;
        boolean IsCategory() default false;
        boolean IsSeparator() default false;
        boolean IsColor() default false;
        boolean HasColorTransparency() default false;

        boolean IsOptionsMultiple() default false;
    }
