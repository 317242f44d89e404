package com.fenvolia.common.dialogs;

/**
 * One choice of a single-choice list: the id is the value, the label is what the user sees.
 */
public class DialogSingleChoiceEntry {

    private final String id;
    private final String label;

    public DialogSingleChoiceEntry(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
