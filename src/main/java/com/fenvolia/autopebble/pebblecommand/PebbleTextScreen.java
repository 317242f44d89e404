/*
 * Pebble screen built from a text-screen intent; the only thing it adds to the base class is its
 * text-screen type.
 */
package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.autopebble.intent.IntentSetTextScreen;
import com.fenvolia.autopebble.util.UtilAutoPebble;

public class PebbleTextScreen extends PebbleScreen<IntentSetTextScreen> {

	public PebbleTextScreen(IntentSetTextScreen intentSetTextScreen) {
		super(intentSetTextScreen);
	}

	@Override
	public int getScreenType() {
		return UtilAutoPebble.PEBBLE_SCREEN_TYPE_TEXT_SCREEN;
	}
}
