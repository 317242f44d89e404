/*
 * Holds a command label and the three action strings linked to it: normal, long and multi. The
 * constructor takes all four in that order, and the setters replace them one by one without
 * checks, so any of them may be null.
 */
package com.fenvolia.autopebble.pebblecommand;

public class CommandAndActions {
    private String label;
    private String action;
    private String longAction;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLongAction() {
        return longAction;
    }

    public void setLongAction(String longAction) {
        this.longAction = longAction;
    }

    public CommandAndActions(String label, String action, String longAction, String multiAction) {
        this.label = label;
        this.action = action;
        this.longAction = longAction;
        this.multiAction = multiAction;
    }

    public String getMultiAction() {
        return multiAction;
    }

    public void setMultiAction(String multiAction) {
        this.multiAction = multiAction;
    }

    private String multiAction;
}
