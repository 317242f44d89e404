/*
 * Binds an OtherApps list to a ListView by handing the activity, list, row-control factory and
 * view to the generic base adapter; it adds no behaviour of its own.
 */
package com.fenvolia.autopebble.otherapp;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class OtherAppAdapter extends ArrayListAdapter<OtherApps,OtherApp,OtherAppControl> {

    public OtherAppAdapter(Activity c, OtherApps list, ArrayListAdapterControlFactory<OtherAppControl, OtherApp, OtherApps> controlFactory, ListView listView) {
        super(c, list, controlFactory, listView);
    }
}
