/*
 * Models a list screen: the lines plus their shared command prefixes and display options, holding
 * the list intent through the base screen. Lines are filled either one by one or by setCommands,
 * which splits separated label, action, long-action and height strings into parallel columns.
 * PebbleCommandSenderList later caps the lines with limitList. It then reads the lines, prefixes
 * and getLastLineHeight to build its queue. The header and twist-command getters truncate the
 * stored value on read.
 */
package com.fenvolia.autopebble.pebblecommand;

import android.content.Context;

import com.fenvolia.autopebble.intent.IntentSetList;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.Util;
import com.fenvolia.common.VibrationPattern;

import java.util.ArrayList;
import java.util.List;

 public class PebbleList extends PebbleScreen<IntentSetList>{
	private static final long serialVersionUID = -5658652641889474148L;
	/**
	 * limitList replaces this field with a view of its first entries, so references taken before
	 * then still see all lines.
	 */
	List<PebbleLine> lines = new ArrayList<PebbleLine>(); 
	private String commandPrefix;
	private String longCommandPrefix;
	private String header;
	private Context context;
	private boolean openApp;
	private boolean lastLineHeightDefault;
	private short lightMode = 0;
	private VibrationPattern vibrationPattern;
	private String twistCommand;
	private boolean clearHistory;
	public List<PebbleLine> getLines() {
		return lines;
	}
	public void add(PebbleLine line){
		lines.add(line);
	}
	public int size(){
		return lines.size();
	}
	public List<PebbleLine> subList(int start, int end){
		return lines.subList(start, end);
	}
	public boolean addAll(List<PebbleLine> lines){
		return this.lines.addAll(lines);
	}
	/**
	 * Lists at or under the limit are left untouched; longer ones keep their first limit lines.
	 * For example, 35 lines with a limit of 30 keep indices 0 to 29.
	 */
	public void limitList(int limit){
		if (lines.size()>limit)
			lines = lines.subList(0, limit);
	}
	
	public PebbleList(Context context, IntentSetList intentSetList, String header) {
		super(intentSetList);
		this.header = header;
		this.context = context;
	}
	public PebbleList(Context context, IntentSetList intentSetList, String header, String commandPrefix, String longCommandPrefix, boolean openApp, boolean lastLineHeightDefault, short lightMode, VibrationPattern vibrationPattern, String twistCommand, boolean clearHistory) {
		this(context, intentSetList, header);
		this.commandPrefix = commandPrefix;
		setLongCommandPrefix(longCommandPrefix);
		this.openApp = openApp;
		setLastLineHeightDefault(lastLineHeightDefault);
		setLightMode(lightMode);
		setVibrationPattern(vibrationPattern);
		setTwistCommand(twistCommand);
		setClearHistory(clearHistory);
	}
	
	public String getHeader() {
		// Truncation is written back to the field, so it persists past this call; headers keep at
		// most 49 characters.
		if (header!=null && header.length()>49) header = header.substring(0, 49);
		return header;
	}
	
	public void setHeader(String header) {
		this.header = header;
	}
	public String getCommandPrefix() {
		return commandPrefix;
	}
	public void setCommandPrefix(String commandPrefix) {
		this.commandPrefix = commandPrefix;
	}
	public boolean isOpenApp() {
		return openApp;
	}
	public void setOpenApp(boolean openApp) {
		this.openApp = openApp;
	}
	public void setCommands(String commandLabels,
			String commandActions, String commandLongClickActions, String commandLineHeights, String separator) {
		ArrayList<String> labels = Util.getArrayListFromCsv(commandLabels, separator);
		ArrayList<String> messages = Util.getArrayListFromCsv(commandActions, separator, true);
		ArrayList<String> longMessages = Util.getArrayListFromCsv(commandLongClickActions, separator, true);
		ArrayList<String> lineHeights = Util.getArrayListFromCsv(commandLineHeights, separator, true);
		// The labels column sets the line count. Any actions, long actions or heights past the
		// last label are ignored.
		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i);
			String message = null;
			String longMessage = null;
			short lineHeight = PebbleCommandSenderList.DEFAULT_LINE_HEIGHT;
			if (messages.size()>i) message = messages.get(i);
			if (longMessages.size()>i) longMessage = longMessages.get(i);
			// A missing height falls back to DEFAULT_LINE_HEIGHT, which is also passed to
			// parseShort as its fallback.
			if (lineHeights.size()>i) lineHeight = Util.parseShort(lineHeights.get(i), PebbleCommandSenderList.DEFAULT_LINE_HEIGHT);
			lines.add(new PebbleLine(label, message, longMessage, lineHeight));
		}
	}
	
	/**
	 * Walks lines from the first, stops at the first default height and returns the height just
	 * before it. Heights 20, 30, -1, 40 give 30; an empty list or a default first line gives -1.
	 */
	public short getLastLineHeight() {
		short ret = PebbleCommandSenderList.DEFAULT_LINE_HEIGHT;
		for (int i = 0; i < getLines().size(); i++) {
			PebbleLine pebbleLine = getLines().get(i);
			if(pebbleLine.getLineHeight()==PebbleCommandSenderList.DEFAULT_LINE_HEIGHT) break;
			ret = pebbleLine.getLineHeight();
		}
		return ret;
	}
	public boolean isLastLineHeightDefault() {
		return lastLineHeightDefault;
	}
	public void setLastLineHeightDefault(boolean lastLineHeightDefault) {
		this.lastLineHeightDefault = lastLineHeightDefault;
	}
	@Override
	public int getScreenType() {
		return UtilAutoPebble.PEBBLE_SCREEN_TYPE_LIST;
	}
	public String getLongCommandPrefix() {
		return longCommandPrefix;
	}
	public void setLongCommandPrefix(String longCommandPrefix) {
		this.longCommandPrefix = longCommandPrefix;
	}

	public short getLightMode() {
		return lightMode;
	}

	public void setLightMode(short lightMode) {
		this.lightMode = lightMode;
	}
	public VibrationPattern getVibrationPattern() {
		return vibrationPattern;
	}
	public void setVibrationPattern(VibrationPattern vibrationPattern) {
		this.vibrationPattern = vibrationPattern;
	}
	public String getTwistCommand() {
		// Like the header, truncated in place, here to 99 characters.
		if (twistCommand!=null && twistCommand.length()>99) twistCommand = twistCommand.substring(0, 99);
		return twistCommand;
	}
	public void setTwistCommand(String twistCommand) {
		this.twistCommand = twistCommand;
	}
	
	public boolean isClearHistory() {
		return clearHistory;
	}
	public void setClearHistory(boolean clearHistory) {
		this.clearHistory = clearHistory;
	}
	
	
}
