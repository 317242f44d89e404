package com.fenvolia.log;

/**
 * A log tab: the category name and the fragment that shows its logs.
 */
public class LogCategory {
    private String name;
    private ActivityLogTabs.DummySectionFragment fragment;

    public String getName() {
        return name;
    }

    public LogCategory setName(String name) {
        this.name = name;
        return this;
    }

    public ActivityLogTabs.DummySectionFragment getFragment() {
        return fragment;
    }

    public LogCategory setFragment(ActivityLogTabs.DummySectionFragment fragment) {
        this.fragment = fragment;
        return this;
    }
}
