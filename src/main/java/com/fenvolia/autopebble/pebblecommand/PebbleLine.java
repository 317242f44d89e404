/*
 * Describes one list row. The base command's text is the message sent on click, alongside a label,
 * an optional long-click message and a line height.
 */
package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.common.tasker.AutoCommand;
import com.fenvolia.common.tasker.TaskerVariable;

 public class PebbleLine extends AutoCommand{
	
	private String label;
	private String longClickMessage;
	private short lineHeight;

	/**
	 * Leaves lineHeight at 0, not DEFAULT_LINE_HEIGHT, so the list sender will queue a height
	 * entry for this line.
	 */
	public PebbleLine(String commandText) {
		super(commandText);
	}
	
	public PebbleLine(String commandLabel, String commandText, String longClickMessage, short lineHeight) {
		super(commandText);
		this.label = commandLabel;
		this.longClickMessage = longClickMessage;
		this.lineHeight = lineHeight;
	}
	
	@Override
	public String toString() {
		// Shows the click message, not the label.
		return getMessage();
	}

	@Override
	@TaskerVariable(Label="The whole message that was received")
	public String getMessage() {
		return super.getMessage();
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLongClickMessage() {
		return longClickMessage;
	}
	public void setLongClickMessage(String longClickMessage) {
		this.longClickMessage = longClickMessage;
	}

	public short getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(short lineHeight) {
		this.lineHeight = lineHeight;
	}
	
}
