/*
 * Serializes a quick screen of three button rows into fixed keys 0 to 14, and decides whether the
 * send earns an achievement. initQueue walks the top, middle and bottom rows through the same
 * helper. The helper writes a row's label and whichever of its single, long and multi actions are
 * present. initQueue then appends the three command prefixes from the intent. The achievement
 * check reads the same rows plus the back row and the motion settings.
 */
package com.fenvolia.autopebble.pebblecommand;

import android.content.Context;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentSetQuickScreen;

public class PebbleCommandSenderQuickScreen extends PebbleCommandSender<IntentSetQuickScreen, PebbleQuickScreen>{

	/**
	 * Key layout: each row takes three consecutive keys for label, action and long action (top
	 * 0-2, middle 3-5, bottom 6-8). Multi actions follow at 9-11 and the three prefixes at 12-14.
	 */
	public static final int QUICKSCREEN_TOP_LABEL = 0;
	public static final int QUICKSCREEN_TOP_ACTION = 1;
	public static final int QUICKSCREEN_TOP_LONG_ACTION = 2;
	public static final int QUICKSCREEN_MIDDLE_LABEL = 3;
	public static final int QUICKSCREEN_MIDDLE_ACTION = 4;
	public static final int QUICKSCREEN_MIDDLE_LONG_ACTION = 5;
	public static final int QUICKSCREEN_BOTTOM_LABEL = 6;
	public static final int QUICKSCREEN_BOTTOM_ACTION = 7;
	public static final int QUICKSCREEN_BOTTOM_LONG_ACTION = 8;
	public static final int QUICKSCREEN_TOP_MULTI_ACTION = 9;
	public static final int QUICKSCREEN_MIDDLE_MULTI_ACTION = 10;
	public static final int QUICKSCREEN_BOTTOM_MULTI_ACTION = 11;
	public static final int QUICKSCREEN_ACTION_PREFIX = 12;
	public static final int QUICKSCREEN_LONG_ACTION_PREFIX = 13;
	public static final int QUICKSCREEN_MULTI_ACTION_PREFIX = 14;

	public PebbleCommandSenderQuickScreen(Context context,
			PebbleQuickScreen quickScreen) {
		super(context, quickScreen);
	}

	@Override
	public void initQueue(PebbleKeyAndValueQueue queue) {
		PebbleQuickScreen screen = getScreen();
		addCommandAndActions(queue, screen.getTop(), QUICKSCREEN_TOP_LABEL, QUICKSCREEN_TOP_ACTION, QUICKSCREEN_TOP_LONG_ACTION, QUICKSCREEN_TOP_MULTI_ACTION);
		addCommandAndActions(queue, screen.getMiddle(), QUICKSCREEN_MIDDLE_LABEL, QUICKSCREEN_MIDDLE_ACTION, QUICKSCREEN_MIDDLE_LONG_ACTION, QUICKSCREEN_MIDDLE_MULTI_ACTION);
		addCommandAndActions(queue, screen.getBottom(), QUICKSCREEN_BOTTOM_LABEL, QUICKSCREEN_BOTTOM_ACTION, QUICKSCREEN_BOTTOM_LONG_ACTION, QUICKSCREEN_BOTTOM_MULTI_ACTION);
		// Prefixes are queued after the rows; a null or blank prefix adds nothing.
		queue.add(this.context, QUICKSCREEN_ACTION_PREFIX, screen.getIntentControlBase().getQuickCommandPrefix());
		queue.add(this.context, QUICKSCREEN_LONG_ACTION_PREFIX, screen.getIntentControlBase().getQuickLongCommandPrefix());
		queue.add(this.context, QUICKSCREEN_MULTI_ACTION_PREFIX, screen.getIntentControlBase().getQuickMultiCommandPrefix());
	}

	
	/**
	 * Delegates with requireLabel true, so every row sent from initQueue is skipped when it has no
	 * label.
	 */
	private void addCommandAndActions(PebbleKeyAndValueQueue queue, CommandAndActions c, int labelKey, int actionKey, int longActionKey, int multiActionKey){
		addCommandAndActions(queue, c, labelKey, actionKey, longActionKey, multiActionKey, true);
	}
	private void addCommandAndActions(PebbleKeyAndValueQueue queue, CommandAndActions c, int labelKey, int actionKey, int longActionKey, int multiActionKey, boolean requireLabel){
		// When a label is required but missing, none of the row's actions are sent either.
		if (c.getLabel()==null && requireLabel) return;
		if(c.getLabel()!=null) queue.add(this.context, labelKey, c.getLabel());
		String action = c.getAction();
		// Only null actions are filtered here; blank ones are dropped inside the queue's string
		// add.
		if(action!=null) queue.add(this.context, actionKey, action);
		String longAction = c.getLongAction();
		if(longAction!=null) queue.add(this.context, longActionKey, longAction);
		String multiAction = c.getMultiAction();
		if(multiAction!=null) queue.add(this.context, multiActionKey, multiAction);
	}

	@Override
	protected int getSendScreenAchievementResId() {
		// Returns the quick-and-easy achievement only under three conditions: the back row has a
		// single and a multi action, every other row has all three actions, and motion X, Y and Z
		// are all set. Any null along the way yields -1.
		PebbleQuickScreen screen = getScreen();
		if(screen==null) return -1;
		
		CommandAndActions back = screen.getBack();
		CommandAndActions top = screen.getTop();
		CommandAndActions middle = screen.getMiddle();
		CommandAndActions bottom = screen.getBottom();
		
		if(back==null || top==null || middle == null || bottom == null) return -1;
		
		boolean hasAll = true;
		hasAll= hasAll && back.getAction()!=null && back.getMultiAction()!=null;
		hasAll= hasAll && top.getAction()!=null && top.getMultiAction()!=null && top.getLongAction()!=null;
		hasAll= hasAll && middle.getAction()!=null && middle.getMultiAction()!=null && middle.getLongAction()!=null;
		hasAll= hasAll && bottom.getAction()!=null && bottom.getMultiAction()!=null && bottom.getLongAction()!=null;
		
		if(!hasAll) return -1;
		
		hasAll= hasAll&& screen.getIntentControlBase().getMotionX()!=null;
		hasAll= hasAll&& screen.getIntentControlBase().getMotionY()!=null;
		hasAll= hasAll&& screen.getIntentControlBase().getMotionZ()!=null;
		
		if(hasAll) return R.string.achievement_quick_and_easy;
		return -1;
	}
}
