package com.fenvolia.common.control;

import android.app.Activity;
import android.widget.LinearLayout;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import java.util.ArrayList;

/**
 * A list row for one item. It inflates the layout given by getLayoutResId into itself, so the
 * views of that layout are found with findViewById; populateControl fills them from the item.
 */
public abstract class ArrayListAdapterControl<TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> extends LinearLayout {

    protected Activity context;
    protected TItem item;
    protected IArrayListAdapter<TArrayList, TItem> adapter;

    public ArrayListAdapterControl(Activity context, TItem item, IArrayListAdapter<TArrayList, TItem> adapter) {
        super(context);
        this.context = context;
        this.item = item;
        this.adapter = adapter;
        context.getLayoutInflater().inflate(getLayoutResId(), this, true);
    }

    protected abstract int getLayoutResId();

    public abstract void populateControl(TItem item);
}
