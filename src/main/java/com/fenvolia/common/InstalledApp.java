package com.fenvolia.common;

/**
 * An installed app: its label and its package name.
 */
public class InstalledApp {
    private String name;
    private String pck;

    public InstalledApp(String name, String pck) {
        this.name = name;
        this.pck = pck;
    }

    public String getName() {
        return name;
    }

    public String getPck() {
        return pck;
    }
}
