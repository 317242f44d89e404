/*
 * Stores a dynamic input object as JSON under the parameters key of a Tasker action and runs the
 * action by passing that input to its output providers. setInput serializes the input and wraps
 * each %variable reference in markers. getInput strips the markers, parses the JSON into the class
 * from getInputClass and links the parsed tree back to this plugin. fire collects one result and
 * one variable-name object per provider, and fillLocalVarsAndValues later turns those pairs into
 * local variables. The blurb and the default values are built from the input's flattened field
 * list.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Tasker action plugin whose input is described by an annotated input class.
 * Implement the method {@link #addOutputProviders(TaskerDynamicOutputProviders)} to list all possible
 * outputs of your action plugin and the method {@link #getInputClass()} to return the class that describes the input of your plugin
 *
 * @param <TInput> A class describing the input of your plugin
 */
public abstract class IntentTaskerActionPluginDynamic<TInput extends TaskerDynamicInput> extends IntentTaskerActionPlugin {

    /**
     * Marker placed on both sides of each variable reference in the stored JSON, so getInput can
     * find the text that stands between a pair of markers.
     */
    private static final String VARIABLE_SURROUNDER = "#§£§£§@VARIABLE#§£§£§@";
    /**
     * The lazy (.|\n)+? captures the text between one pair of markers, across line breaks, and
     * stops at the nearest closing marker, so two marked values in one string stay separate.
     */
    final Pattern patternVariables = Pattern.compile(VARIABLE_SURROUNDER + "((.|\\n)+?)" + VARIABLE_SURROUNDER);
    public static final String PARAMETERSKEY = "parameters";
    /**
     * Built once by getOutputProviders and reused for the life of this object.
     */
    private TaskerDynamicOutputProviders outputProviders;
    /**
     * Filled by fire in step with objectsWithVariableNames: entry i of each list comes from the
     * same provider, and fillLocalVarsAndValues pairs them by index.
     */
    ArrayList<ITaskerDynamicOutput> results = new ArrayList<ITaskerDynamicOutput>();
    ArrayList<Object> objectsWithVariableNames = new ArrayList<Object>();

    public IntentTaskerActionPluginDynamic(Context context, Intent initingIntent) {
        super(context, initingIntent);
    }

    protected abstract Class<? extends TInput> getInputClass();

    protected abstract void addOutputProviders(TaskerDynamicOutputProviders providers);

    public IntentTaskerActionPluginDynamic(Context context, String actionKey) {
        super(context, actionKey);
    }

    public IntentTaskerActionPluginDynamic(Context context) {
        super(context);
    }

    /**
     * Adds each non-group field's name, read from its Name string resource, and its converted
     * value before the base class text; nothing is added when the input cannot be read.
     */
    @Override
    protected void appendToStringBlurb(StringBuilder stringBuilder) {
        TInput input = getInput(false);
        if (input != null) {
            ArrayList<TaskerDynamicInput.TaskerDynamicInputMethod> taskerInputMethods = input.getFlatInputMethods();
            for (TaskerDynamicInput.TaskerDynamicInputMethod currentMethod : taskerInputMethods) {
                appendIfNotNull(stringBuilder, getString(currentMethod.getTaskerInput().Name()), TaskerFieldEditors.convert(currentMethod));
            }
        }
        super.appendToStringBlurb(stringBuilder);
    }

    @Override
    protected void addKeysToList() {
        super.addKeysToList();
        // Registers the key that holds the input JSON, written by setInput and read by getInput.
        addStringKey(PARAMETERSKEY);
    }

    /**
     * A null input is ignored, so the stored parameters stay as they were.
     */
    public void setInput(TInput input) {
        if (input != null)
            setInput(UtilGson.getGson().toJson(input));
    }

    public void setInput(String inputJson) {
        if (inputJson != null) {
            // Each % followed by letters, digits, underscores or parentheses is wrapped in
            // markers; for example %foo(1) becomes marker, %foo(1), marker, while a lone % is left
            // as it is.
            inputJson = inputJson.replaceAll("(%[a-zA-Z0-9_\\(\\)]+)", VARIABLE_SURROUNDER + "$1" + VARIABLE_SURROUNDER);
            setTaskerValue(PARAMETERSKEY, inputJson);
        }
    }

