/*
 * Turns a PebbleList into the ordered key/value queue for a list screen, and also offers a
 * standalone notification broadcast. The constructor trims the list to 30 lines before anything
 * else reads it. initQueue writes the two prefixes, then each line's entries under keys offset by
 * the line index, then the list-wide flags and the line count. onCommandSentSuccessfully unlocks
 * extra achievements depending on what the list intent carried.
 */
package com.fenvolia.autopebble.pebblecommand;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentSetList;
import com.fenvolia.autopebble.util.UtilAutoPebble;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PebbleCommandSenderList extends PebbleCommandSender<IntentSetList, PebbleList> {

	private static final int PEBBLE_MAX_LIST_SIZE = 30;

	public static final String INTENT_SEND_PEBBLE_NOTIFICATION = "com.getpebble.action.SEND_NOTIFICATION";
	public static final String PEBBLE_MESSAGE_TYPE_ALERT = "PEBBLE_ALERT";

	/**
	 * Wraps title and body into a one-element JSON array of objects and tags it as an alert from
	 * this app's name. It logs the notification, then broadcasts it without waiting for any reply.
	 */
	public static void sendNotification(Context context, String title,
			String body) {
		// Create dictionary for the JSON object
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("title", title);
		data.put("body", body);
		JSONObject jsonData = new JSONObject(data);
		String notificationData = new JSONArray().put(jsonData).toString();

		Intent i = new Intent(INTENT_SEND_PEBBLE_NOTIFICATION);
		i.putExtra("messageType", PEBBLE_MESSAGE_TYPE_ALERT);
		i.putExtra("sender", context.getString(R.string.app_name));
		i.putExtra("notificationData", notificationData);

		UtilAutoPebble.insertLogNotification(context, "Sent notification\nTitle:"
				+ title + "\nText:" + body);
		context.sendBroadcast(i);
	}

	/**
	 * Sentinel line height meaning "not set"; lines with this height send no height entry.
	 */
	public static final short DEFAULT_LINE_HEIGHT = -1;

	public PebbleCommandSenderList(Context context, PebbleList commands) {
		super(context, commands);
		// Mutates the caller's list, so every later reader, including the size entry, sees at most
		// 30 lines.
		commands.limitList(PEBBLE_MAX_LIST_SIZE);
	}

	@Override
	public void initQueue(PebbleKeyAndValueQueue queue) {
		PebbleList list = getScreen();
		int currentLine = 0;
		queue.add(this.context, UtilAutoPebble.PEBBLE_COMMAND_PREFIX, list.getCommandPrefix());
		queue.add(this.context, UtilAutoPebble.PEBBLE_LONG_COMMAND_PREFIX, list.getLongCommandPrefix());
		for (PebbleLine line : list.getLines()) {
			queue.add(this.context, currentLine, line.getLabel());
			// Each line's keys are a base offset plus the line index; for example, the third
			// line's message goes under 2 + PEBBLE_COMMAND_FIRST_ACTION. Blank labels or messages
			// are dropped by the queue.
			queue.add(this.context, currentLine + UtilAutoPebble.PEBBLE_COMMAND_FIRST_ACTION, line.getMessage());
			if (line.getLongClickMessage() != null && !line.getLongClickMessage().trim().equals(""))
				queue.add(this.context, currentLine + UtilAutoPebble.PEBBLE_COMMAND_FIRST_LONG_CLICK_ACTION, line.getLongClickMessage());
			short lineHeight = line.getLineHeight();
			if(lineHeight!=DEFAULT_LINE_HEIGHT)
				queue.add(new PebbleKeyAndValue(currentLine + UtilAutoPebble.PEBBLE_COMMAND_FIRST_CELL_SIZE_ACTION, lineHeight));
			currentLine++;
		}
		// Once per list, after the lines.
		if(getScreen().getIntentControlBase().getLastCellSizeAll()){
			queue.add(UtilAutoPebble.PEBBLE_LAST_LINE_DEFAULT, list.getLastLineHeight());
		}
		if(getScreen().getIntentControlBase().getRememberPosition()) queue.add(UtilAutoPebble.PEBBLE_KEEP_LIST_POSITION, (short)1);
		// Sent last as a short; the 30-line cap keeps the count in range.
		queue.add(new PebbleKeyAndValue(UtilAutoPebble.PEBBLE_COMMAND_SIZE, (short) list.size()));
	}

	@Override
	protected int getSendScreenAchievementResId() {
		return R.string.achievement_list;
	}

	@Override
	protected void onCommandSentSuccessfully() {
		
		PebbleList pebbleList = getScreen();
		IntentSetList intentSetList = pebbleList.getIntentControlBase();
		if(intentSetList.getListCommand()!=null){
			UtilAchievements.unlockAchievement(context, R.string.achievement_command_prefix);
		}
		if(intentSetList.getCommandActions()!=null){
			UtilAchievements.unlockAchievement(context, R.string.achievement_actions);
		}
		
	}
}
