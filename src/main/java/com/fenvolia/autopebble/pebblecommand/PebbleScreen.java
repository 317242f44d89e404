/*
 * Base for every Pebble screen type: it holds the intent a screen was built from, and each
 * subclass reports its own screen type through getScreenType.
 */
package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.autopebble.intent.IntentControlBase;

public abstract class PebbleScreen<TIntent extends IntentControlBase> {
	private TIntent intentControlBase;
    public PebbleScreen(TIntent intentControlBase) {
        super();
        this.intentControlBase = intentControlBase;
    }
	public TIntent getIntentControlBase() {
		return intentControlBase;
	}
	public void setIntentControlBase(TIntent intentControlBase) {
		this.intentControlBase = intentControlBase;
	}
	public abstract int getScreenType();
}
