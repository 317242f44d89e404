package com.fenvolia.common.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.action.Action;

import java.util.ArrayList;

/**
 * Lets the user pick one string from a list.
 */
public class DialogChooseString {

    /**
     * Returns at once; shown right away on the UI thread, else posted to it. A tap on an item
     * closes the dialog and passes that item, unchanged, to onChosen. Cancelling calls nothing.
     */
    public static void show(final Context context, final String title, final ArrayList<String> items, final Action<String> onChosen) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showSync(context, title, items, onChosen);
        } else {
            new UIHandler().post(new Runnable() {
                @Override
                public void run() {
                    showSync(context, title, items, onChosen);
                }
            });
        }
    }

    /**
     * Must run on the UI thread.
     */
    private static AlertDialog showSync(Context context, String title, final ArrayList<String> items, final Action<String> onChosen) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setTitle(title);
        alert.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onChosen == null) return;
                onChosen.run(items.get(which));
            }
        });
        return alert.show();
    }
}
