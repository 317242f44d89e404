/*
 * Pebble screen built from a settings intent, adding only the settings screen type to what the
 * base class keeps.
 */
package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.autopebble.intent.IntentSetSetting;
import com.fenvolia.autopebble.util.UtilAutoPebble;

public class PebbleScreenSettings extends PebbleScreen<IntentSetSetting> {
	public PebbleScreenSettings(IntentSetSetting intentSetSetting) {
		super(intentSetSetting);
	}

	@Override
	public int getScreenType() {
		return UtilAutoPebble.PEBBLE_SCREEN_SETTINGS;
	}
}
