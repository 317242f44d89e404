package com.fenvolia.common;

/**
 * A recently used app: its label, its package name and when it was last used (ms since epoch).
 */
public class RecentApp {
    private String name;
    private String pck;
    private long lastTimeUsed;

    public RecentApp(String name, String pck, long lastTimeUsed) {
        this.name = name;
        this.pck = pck;
        this.lastTimeUsed = lastTimeUsed;
    }

    public String getName() {
        return name;
    }

    public String getPck() {
        return pck;
    }

    public long getLastTimeUsed() {
        return lastTimeUsed;
    }
}
