/*
 * Builds a preference screen from the annotated fields of a dynamic Tasker input and writes the
 * edited values back into that input when variable names are gathered. onCreate finds the
 * input-fields category, and fillPreferences reads the input from the plugin intent, asks
 * TaskerFieldEditors for an editor per field and nests group fields as preference groups. Editors
 * of non-group fields are kept in fieldEditors. fillManualVarNames pushes each kept editor's value
 * into the input, stores the input on the intent, then lists the output variables of each output
 * provider. File and color text fields get browse helpers, and onActivityResult routes activity
 * results back to them.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.activity.BrowseForColor;
import com.fenvolia.common.activity.BrowseForFiles;
import com.fenvolia.common.billing.PreferenceActivitySingleInAppFullVersion;
import com.fenvolia.common.tasker.TaskerVariableClass;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditor;
import com.fenvolia.common.tasker.dynamic.editor.TaskerFieldEditors;

import java.util.ArrayList;

public abstract class ActivityConfigDynamic<TIntent extends IntentTaskerActionPluginDynamic<TInput>, TInput extends TaskerDynamicInput> extends PreferenceActivitySingleInAppFullVersion<TIntent> {
	/**
	 * Next request code handed to a browse helper, starting at 0; it is incremented after each
	 * use, so every helper created by addEditTextProperties gets a distinct code.
	 */
	private int requestCode=0;
    /**
     * Browse helpers for file and color fields; onActivityResult passes every result to each of
     * them.
     */
    private ArrayList<BrowseForFiles> browseForFiles = new ArrayList<BrowseForFiles>();
    private ArrayList<BrowseForColor> browseForColors = new ArrayList<BrowseForColor>();
    /**
     * Looked up in onCreate before fillPreferences runs; fillPreferences() empties it and rebuilds
     * its contents.
     */
    PreferenceCategory preferenceCategoryInputFields;
    /**
     * Input read from the plugin intent by fillPreferences(); the editors are built from its field
     * methods, and fillInputFromPreferences stores it back on the intent.
     */
    TInput input;
    /**
     * Editors of non-group fields only, in the order fillPreferences visits them; cleared on each
     * rebuild.
     */
    private TaskerFieldEditors fieldEditors=new TaskerFieldEditors();

    /**
     * Calls super first, then hands the same result to every file and color helper; each helper
     * was given its own request code when it was created.
     */
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        for(BrowseForFiles browseForFilesCurrent:browseForFiles){
            browseForFilesCurrent.handleBrowseFiles(requestCode, resultCode, data);
        }
        for(BrowseForColor browseForColorCurrent:browseForColors){
            browseForColorCurrent.handleBrowseFiles(requestCode, resultCode,data);
        }
	}

    /**
     * Adds the tag icon to the text field's dialog, then attaches a file browser, a color picker
     * or both, depending on the flags of the field's TaskerInput annotation. Each attached helper
     * takes the next request code.
     */
    public void addEditTextProperties(EditTextPreference editTextPreference,TaskerInput taskerInput) {
        context.addTagIconToPreferenceDialog(editTextPreference);
        if (taskerInput.IsFile())
            browseForFiles.add(new BrowseForFiles(context, requestCode++, editTextPreference, taskerInput.IsFileMultiple(), taskerInput.FileType(), taskerInput.IsFileIpack()));
        if (taskerInput.IsColor())
            browseForColors.add(new BrowseForColor(context, requestCode++, editTextPreference, taskerInput.HasColorTransparency()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category must be found before fillPreferences(), which adds into it; its key comes
        // from the config_InputFields string resource.
        preferenceCategoryInputFields = (PreferenceCategory) findPreference(getString(R.string.config_InputFields));
        fillPreferences();
    }

    /**
     * Adds one preference per field of input to preferenceGroup and returns at once for a null
     * input. Fields without an editor are skipped; a field whose editor has no preference still
     * keeps its editor for writing values.
     */
    protected void fillPreferences(TaskerDynamicInput input, PreferenceGroup preferenceGroup){
        if(input==null)return;
        // Fields come sorted by their Order. Group fields become a nested PreferenceGroup that is
        // attached to its parent first (a group can only take children once attached) and then
        // filled recursively. A category cannot hold a category, so such a group goes on the screen.
        for(TaskerDynamicInput.TaskerDynamicInputMethod inputMethod:input.getInputMethods(this)){
            TaskerFieldEditor fieldEditor=TaskerFieldEditors.getFieldEditor(this,inputMethod,input);
            if (fieldEditor==null)
                continue;
            // Group editors are not kept, since the nested fields get their own editors during the
            // recursion below.
            if (!TaskerDynamicInput.isGroup(inputMethod.getTaskerInput()))
                fieldEditors.add(fieldEditor);
            Preference preference=fieldEditor.getPreference();
            if (preference==null)
                continue;
            if (preference instanceof PreferenceCategory && preferenceGroup instanceof PreferenceCategory)
                getPreferenceScreen().addPreference(preference);
            else
                preferenceGroup.addPreference(preference);
            // Any group preference, category or screen, is filled with the fields of the nested
            // input object that the group field's getter returns.
            if (PreferenceGroup.class.isAssignableFrom(preference.getClass())){
                TaskerDynamicInput categoryInput=(TaskerDynamicInput) inputMethod.getValue();
                inputMethod.setValue(categoryInput);
                fillPreferences(categoryInput, (PreferenceGroup) preference);
            }
        }
    }

    /**
     * Rebuilds the whole form: old preferences and editors are cleared first so a second call
     * leaves no duplicates, then the input is read and the category filled.
     */
    protected void fillPreferences(){
        preferenceCategoryInputFields.removeAll();
        fieldEditors.clear();
        TIntent taskerIntent=getTaskerIntent();
        // Reads without invoking overrides, so one-element String[] fields are not split into
        // arrays before editing.
        this.input=taskerIntent.getInput(false);
        if (input!=null) {
            fillPreferences(input, preferenceCategoryInputFields);
        }
    }

    @Override
    protected void doBeforeExit(TIntent intentTasker) {
        super.doBeforeExit(intentTasker);
    }

    /**
     * Copies the values of all kept editors into this.input and stores it on the intent; does
     * nothing if no input was loaded.
     */
    private void fillInputFromPreferences(TIntent intentTasker) {
        TInput input= this.input;
        if (input!=null){
            // Clears the cached separator so the first pass uses the separator value held before
            // editing.
            input.resetSeparator();
            for(TaskerFieldEditor fieldEditor:fieldEditors){
                fieldEditor.setInputValue();
            }
            // The separator field may come after a list field that was split with the old
            // separator, so the fields are written once more with the separator just written.
            input.resetSeparator();
            for(TaskerFieldEditor fieldEditor:fieldEditors){
                fieldEditor.setInputValue();
            }
            // setInput serializes the input to JSON under the parameters key.
            intentTasker.setInput(input);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.xml.config_dynamic;
    }

    @SuppressWarnings({"rawtypes", "deprecation"})
	@Override
	protected void fillManualVarNames(final TIntent intentTasker, final ArrayList<TaskerVariableClass> vars) {
		super.fillManualVarNames(intentTasker, vars);
        // Must run before the loop, because the output providers below read this.input, which now
        // holds the edited values.
        fillInputFromPreferences(intentTasker);
        // For each output provider that passed its shouldExecute filter, adds the names from
        // getVars, built from the output class, its multiple flag and the provider's variable-name
        // object, then passes the same class to addVars.
        for(TaskerDynamicOutputProvider outputProvider: intentTasker.getOutputProviders()){
            vars.addAll(getVars(getVarNamePrefix(), outputProvider.getOuputClass(input), outputProvider.getOutputClassMultiple(input),null,outputProvider.getInputWithVariableName(input)));
            addVars(outputProvider.getOuputClass(input),vars,outputProvider.getOutputClassMultiple(input));
        }

	}

	@Override
	protected void notifyException(final Throwable ex) {
		Util.notifyException(context,ex);
	}

	@Override
	protected boolean isLite() {
		return com.fenvolia.common.billing.Util.isLiteAutoApps(this);
	}

	/**
	 * When not lite, the handler runs at once with false; otherwise the billing Util check
	 * decides, given the app's public key.
	 */
	@Override
	public void isLiteWithCheck(Action<Boolean> liteHandler) {
        if (!isLite()) {
            liteHandler.run(false);
        } else {
            com.fenvolia.common.billing.Util.isLite(this, getPublicKey(), liteHandler);
        }
    }

	@Override
	protected boolean shouldCloseAfterAds() {
		return false;
	}

	@Override
	protected boolean shouldFinishWithTaskerIntentAfterAds() {
		return false;
	}

	@Override
	protected boolean offerTrial() {
		return false;
	}

	@Override
	protected boolean shouldPurchaseThroughAutoApps() {
		return true;
	}

	@Override
	protected boolean isResultValid(TIntent taskerIntent) {
		return true;
	}

	@Override
	protected int isSynchronous(TIntent taskerIntent) {
		return 60000;
	}

    @Override
    protected String getVarNamePrefix() {
        return getString(R.string.config_Var_Prefix);
    }

}
