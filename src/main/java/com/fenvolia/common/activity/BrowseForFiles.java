/*
 * Lets the user pick files or an Ipack icon for a text preference or a caller-supplied callback,
 * and writes the choices back as comma-separated text. A click on the preference runs
 * browseForFiles. That method can ask first, then ask whether to add or replace, then builds an
 * ACTION_GET_CONTENT intent and either starts it for a result or hands it to the callback. The
 * host activity must forward its results to handleBrowseFiles or handleBrowseFilesWithCallback.
 * Those collect the returned URIs, turn them into Tasker paths where possible, and merge them with
 * the old text unless replacing. On the UI handler they then set the preference and run the
 * callback. The replacing flag set during the dialog is read only when the result arrives, so the
 * same object must handle both steps.
 */
package com.fenvolia.common.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Action2;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.Dialog3Choices;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.tasker.PreferenceActivitySingle;
import com.fenvolia.common8.Api;

import java.util.ArrayList;

public class BrowseForFiles {

    private static final String DEFAULT_TYPE = "*/*";
    private Activity context;
    private EditTextPreference filesPref;
    private boolean allowMultiple;
    private boolean replacing = false;
    /**
     * When true, the first prompt offers a third choice that opens an Ipack icon chooser.
     */
    private boolean iPack = false;
    private String type;
    private int requestCode;
    /**
     * Shared between the two posts in getFileFromContentUri, so the second post can dismiss the
     * dialog the first one showed.
     */
    ProgressDialog dialog;

    private String localFolderToStoreFilesIn;

    private BrowseForFiles(Activity context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;
    }

