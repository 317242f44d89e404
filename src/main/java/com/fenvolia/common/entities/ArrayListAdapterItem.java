package com.fenvolia.common.entities;

import com.fenvolia.common.control.ArrayListAdapterControl;

import java.util.ArrayList;

/**
 * An item with an id and a name, held in a list of type TArrayList and shown in a list view by a
 * row control of type TControl.
 */
public abstract class ArrayListAdapterItem<TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> {

    /**
     * Protected so subclasses can tell an unset id (null) apart from a derived one.
     */
    protected String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
