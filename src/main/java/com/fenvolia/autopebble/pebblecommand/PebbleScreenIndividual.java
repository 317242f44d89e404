/*
 * Pebble screen built from an app-control intent; it adds nothing to the base class except
 * reporting the individual screen type.
 */
package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.autopebble.intent.IntentControlApp;
import com.fenvolia.autopebble.util.UtilAutoPebble;

public class PebbleScreenIndividual extends PebbleScreen<IntentControlApp> {
	public PebbleScreenIndividual(IntentControlApp intentControlBase) {
		super(intentControlBase);
	}

	@Override
	public int getScreenType() {
		return UtilAutoPebble.PEBBLE_SCREEN_TYPE_INDIVIDUAL;
	}
}
