package com.fenvolia.common.dialogs;

import java.util.ArrayList;

/**
 * The choices of a single-choice list, in display order.
 */
public class DialogSingleChoiceEntries extends ArrayList<DialogSingleChoiceEntry> {

    private static final long serialVersionUID = -3275209170262715845L;
}
