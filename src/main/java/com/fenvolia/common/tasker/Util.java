/*
 * Helpers for plugin screens and broadcasts. They validate variable names and show a toast on
 * failure, push global variables in one TaskerIntent broadcast, parse messages of the form
 * "params=:=command", launch the host app with a fallback package and an install prompt, and
 * normalise free text into variable-safe names.
 */
package com.fenvolia.common.tasker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvolia.common.dialogs.DialogOkCancel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Util {
	// only lowercase letters
	private static Pattern patternLocalVar = Pattern.compile("[a-z]+");
	// only uppercase letters
	private static Pattern patternGlobalVar = Pattern.compile("[A-Z]+");

	public static boolean validateLocalVar(Context context, String local) {
		return validateVar(context, local, patternLocalVar, "lowercase");
	}

	public static boolean validateGlobalVar(Context context, String global) {
		return validateVar(context, global, patternGlobalVar, "UPPERCASE");
	}

	private static boolean validateVar(Context context, String varname,
			Pattern pattern, String casedesc) {
		// matches() requires the whole string to fit the pattern, so "abc" passes as local while
		// "ab1" and "" fail.
		boolean valid = pattern.matcher(varname).matches();

		if (!valid)
			Toast
					.makeText(context,
							"Variable Name must be only " + casedesc
									+ " letters", Toast.LENGTH_SHORT).show();

		return valid;
	}

	public static void updateGlobalVars(Context context,
			HashMap<String, String> globalVarsCollection) {
		// One intent collects an action for every named entry. It is broadcast only if at least
		// one action was added and a receiver exists.
		TaskerIntent i = new TaskerIntent("SET_GLOBAL_VARS");

		int globalVarCount = 0;

		for (Map.Entry<String, String> globalVarPairs : globalVarsCollection.entrySet()) {

			String global = globalVarPairs.getKey();
			String value = globalVarPairs.getValue();
			// A null value is sent as an empty string, but an entry with a null or empty name is
			// skipped.
			if (value == null)
				value = "";

			if (global == null || global.equals(""))
				continue; // no variable name

			// Each action gets the "%"-prefixed variable name, its value and two false arguments,
			// and sets the task to the maximum priority.
			i.addAction(547).addArg("%" + global).addArg(value).addArg(false).addArg(false).setTaskPriority(TaskerIntent.getMaxPriority());

			globalVarCount++;
		}
		if (globalVarCount > 0 && i.receiverExists(context))
			context.sendBroadcast(i);
	}
	
	private static final String commandSeparator = "=:=";

	/**
	 * The full message is always kept. Text before "=:=" is split on spaces into params; one
	 * following part becomes the command, and several become a command list. Example: "a
	 * b=:=x=:=y" gives params "a", "b" and commands "x", "y". With "p=:=", split drops the
	 * trailing empty part, so no command is set.
	 */
	public static MessageAndCommand getMessageAndCommand(String message) {
		MessageAndCommand returnValue = null;
		if (message != null) {
			returnValue = new MessageAndCommand();
			returnValue.setMessage(message);
			if (message.contains(commandSeparator)) {
				String[] split = message.split(commandSeparator);
				String commandParams = null;
				if (split.length > 0) commandParams = split[0];
				if (commandParams != null) {
					String[] commandParamsArray = commandParams.split(" ");
					for (String commandParam : commandParamsArray) {
						returnValue.addCommandParam(commandParam);
					}
				}
				if (split.length == 2) {
					String command = split[1];
					returnValue.setCommand(command);
				} else if (split.length > 2) {
					for (int i = 1; i < split.length; i++) {
						String multipleCommand = split[i];
						returnValue.addCommand(multipleCommand);
					}
				}
			}
		}
		return returnValue;
	}

	public static void setLastPluginMessage(Context context, String message, Class<?> activity) {
		TaskerConditionIDsDB db = TaskerConditionIDsDB.getHelper(context);
		db.setLastMessagesForAll(message, activity);
	}
	
	public static Intent getOpenTaskerIntent(boolean market) {
		Intent i = null;
		try {
			i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);

			// The market flag selects which of the two package names is used; the launcher
			// activity is that package plus ".Tasker".
			String packageName = market?"net.dinglisch.android.taskerm":"net.dinglisch.android.tasker";

			i.setClassName(packageName, packageName + ".Tasker");
		} catch (Exception e) {
			i = null;
		}
		return i;
	}
	
	/**
	 * The market package is tried first and the other second. If neither activity exists, a dialog
	 * offers the install intent.
	 */
	public static void openTasker(final Context context) {
		try {
			context.startActivity(getOpenTaskerIntent(true));
		} catch (ActivityNotFoundException anf) {
			try { 
				context.startActivity(getOpenTaskerIntent(false));
			} catch (ActivityNotFoundException stillNotFound) {				
				DialogOkCancel.show(context, "Error", "Tasker doesn't seem to be installed. Get it now?",  
	                    new Runnable() {
							@Override
							public void run() {
								context.startActivity(TaskerIntent.getTaskerInstallIntent(true));	
							}
	                	
	                });
			}
		}		
	}

	public static ArrayList<String> getVariableCompatibleNames(String commandParamsSeparatedString) {
		ArrayList<String> names = new ArrayList<String>();
		// The comma-separated input is split by the common Util, and each part is then normalised.
		ArrayList<String> namesDirty = com.fenvolia.common.Util.getArrayListFromCsv(commandParamsSeparatedString);
		for (String nameDirty : namesDirty) {
			names.add(getVariableCompatibleName(nameDirty));
		}
		return names;
	}
	
	public static String getVariableCompatibleName(String nameDirty) {
		if (nameDirty == null) return null;
		// Example: " My.Var[2] " becomes "My.Var[2]", then "My_Var[2]", then "My_Var" once the
		// indexed brackets are removed, and finally "my_var".
		String name = nameDirty.trim().replace(" ", "").replace("%", "").replace(".", "_").replace("[]", "").replaceAll("\\[[0-9]+\\]", "").toLowerCase();
		if (name.length() < 3) {
			// Names shorter than three characters are padded with "a" up to length 3.
			name = com.fenvolia.common.Util.pad(name, "a", 3, false);
		}
		return name;
	}
}
