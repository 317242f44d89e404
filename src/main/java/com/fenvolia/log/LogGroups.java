package com.fenvolia.log;

import java.util.ArrayList;

public class LogGroups extends ArrayList<LogGroup> {
    /**
     * One group per distinct category, in the order the categories first appear in the logs.
     */
    public LogGroups(Logs logs) {
        ArrayList<String> names = new ArrayList<String>();
        for (Log log : logs) {
            String name = log.getCategory();
            if (!names.contains(name)) {
                names.add(name);
                add(new LogGroup(name));
            }
        }
    }
}
