package com.fenvolia.common.adapter;

import java.util.ArrayList;

/**
 * The adapter as the row controls see it: the list it shows and a way to redraw it after a change.
 */
public interface IArrayListAdapter<TList extends ArrayList<TItem>, TItem> {

    TList getItems();

    void notifyDataSetChanged();
}
