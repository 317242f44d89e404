package com.fenvolia.common.tasker.dynamic;

/**
 * Declares a set of outputs produced from the action's input. Each set of outputs is
 * represented by an output class (see {@link #getOuputClass(TaskerDynamicInput)}) that is used to generate the variable names.
 * The plugin calls {@link #execute(TaskerDynamicInput)}, which all subclasses must override, for every provider
 * whose {@link #shouldExecute(IntentTaskerActionPluginDynamic)} returns true.
 *
 * @param <TInput> The input type of the action
 */
public abstract class TaskerDynamicOutputProvider<TInput extends TaskerDynamicInput, TIntent extends IntentTaskerActionPluginDynamic> {

    /**
     * Get the {@link ITaskerDynamicOutput} that will indicate to tasker which plugin object variables to output
     * @param input The input from which to create the output
     * @return A {@link ITaskerDynamicOutput} or a subclass
     */
    public abstract ITaskerDynamicOutput execute(TInput input);

    /**
     * Return what class the results will come in. This is used only to generate the proper variable names.
     * @param input The input which be used to get the strong type of the results to output proper variable names
     * @return The class describing the output variables
     */
    public abstract Class<? extends Object> getOuputClass(TInput input);

    /**
     * Return true if the results of calling {@link #execute(TaskerDynamicInput)} with your input will return a list of your object type
     */
    public boolean getOutputClassMultiple(TInput input) {
        // When true, variable names are generated for a list of the output class.
        return false;
    }

    /**
     * Return true if this output provider should return its results. Defaults to true
     * @param intent An instance of your plugin's Tasker intent
     * @return true to include the return value as output from your action, false to hide it
     */
    public boolean shouldExecute(TIntent intent) {
        // Checked only once, when the plugin first builds and caches its provider list.
        return true;
    }

    /**
     * Override to provide an object used for dynamically generated output variable names. Defaults to null
     */
    public Object getInputWithVariableName(TInput input) {
        // fire keeps this object together with the result of execute, and it is passed on when
        // local variable names and values are built.
        return null;
    }
}
