/*
 * Wraps a quick-screen intent as a Pebble screen with four button slots. Top, middle and bottom
 * each pair a label with a short, a long and a multi action, while back has only a short and a
 * multi action. The constructor copies every slot from the intent once. Later setter calls change
 * only these fields, not the intent kept by the base class.
 */
package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.autopebble.intent.IntentSetQuickScreen;
import com.fenvolia.autopebble.util.UtilAutoPebble;

public class PebbleQuickScreen extends PebbleScreen<IntentSetQuickScreen> {
	CommandAndActions top;
	CommandAndActions middle;
	CommandAndActions bottom;
	CommandAndActions back;
	
	public CommandAndActions getBack() {
		return back;
	}

	public void setBack(CommandAndActions back) {
		this.back = back;
	}

	public CommandAndActions getTop() {
		return top;
	}


	public void setTop(CommandAndActions top) {
		this.top = top;
	}


	public CommandAndActions getMiddle() {
		return middle;
	}


	public void setMiddle(CommandAndActions middle) {
		this.middle = middle;
	}


	public CommandAndActions getBottom() {
		return bottom;
	}


	public void setBottom(CommandAndActions bottom) {
		this.bottom = bottom;
	}


	public PebbleQuickScreen(IntentSetQuickScreen intentSetQuickScreen) {
		super(intentSetQuickScreen);
		top = new CommandAndActions(intentSetQuickScreen.getTopLabel(), intentSetQuickScreen.getTopAction(), intentSetQuickScreen.getTopLongAction(), intentSetQuickScreen.getTopMultiAction());
		middle = new CommandAndActions(intentSetQuickScreen.getMiddleLabel(), intentSetQuickScreen.getMiddleAction(), intentSetQuickScreen.getMiddleLongAction(), intentSetQuickScreen.getMiddleMultiAction());
		bottom = new CommandAndActions(intentSetQuickScreen.getBottomLabel(), intentSetQuickScreen.getBottomAction(), intentSetQuickScreen.getBottomLongAction(), intentSetQuickScreen.getBottomMultiAction());
		// Back takes no label and no long action, so both are passed as null.
		back = new CommandAndActions(null, intentSetQuickScreen.getBackAction(), null, intentSetQuickScreen.getBackMultiAction());
	}

	@Override
	public int getScreenType() {
		return UtilAutoPebble.PEBBLE_SCREEN_TYPE_QUICK_SCREEN;
	}
}
