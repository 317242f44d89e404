package com.fenvolia.common.tasker;

import android.text.TextUtils;

/**
 * A text command received from a device or another app. Besides the whole message, its
 * "param1 param2=:=command" parts (Util.getMessageAndCommand) are Tasker variables.
 */
public class AutoCommand {
    private String message;

    public AutoCommand(String message) {
        this.message = message;
    }

    @TaskerVariable(Label = "The whole message that was received")
    public String getMessage() {
        return message;
    }

    /**
     * The text after the first "=:=". Several commands ("p=:=c1=:=c2") stay joined by "=:=".
     * Null when the message has no command.
     */
    @TaskerVariable(Label = "Command", HtmlLabel = "The text after =:= in the message")
    public String getCommand() {
        MessageAndCommand messageAndCommand = Util.getMessageAndCommand(getMessage());
        if (messageAndCommand == null || messageAndCommand.getCommand().size() == 0)
            return null;
        return TextUtils.join("=:=", messageAndCommand.getCommand());
    }

    /**
     * The space-separated words before the first "=:=". Null when the message has no "=:=".
     */
    @TaskerVariable(Label = "Command Parameters", HtmlLabel = "The words before =:= in the message", Multiple = true)
    public String[] getParams() {
        MessageAndCommand messageAndCommand = Util.getMessageAndCommand(getMessage());
        if (messageAndCommand == null || messageAndCommand.getCommandParams().size() == 0)
            return null;
        return messageAndCommand.getCommandParams().toArray(new String[0]);
    }
}
