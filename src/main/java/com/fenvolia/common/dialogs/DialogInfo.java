package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.fenvolia.common.R;

/**
 * The help dialog of a Tasker config screen: layout dialog_info, whose WebView webViewInfo shows a
 * short text on how such a screen is used.
 */
public class DialogInfo {

    private final Activity activity;

    public DialogInfo(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run on the UI thread (it is called from a menu item).
     */
    public void show() {
        String appName = activity.getString(R.string.app_name);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_info, null);
        WebView webView = (WebView) view.findViewById(R.id.webViewInfo);
        // loadDataWithBaseURL takes the text as is; loadData would need '%' (Tasker variables)
        // to be encoded.
        webView.loadDataWithBaseURL(null, getHtml(appName), "text/html", "UTF-8", null);

        new AlertDialog.Builder(activity)
                .setTitle(appName + " Help")
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static String getHtml(String appName) {
        return "<html><body>"
                + "<p>This screen sets up a " + appName + " action, condition or event for Tasker.</p>"
                + "<p>Fill in the fields you need, then press the accept button to hand the settings to Tasker, "
                + "or the cancel button to leave without changes.</p>"
                + "<p>Text fields take Tasker variables such as %myvar; where a text field's dialog shows a tag button, it lists variables you can insert.</p>"
                + "</body></html>";
    }
}
