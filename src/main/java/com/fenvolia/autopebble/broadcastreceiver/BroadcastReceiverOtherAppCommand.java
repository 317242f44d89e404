/*
 * Handles messages for watch apps other than AutoPebble's own, and only while auto-creation of
 * apps is on. It looks the app up by UUID and registers unknown ones with a notification. For an
 * enabled app it passes the intent to a PebbleKit data receiver, which records the dictionary as a
 * PhoneToWatch OtherAppCommand.
 */
package com.fenvolia.autopebble.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppCommand;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.otherapp.OtherApps;
import com.fenvolia.autopebble.util.LastReceivedOtherAppCommand;
import com.fenvolia.autopebble.util.UtilAutoPebble;

import java.util.UUID;

public class BroadcastReceiverOtherAppCommand extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!OtherApps.shouldAutoCreateApps(context)) {
			return;
		}

		final UUID receivedUuid = (UUID) intent.getSerializableExtra("uuid");
		// AutoPebble's own watch app is never recorded or registered as another app.
		if (receivedUuid.equals(UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID)) {
			return;
		}

		String appUuidString = receivedUuid.toString();

		OtherAppDB db = OtherAppDB.getHelper(context);
		OtherApp app = db.select(appUuidString);
		if (app == null) {
			// A newly created record goes through the same enabled check below, so its initial
			// enabled state decides whether this first message is recorded.
			app = OtherApps.createOtherAppWithNotification(context, appUuidString);
		}
		if (!app.isEnabled()) {
			return;
		}

		final OtherApp finalApp = app;
		// Bound to the received UUID so that PebbleKit accepts this intent's data for this app.
		PebbleKit.PebbleDataReceiver pdReceiver = new PebbleKit.PebbleDataReceiver(receivedUuid) {
			@Override
			public void receiveData(Context context, final int transactionId, PebbleDictionary data) {
				OtherAppCommand otherAppCommand = new OtherAppCommand(finalApp, OtherAppCommand.OtherAppCommandDirection.PhoneToWatch, data);
				LastReceivedOtherAppCommand.setLastReceivedCommand(context, otherAppCommand);
			}
		};
		// Passes the intent straight to PebbleKit, which unpacks the dictionary and calls
		// receiveData synchronously.
		pdReceiver.onReceive(context, intent);
	}
}
