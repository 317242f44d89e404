/*
 * Renders one OtherApp as a list row from control_other_app, showing its name, its id labelled as
 * a UUID, and a forbidden icon when the app is disabled.
 */
package com.fenvolia.autopebble.otherapp;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.autopebble.R;
import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;

public class OtherAppControl extends ArrayListAdapterControl<OtherApp,OtherApps, OtherAppControl> {

    public OtherAppControl(Activity context, OtherApp otherApp, IArrayListAdapter<OtherApps, OtherApp> adapter) {
        super(context, otherApp, adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.control_other_app;
    }

    @Override
    public void populateControl(OtherApp otherApp) {
        TextView textView = (TextView) findViewById(R.id.textViewName);
        textView.setText(otherApp.getName());

        textView = (TextView) findViewById(R.id.textViewUUID);
        // Reads getId, so showing a row for an app without an id also copies its name into the id.
        textView.setText("UUID: " + otherApp.getId());

        ImageView imageViewForbidden = (ImageView) findViewById(R.id.imageView_forbidden);
        // GONE rather than INVISIBLE means the icon takes no space for enabled apps.
        if (otherApp.isEnabled()) {
            imageViewForbidden.setVisibility(View.GONE);
        } else {
            imageViewForbidden.setVisibility(View.VISIBLE);
        }

    }
}
