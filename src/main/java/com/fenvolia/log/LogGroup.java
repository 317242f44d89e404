package com.fenvolia.log;

/**
 * One log category, named after the category of its logs.
 */
public class LogGroup {
    private String name;

    public LogGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
