/*
 * Collects ad-hoc key/value commands through addCommand, then copies them into the queue in
 * insertion order when the base sender builds it. It reports no achievement.
 */
package com.fenvolia.autopebble.pebblecommand;

import android.content.Context;

import com.fenvolia.autopebble.intent.IntentControlApp;

import java.util.ArrayList;

public class PebbleCommandSenderIndividual extends PebbleCommandSender<IntentControlApp, PebbleScreenIndividual>{

	/**
	 * Filled only by addCommand. Entries go to the queue as they are, so long strings are not
	 * split and blank ones are not dropped.
	 */
	private ArrayList<PebbleKeyAndValue> commands = new ArrayList<PebbleKeyAndValue>();
	
	public PebbleCommandSenderIndividual(Context context,
			PebbleScreenIndividual screen) {
		super(context, screen);
	}

	@Override
	public void initQueue(PebbleKeyAndValueQueue queue) {
		for (PebbleKeyAndValue command : commands) {
			queue.add(command);
		}
	}

	@Override
	protected int getSendScreenAchievementResId() {
		return -1;
	}

	public void addCommand(int messageNumber, String command) {
		commands.add(new PebbleKeyAndValue(messageNumber, command));
	}
	public void addCommand(int messageNumber, int command) {
		commands.add(new PebbleKeyAndValue(messageNumber, command));
	}
	public void addCommand(int messageNumber,  short command) {
		commands.add(new PebbleKeyAndValue(messageNumber, command));
	}

}
