package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.autopebble.intent.IntentSetTextScreen;

/**
 * Screen built from an IntentSetTextScreen. Reports screen type 4.
 */
public class PebbleTextScreen extends PebbleScreen<IntentSetTextScreen> {

	public PebbleTextScreen(IntentSetTextScreen intentSetTextScreen) {
		super(intentSetTextScreen);
	}

	@Override
	public int getScreenType() {
		return 4;
	}
}
