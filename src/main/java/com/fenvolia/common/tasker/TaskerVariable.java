/*
 * Marks getter methods whose return values are exposed as plugin output variables;
 * TaskerVariableClass reads it at runtime. An empty Name or Dynamic means no override, and the
 * wide default API range accepts any level.
 */
package com.fenvolia.common.tasker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerVariable {	
	String Name() default "";
	String Dynamic() default "";
	String Label();
	String HtmlLabel() default "";
	boolean Multiple() default false;
	int MinApi() default 0;
	int MaxApi() default 999999;
}
