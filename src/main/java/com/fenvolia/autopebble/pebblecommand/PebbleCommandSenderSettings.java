/*
 * Sends at most one entry: the ready-made key/value that the settings intent carries, skipped when
 * absent. No achievement is reported.
 */
package com.fenvolia.autopebble.pebblecommand;

import android.content.Context;

import com.fenvolia.autopebble.intent.IntentSetSetting;

public class PebbleCommandSenderSettings extends PebbleCommandSender<IntentSetSetting, PebbleScreenSettings>{


	public PebbleCommandSenderSettings(Context context,
			PebbleScreenSettings screen) {
		super(context, screen);
	}

	

	@Override
	public void initQueue(PebbleKeyAndValueQueue queue) {
		PebbleKeyAndValue setting = getScreen().getIntentControlBase().getSetting();
		// Added as is, so no blank check or splitting applies.
		if(setting!=null)queue.add(setting);

	}



	@Override
	protected int getSendScreenAchievementResId() {
		return -1;
	}

}
