package com.fenvolia.common.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * A message split as "param1 param2=:=command", see Util.getMessageAndCommand. The lists are
 * never null; without the separator both stay empty.
 */
public class MessageAndCommand {
    private String message;
    private List<String> commandParams = new ArrayList<String>();
    private List<String> command = new ArrayList<String>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getCommandParams() {
        return commandParams;
    }

    public void addCommandParam(String commandParam) {
        commandParams.add(commandParam);
    }

    public List<String> getCommand() {
        return command;
    }

    /**
     * Replaces any commands with this single one.
     */
    public void setCommand(String command) {
        this.command.clear();
        this.command.add(command);
    }

    public void addCommand(String command) {
        this.command.add(command);
    }
}