    /**
     * Returns the stored input, a fresh input from getInputClass when nothing is stored, or null
     * when getInputClass returns null or any step throws. With invokeOverrides true, one-element
     * String[] fields are also split by the separator, as fire needs.
     */
    public TInput getInput(boolean invokeOverrides) {
        TaskerDynamicInput ret;
        try {
            String inputJson = getTaskerValue(PARAMETERSKEY);
            Class<? extends TInput> inputClass = getInputClass();
            if (inputClass == null)
                ret = null;
            else if (inputJson == null) {
                // Uses the first declared constructor, passing this plugin and a null root, so the
                // new input becomes its own root.
                Constructor<?>[] constructors = inputClass.getDeclaredConstructors();
                ret = (TInput) constructors[0].newInstance(this, null);
            } else {
                // Removes the markers and escapes backslashes and quotes inside the substituted
                // value, so a value like say "hi" or C:\new does not break the JSON string.
                Matcher matcher = patternVariables.matcher(inputJson);
                while (matcher.find()) {
                    inputJson = inputJson.replace(matcher.group(), matcher.group(1).replace("\\", "\\\\").replace("\"", "\\\""));
                }
                TInput input = UtilGson.getGson().fromJson(inputJson, inputClass);
                // The plugin, root and separator fields are transient and skipped by Gson, so the
                // plugin and root are set here on the whole tree before any field method, which
                // needs the plugin's context, is used.
                input.setTaskerIntent(this, input);
                if (invokeOverrides)
                    input.convertEligibleFieldsToArrays();
                ret = input;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.notifyException(context, e);
            ret = null;
        }
        return (TInput) ret;
    }

    /**
     * The first call builds the providers through addOutputProviders and keeps only those whose
     * shouldExecute returns true for this plugin; later calls return the same list, so
     * shouldExecute runs once per plugin object.
     */
    public TaskerDynamicOutputProviders getOutputProviders() {
        if (outputProviders == null) {
            TaskerDynamicOutputProviders outputProvidersTemp = new TaskerDynamicOutputProviders();
            addOutputProviders(outputProvidersTemp);
            ArrayList<TaskerDynamicOutputProvider> filteredOutputProviders = UtilList.where(context, outputProvidersTemp, new Func2<TaskerDynamicOutputProvider, Boolean>() {
                @Override
                public Boolean call(TaskerDynamicOutputProvider taskerDynamicOutputProvider) throws Exception {
                    return taskerDynamicOutputProvider.shouldExecute(IntentTaskerActionPluginDynamic.this);
                }
            });
            outputProviders = new TaskerDynamicOutputProviders();
            outputProviders.addAll(filteredOutputProviders);
        }
        return outputProviders;
    }

    @Override
    public ActionFireResult fire() {
        ActionFireResult actionFireResult;
        TInput input = getInput(true);
        if (input == null)
            return new ActionFireResult("No input");
        try {
            // Providers run in list order. A TaskerDynamicExecutionException from any of them
            // stops the loop and its message becomes the error result, while results of earlier
            // providers stay in the lists; other exception types are not caught here.
            for (TaskerDynamicOutputProvider outputProvider : getOutputProviders()) {
                results.add(outputProvider.execute(input));
                objectsWithVariableNames.add(outputProvider.getInputWithVariableName(input));
            }
            actionFireResult = new ActionFireResult();
        } catch (TaskerDynamicExecutionException ex) {
            actionFireResult = new ActionFireResult(ex.getMessage());
        }
        return actionFireResult;
    }

    @Override
    protected void fillDefaultValues(ArrayList<IntentTaskerPlugin.DefaultValue> defaults) {
        super.fillDefaultValues(defaults);
        TInput input = getInput(false);
        if (input != null) {
            ArrayList<TaskerDynamicInput.TaskerDynamicInputMethod> taskerInputMethods = input.getFlatInputMethods();
            for (TaskerDynamicInput.TaskerDynamicInputMethod currentMethod : taskerInputMethods) {
                // Only fields whose DefaultValue is not the null sentinel get a default; the
                // resource string is converted to the field's type using its separator and keyed
                // by the getter name without get.
                int defaultValueResources = currentMethod.getTaskerInput().DefaultValue();
                if (TaskerDynamicInput.isNotNull(defaultValueResources)) {
                    String defaultValue = getString(defaultValueResources);
                    defaults.add(new IntentTaskerPlugin.DefaultValue(currentMethod.getKey(), TaskerFieldEditors.convert(currentMethod.getType(), defaultValue, currentMethod.getSeparator())));
                }
            }
        }
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> localsMap) {
        super.fillLocalVarsAndValues(localsMap);
        int i = 0;
        for (ITaskerDynamicOutput result : results) {
            // objectsWithVariableNames.get(i) belongs to the same provider as result, because fire
            // adds to both lists in one step.
            HashMap<String, String> resultMap = getLocalVarAndValues(context, getVarNamePrefix(), result, null, objectsWithVariableNames.get(i));
            localsMap.putAll(resultMap);
            i++;
        }
    }

    @Override
    protected String getVarNamePrefix() {
        return getString(R.string.config_Var_Prefix);
    }
}
