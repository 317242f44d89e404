package com.fenvolia.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import java.util.ArrayList;

/**
 * Shows the items of a list in a ListView, one row control per item made by the control factory.
 * The list is kept, not copied, so changes to it show after notifyDataSetChanged.
 */
public class ArrayListAdapter<TList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TList, TControl>> extends BaseAdapter implements IArrayListAdapter<TList, TItem> {

    protected Activity context;
    protected TList items;
    protected ArrayListAdapterControlFactory<TControl, TItem, TList> controlFactory;
    protected ListView listView;

    /**
     * Sets itself as the adapter of the list view.
     */
    public ArrayListAdapter(Activity context, TList items, ArrayListAdapterControlFactory<TControl, TItem, TList> controlFactory, ListView listView) {
        this.context = context;
        this.items = items;
        this.controlFactory = controlFactory;
        this.listView = listView;
        listView.setAdapter(this);
    }

    @Override
    public TList getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new control is made for every row; convertView is not reused, since a control is built
     * for one item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TItem item = getItem(position);
        TControl control = controlFactory.create(context, item, this);
        control.populateControl(item);
        return control;
    }
}
