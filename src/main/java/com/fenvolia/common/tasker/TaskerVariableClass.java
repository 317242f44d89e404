/*
 * Describes one output variable: its name, labels, supported API range and the getter that is
 * invoked reflectively to read its value. Instances come either from a TaskerVariable annotation
 * and its method, or from the plain name and label constructors, which addTaskerVariablesFromRegex
 * uses for named regex groups. getName adds "()" when the variable is marked multiple, and equals
 * and hashCode compare that suffixed name, so a multiple variable and a single one with the same
 * base name are different.
 */
package com.fenvolia.common.tasker;

import android.content.Context;

import com.fenvolia.common.tasker.dynamic.TaskerInput;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class TaskerVariableClass {
	/**
	 * Example: named groups "a" and "b" with getAllResults true give "a()", "b()", "regexgroups"
	 * (multiple, so "regexgroups()") and "regexmatch()". With false they give "a", "b",
	 * "regexgroups()" and "regexmatch". The "()" here is part of the stored name, not the multiple
	 * flag.
	 */
	public static void addTaskerVariablesFromRegex(
			ArrayList<TaskerVariableClass> taskerVariables,
			String regex, boolean getAllResults) {
		String resultSuffix = getAllResults?"()":"";
		for (String path : com.fenvolia.common.Util.getGroupNames(regex)) {
			if (getAllResults) {
				TaskerVariableClass taskerVariable = new TaskerVariableClass(path + resultSuffix, "All \"" + path + "\"", "All matches for group \"" + path + "\"");				
				taskerVariables.add(taskerVariable);
			}
			else {
				TaskerVariableClass taskerVariable = new TaskerVariableClass(path, "First \"" + path + "\"", "First match for group \"" + path + "\"");				
				taskerVariables.add(taskerVariable);
			}
		}
		TaskerVariableClass taskerVariableRegexGroupsArray = new TaskerVariableClass("regexgroups", "Regex Groups").setMultiple(true);				
		taskerVariables.add(taskerVariableRegexGroupsArray);
		TaskerVariableClass taskerVariableRegexMatchArray = new TaskerVariableClass("regexmatch" + resultSuffix, "Regex Match");				
		taskerVariables.add(taskerVariableRegexMatchArray);
	}
	
	public String getName() {
		// For example, a multiple variable named "items" reports "items()".
		return isMultiple()?name + "()":name;
	}
	
	public String getOriginalName() {
		return originalName;
	}
	public void setName(String name) {
		this.name = name;
	}

	private String name;
	/**
	 * Set only by the annotation constructor, so it is null for instances made from a plain name.
	 * setName leaves it unchanged.
	 */
	private String originalName;
	private String label;
	private String htmlLabel;
	private Method method;
	private int minApi;
	private int maxApi;
	private boolean multiple;
	
	public TaskerVariableClass(Context context, TaskerVariable annotation, String namePrefix, Method method, Object object) {
		this.method = method;		
		this.minApi = annotation.MinApi();
		this.maxApi = annotation.MaxApi();
		setMultiple(annotation.Multiple());
		String methodNameForDynamic = annotation.Dynamic();
		String varName = getDynamicVarName(context, object, methodNameForDynamic);
		if (varName == null)  {
			// Name precedence: the dynamic name is used as is, with no prefix; otherwise
			// namePrefix plus annotation Name; otherwise a name derived from the getter. For
			// example, prefix "x" and getTitle give "xtitle".
			name = annotation.Name().equals("")?getVarNameFromMethod(namePrefix, method):namePrefix + annotation.Name();
		} else name = varName;	
		this.originalName = name;
		label = annotation.Label()==null?name:annotation.Label();
		htmlLabel = annotation.HtmlLabel();
	}

	/**
	 * Invokes the public no-argument method named by Dynamic on object. If it returns an empty
	 * string, the string resource in that method's TaskerInput DefaultValue is used instead. Any
	 * exception yields null, so the constructor falls back to the static naming.
	 */
	private String getDynamicVarName(Context context, Object object, String methodNameForDynamic) {
		String varName = null;
		if (!com.fenvolia.common.Util.isEmpty(methodNameForDynamic) && object != null) {
			try {
				Method method = object.getClass().getMethod(methodNameForDynamic);
				varName = (String) method.invoke(object);
				if (com.fenvolia.common.Util.isEmpty(varName)) {
					TaskerInput annotation = method.getAnnotation(TaskerInput.class);
					if (annotation != null)
					return context.getString(annotation.DefaultValue());
				}
				com.fenvolia.common.Util.isNotEmpty(varName);
			} catch (Exception e) {
				e.printStackTrace();
				varName = null;
			}
		}
		return varName;
	}

	public TaskerVariableClass(String name, String label, String htmlLabel) {
		this.name = name;
		this.label = label;
		this.htmlLabel = htmlLabel;
	}

	public TaskerVariableClass(String name, String label) {
		this(name, label, label);  
	}

	public TaskerVariableClass(String name) {
		this(name, name, name);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getHtmlLabel() {
		return htmlLabel;
	}

	public void setHtmlLabel(String htmlLabel) {
		this.htmlLabel = htmlLabel;
	}


	private static String getVarNameFromMethod(String namePrefix, Method method) {
		// Only a leading "get" is removed: getStartTime gives "starttime", while isOpen stays
		// "isopen".
		return namePrefix + method.getName().replaceFirst("^get", "").toLowerCase();
	}

	@Override
	public String toString() {
		// Produces three lines: the "%"-prefixed name, the label and the HTML label.
		return "%" + getName() + "\n" + getLabel() + "\n" + getHtmlLabel();
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}
	/**
	 * A String result is returned as it is, and a String[] result is rendered as Arrays.toString,
	 * for example "[a, b]". Any other return type, a null method or a reflective failure gives
	 * null.
	 */
	public String getValue(Object object) {

		try {
			Object returnValue = method != null ? method.invoke(object): null;
			if (returnValue != null) {
				if (String.class.isAssignableFrom(returnValue.getClass())) {
					return returnValue.toString(); 
				} else if (String[].class.isAssignableFrom(returnValue.getClass())) { 
					return Arrays.toString((String[])returnValue);
				} 
			}
		} catch (IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {

		}
		return null;
	}

	/**
	 * Returns the getter's result as a String array. A missing method or a reflective failure
	 * gives null.
	 */
	public String[] getValueArray(Object object) {
		if (method != null) {
		try {
			return (String[])method.invoke(object);
		} catch (IllegalArgumentException | IllegalAccessException
				| InvocationTargetException e) {

		}
		}
		return null;	
	}
	
	public boolean isCalendar() {
		// Checks the declared return type, without invoking the getter, so a caller can decide
		// whether to use getValueCalendar.
		return method != null? Calendar.class.isAssignableFrom(method.getReturnType()):false;	
	}
	
	public Calendar getValueCalendar(Object object) {
		if (method != null) {
			try {				
				return (Calendar) method.invoke(object);
			} catch (IllegalArgumentException | IllegalAccessException
					| InvocationTargetException e) {
	
			}				
		}
		return null;
	}

	public boolean isMultiple() {
		return multiple;
	}

	/**
	 * Returns this so that it can be chained onto a constructor, as in
	 * addTaskerVariablesFromRegex.
	 */
	public TaskerVariableClass setMultiple(boolean multiple) {
		this.multiple = multiple;
		return this;
	}

	public int getMinApi() {
		return minApi;
	}

	public void setMinApi(int minApi) {
		this.minApi = minApi;
	}

	public int getMaxApi() {
		return maxApi;
	}

	public void setMaxApi(int maxApi) {
		this.maxApi = maxApi;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality uses only getName, matching hashCode below.
		TaskerVariableClass other = (TaskerVariableClass)o;
		return other.getName().equals(getName());
	}
	@Override
	public int hashCode() {
		return getName().hashCode();
	}
}
