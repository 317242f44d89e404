/*
 * Builds a new row control for one item each time ArrayListAdapter.getView runs.
 */
package com.fenvolia.common.control;

import android.app.Activity;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import java.util.ArrayList;

/**
 * Makes the row control for one item of an ArrayListAdapter.
 */
public interface ArrayListAdapterControlFactory<TControl extends ArrayListAdapterControl<TItem, TList, TControl>, TItem extends ArrayListAdapterItem<TList, TItem, TControl>, TList extends ArrayList<TItem>> {

    /**
     * The adapter passed in is the caller, so the control can change the list and then redraw.
     */
    TControl create(Activity context, TItem item, IArrayListAdapter<TList, TItem> adapter);
}
