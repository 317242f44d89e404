package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.autopebble.intent.IntentSetSetting;

/**
 * Screen built from an IntentSetSetting. Reports screen type 5.
 */
public class PebbleScreenSettings extends PebbleScreen<IntentSetSetting> {
	public PebbleScreenSettings(IntentSetSetting intentControlApp) {
		super(intentControlApp);
	}

	@Override
	public int getScreenType() {
		return 5;
	}
}