    public BrowseForFiles(PreferenceActivitySingle context, int requestCode, EditTextPreference filesPref, boolean allowMultiple) {
        this(context, requestCode, filesPref, allowMultiple, DEFAULT_TYPE);
    }
    public BrowseForFiles(PreferenceActivitySingle context, int requestCode, EditTextPreference filesPref, boolean allowMultiple, String type) {
        this(context, requestCode, filesPref, allowMultiple, type,false);
    }
    /**
     * With a null preference no click listener is added, and browseForFiles must be called
     * directly.
     */
    public BrowseForFiles(PreferenceActivitySingle context, int requestCode, EditTextPreference filesPref, boolean allowMultiple, String type, boolean iPack) {
        this(context, requestCode);
        this.filesPref = filesPref;
        this.type = type;
        if (this.filesPref!=null) {
            context.addEditTextPrefListener(this.filesPref, new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    BrowseForFiles.this.browseForFiles();
                    return true;
                }
            });
        }
        this.allowMultiple = allowMultiple;
        this.iPack = iPack;
    }

    public Activity getContext() {
        return context;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public EditTextPreference getFilesPref() {
        return filesPref;
    }

    public boolean hasFilesPref() {
        return filesPref!=null;
    }

    /**
     * Assumes a preference is set; browseForFiles checks hasFilesPref before calling this.
     */
    public boolean hasFilesPrefText() {
        String text = getFilesPref().getText();
        return text!=null&&!text.equals("") ;
    }

    public void setFilesPref(EditTextPreference filesPref) {
        this.filesPref = filesPref;
    }

    public boolean isAllowMultiple() {
        return allowMultiple;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void browseForFiles() {
        browseForFiles(true, null);
    }

    /**
     * With ask, choosing "No" does nothing, and Ipack results use requestCode+1000. Without ask
     * and with iPack set, the icon chooser goes straight to the callback instead of the file
     * picker. Without ask and without iPack, the file picker opens at once.
     */
    public void browseForFiles(final boolean ask, final Action2<Intent, Integer> callback) {
        Runnable onYes = new Runnable() {
            @Override
            public void run() {
                // The add-or-replace question appears only when the preference already holds text
                // and multiple files are allowed. Otherwise replacing keeps its last value, but
                // merging needs both of those conditions anyway.
                if (hasFilesPref()) {
                    if (hasFilesPrefText() && isAllowMultiple()) {
                        Dialog2Choices.show(context, "Add or Replace", "Add file or replace selected files?", "Add", "Replace", new Runnable() {
                            @Override
                            public void run() {
                                replacing = false;
                                showBrowseFileDialog(callback);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                replacing = true;
                                showBrowseFileDialog(callback);
                            }
                        });
                    } else {
                        showBrowseFileDialog(callback);
                    }
                } else {
                    showBrowseFileDialog(callback);
                }
            }
        };
        final String title = "Find files";
        final String message = "Browse for files?";
        final String choiceOne = "Yes";
        final String choiceTwo = "No";
        Intent ipackIntent = Intent.createChooser(new Intent("net.dinglisch.android.ipack.actions.ICON_SELECT"), "Choose An Ipack");
        // Derived from requestCode, for example 5 gives 1005. This lets handleBrowseFiles tell
        // icon results apart from file results.
        final int requestCodeIcons = getRequestCodeIcons();
        if (ask) {
            if (iPack) {
                Dialog3Choices.show(context, title, message, choiceOne, choiceTwo, "Ipack Icons", onYes, null, new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null)
                            context.startActivityForResult(ipackIntent, requestCodeIcons);
                        else
                            callback.run(ipackIntent, requestCodeIcons);
                    }
                });
            } else {
                Dialog2Choices.show(context, title, message, choiceOne, choiceTwo, onYes, null);
            }
        } else if (iPack) {
            callback.run(ipackIntent, requestCodeIcons);
        } else {
            onYes.run();
        }
    }

    public void showBrowseFileDialog(Action2<Intent, Integer> callback) {
        showBrowseFileDialog(context, requestCode, getType(), allowMultiple, callback);
    }

    public void showBrowseFileDialog() {
        showBrowseFileDialog(context, requestCode, getType(), allowMultiple);
    }

    public static void showBrowseFileDialog(Activity context, int requestCode) {
        showBrowseFileDialog(context, requestCode, DEFAULT_TYPE, false);
    }

    public static void showBrowseFileDialog(Activity context, int requestCode, String type, boolean multiple) {
        showBrowseFileDialog(context, requestCode, type, multiple, null);
    }

    @SuppressLint("InlinedApi")
    public static void showBrowseFileDialog(final Activity context, final int requestCode, String type, boolean multiple, Action2<Intent, Integer> callback) {
        try {
            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // EXTRA_ALLOW_MULTIPLE exists only from API 18, so older devices always pick a single
            // file.
            if (Api.isMin(18)) {
                fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            }
            fileIntent.setType(type);
            if (callback == null)
                context.startActivityForResult(fileIntent, requestCode);
            else {
                callback.run(fileIntent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            DialogOk.show(context, "Can't Browse", "You don't have a supported file browser installed.\n\nDownload one now?", new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/search?q=file%20browser"));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DialogOk.show(context, "Error", "Can't open Google Play");
                    }
                }

            });
        }

    }

    @TargetApi(18)
    private void handleBrowseFiles(int requestCode, int resultCode, Intent data, final Action<ArrayList<String>> successCallback) {
        if (resultCode == Activity.RESULT_OK) {
            final ArrayList<String> files = new ArrayList<>();
            if (requestCode == getRequestCode()) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    files.add(dataString);
                } else if (Api.isMin(18)) {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        int size = clipData.getItemCount();
                        for (int i = 0; i < size; i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            String file = item.getUri().toString();
                            files.add(file);
                        }
                    }
                }
                // File results are processed on a new thread, while the icon branch below runs its
                // callback on the caller's thread.
                new Thread() {
                    @Override
                    public void run() {
                        successCallback.run(files);
                    }
                }.start();
            } else if (requestCode == getRequestCodeIcons()) {
                files.add(data.getDataString());
                successCallback.run(files);
            }
        }
    }

    /**
     * Updates only the preference; no caller callback runs.
     */
    public void handleBrowseFiles(int requestCode, int resultCode, Intent data) {
        handleBrowseFilesWithCallback(requestCode, resultCode, data, null);
    }

    public void handleBrowseFilesWithCallback(int requestCode, int resultCode, Intent data, final Action<String> callback) {
        handleBrowseFiles(requestCode, resultCode, data, new Action<ArrayList<String>>() {
            @Override
            public void run(ArrayList<String> files) {
                final UIHandler handler = new UIHandler();
                final ArrayList<String> finalFiles = new ArrayList<>();
                // When adding, the old text goes in as a single entry ahead of the newly picked
                // ones, so new picks are appended to the existing list.
                if (hasFilesPref()&& allowMultiple && !replacing) {
                    String filesPrefText = filesPref.getText();
                    if (filesPrefText != null && !"".equals(filesPrefText))
                        finalFiles.add(filesPrefText);
                }
                for (String file : files) {
                    // Any URI that cannot be turned into a Tasker path is kept as it is.
                    String taskerPathFromFile = UtilFile.getTaskerPathFromFile(context, file);
                    if (taskerPathFromFile!=null)
                        finalFiles.add(taskerPathFromFile);
                    else
                        finalFiles.add(file);
                }
                final String finalText = Util.getCsvFromArrayList(finalFiles);

                // Posted through the UI handler so the preference, its dialog and the warning
                // dialog are touched on that handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result, or any entry still using a content URI, goes to the
                        // warning. There "Ok" opens a file browser search without storing anything
                        // or running the callback. "No, thanks" stores the text unchanged, without
                        // the file prefix, and runs the callback.
                        if (finalText != null && !finalText.contains("content://")) {
                            String text = finalText;
                            // Every path in the list gets the prefix, not only the first.
                            if (isStartPathWithFile()) {
                                text = text.replaceAll("(^|,)/", "$1file:///");
                            }
                            if (hasFilesPref()) {
                                filesPref.setText(text);
                                // The pick started from a click on this preference, so its edit
                                // dialog is closed after the new text is written.
                                Util.dismissDialog(filesPref.getDialog());
                            }
                            runCallback(text, callback);
                        } else {
                            Dialog2Choices.show(context, "Warning", "File may not work. Use a file browser to pick the file to make sure it works.\n\nDownload a compatible file browser now?", "Ok", "No, thanks", new Runnable() {
                                @Override
                                public void run() {
                                    context.startActivity(Util.getGooglePlayFileBrowserIntent());
                                }
                            }, new Runnable() {

                                @Override
                                public void run() {
                                    if (hasFilesPref()) {
                                        filesPref.setText(finalText);
                                        Util.dismissDialog(filesPref.getDialog());
                                    }
                                    runCallback(finalText, callback);
                                }

                            });
                        }
                    }
                });
            }

        });
    }

    private void runCallback(String text, Action<String> callback) {
        if (callback != null)
            callback.run(text);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocalFolderToStoreFilesIn() {
        return localFolderToStoreFilesIn;
    }

    public BrowseForFiles setLocalFolderToStoreFilesIn(String localFolderToStoreFilesIn) {
        this.localFolderToStoreFilesIn = localFolderToStoreFilesIn;
        return this;
    }

    /**
     * The lookup runs on the caller's thread between two handler posts: the first shows a progress
     * dialog and the second dismisses it.
     */
    public String getFileFromContentUri(String newFile, UIHandler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog = ProgressDialog.show(context, "Please Wait", "Getting file...");
            }
        });
        final String realPath = UtilFile.getFileFromContentUri(context, newFile);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Util.dismissDialog(dialog);
            }
        });
        return realPath;
    }

    /**
     * Uses a fixed offset of 1000, so no other request handled by the host should use
     * requestCode+1000.
     */
    public int getRequestCodeIcons() {
        return getRequestCode()+1000;
    }

    /**
     * False unless set, so by default handled paths are stored without the file prefix.
     */
    private boolean startPathWithFile;
    public boolean isStartPathWithFile() {
        return startPathWithFile;
    }

    public BrowseForFiles setStartPathWithFile(boolean startPathWithFile) {
        this.startPathWithFile = startPathWithFile;
        return this;
    }
}
