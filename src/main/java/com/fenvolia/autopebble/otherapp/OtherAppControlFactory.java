/*
 * Gives the adapter a new OtherAppControl for each item it asks for, passing the activity, the
 * item and the adapter through unchanged.
 */
package com.fenvolia.autopebble.otherapp;

import android.app.Activity;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class OtherAppControlFactory implements ArrayListAdapterControlFactory<OtherAppControl,OtherApp, OtherApps> {

    @Override
    public OtherAppControl create(Activity context, OtherApp item, IArrayListAdapter<OtherApps, OtherApp> adapter) {
        return new OtherAppControl(context, item,adapter);
    }
}
