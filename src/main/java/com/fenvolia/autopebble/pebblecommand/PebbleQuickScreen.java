package com.fenvolia.autopebble.pebblecommand;

import com.fenvolia.autopebble.intent.IntentSetQuickScreen;

/**
 * Quick screen with four button slots, all built from one IntentSetQuickScreen. Reports screen
 * type 3.
 */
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


	public PebbleQuickScreen(IntentSetQuickScreen intentSetTextScreen) {
		super(intentSetTextScreen);
		top = new CommandAndActions(intentSetTextScreen.getTopLabel(), intentSetTextScreen.getTopAction(), intentSetTextScreen.getTopLongAction(), intentSetTextScreen.getTopMultiAction());
		middle = new CommandAndActions(intentSetTextScreen.getMiddleLabel(), intentSetTextScreen.getMiddleAction(), intentSetTextScreen.getMiddleLongAction(), intentSetTextScreen.getMiddleMultiAction());
		bottom = new CommandAndActions(intentSetTextScreen.getBottomLabel(), intentSetTextScreen.getBottomAction(), intentSetTextScreen.getBottomLongAction(), intentSetTextScreen.getBottomMultiAction());
		// Back has no label and no long-press action, so those are passed as null. Only its action
		// and multi action come from the intent.
		back = new CommandAndActions(null, intentSetTextScreen.getBackAction(), null, intentSetTextScreen.getBackMultiAction());
	}

	@Override
	public int getScreenType() {
		return 3;
	}
}
