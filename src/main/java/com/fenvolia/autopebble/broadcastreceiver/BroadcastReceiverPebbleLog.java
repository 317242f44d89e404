package com.fenvolia.autopebble.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.getpebble.android.kit.PebbleKit;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.otherapp.OtherApps;
import com.fenvolia.autopebble.util.UtilAutoPebble;

import java.util.UUID;

public class BroadcastReceiverPebbleLog extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Skipped entirely unless auto-creation is enabled, even for AutoPebble's own logs.
		if (!OtherApps.shouldAutoCreateApps(context)) {
			return;
		}

		// The uuid extra names the watch app (data_log_uuid is only the logging session) and must
		// be present.
		final UUID appUuid = (UUID) intent.getSerializableExtra("uuid");

		PebbleKit.PebbleDataLogReceiver receiver = new PebbleKit.PebbleDataLogReceiver(UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID) {
			@Override
			public void receiveData(Context context, UUID logUuid, Long timestamp, Long tag, byte[] data) {
				// The bytes are decoded with the platform default charset and only logged.
				String value = new String(data);
				Log.i("COMMAND","Received value="+ value +" for key: 10000");
			}

			@Override
			public void receiveData(Context context, UUID logUuid, Long timestamp, Long tag, Long data) {
				Log.i("LOG","Received log: " + data);
			}
		};
		// Only items of AutoPebble's own watch app are logged; that app is not registered as another app.
		receiver.onReceive(context, intent);
		if (appUuid.equals(UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID)) {
			return;
		}

		// The record is keyed by the other app's UUID.
		String appUuidString = appUuid.toString();

		OtherAppDB db = OtherAppDB.getHelper(context);
		OtherApp app = db.select(appUuidString);
		if (app == null) {
			// The returned app is not needed here; only its creation matters.
			OtherApps.createOtherAppWithNotification(context, appUuidString);
		}
	}
}
