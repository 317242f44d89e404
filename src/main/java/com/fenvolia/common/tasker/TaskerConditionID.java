package com.fenvolia.common.tasker;

/**
 * The last message stored for one condition: the plugin instance id and its edit activity
 * identify it in TaskerConditionIDsDB.
 */
public class TaskerConditionID {
    private String id;
    private String lastMessage;
    private Class<?> activity;

    public TaskerConditionID(String id, String lastMessage, Class<?> activity) {
        this.id = id;
        this.lastMessage = lastMessage;
        this.activity = activity;
    }

    public String getId() {
        return id;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public Class<?> getActivity() {
        return activity;
    }
}
