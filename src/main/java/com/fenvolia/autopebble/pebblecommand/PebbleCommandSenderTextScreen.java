/*
 * Sends a text screen as four keyed strings and reports the text achievement. The strings are the
 * body text and the middle button's single, long and multi actions.
 */
package com.fenvolia.autopebble.pebblecommand;

import android.content.Context;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentSetTextScreen;

public class PebbleCommandSenderTextScreen extends
		PebbleCommandSender<IntentSetTextScreen, PebbleTextScreen> {

	public static final int TEXTSCREEN_TEXT = 0;
	public static final int TEXTSCREEN_MIDDLE_ACTION = 1;
	public static final int TEXTSCREEN_MIDDLE_LONG_ACTION = 2;
	public static final int TEXTSCREEN_MIDDLE_MULTI_ACTION = 3;

	public PebbleCommandSenderTextScreen(Context context,
			PebbleTextScreen textScreen) {
		super(context, textScreen);
	}

	@Override
	public void initQueue(PebbleKeyAndValueQueue queue) {
		IntentSetTextScreen intent = getScreen().getIntentControlBase();
		// Each value goes through the queue's string add. A null or blank value sends nothing, and
		// an oversized text becomes several entries under the same key.
		queue.add(this.context, TEXTSCREEN_TEXT, intent.getText());
		queue.add(this.context, TEXTSCREEN_MIDDLE_ACTION, intent.getMiddleAction());
		queue.add(this.context, TEXTSCREEN_MIDDLE_LONG_ACTION, intent.getMiddleLongAction());
		queue.add(this.context, TEXTSCREEN_MIDDLE_MULTI_ACTION, intent.getMiddleMultiAction());
	}

	@Override
	protected int getSendScreenAchievementResId() {
		return R.string.achievement_text;
	}

}
