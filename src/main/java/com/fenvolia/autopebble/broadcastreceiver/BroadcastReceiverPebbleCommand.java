/*
 * Sends each watch message down one of two paths by its app UUID. For AutoPebble's own app it
 * acknowledges the message and then acts on up to three keys: a command string, a list tap, and a
 * start signal carrying the maximum message size. For other apps, when auto-creation is on,
 * unknown apps are registered and each message from an enabled app is recorded as a WatchToPhone
 * OtherAppCommand.
 */
package com.fenvolia.autopebble.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.appstatus.AppStatus;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppCommand;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.autopebble.otherapp.OtherApps;
import com.fenvolia.autopebble.pebblecommand.PebbleLine;
import com.fenvolia.autopebble.service.ServiceFireLastIntentSetList;
import com.fenvolia.autopebble.util.LastReceivedAppStatus;
import com.fenvolia.autopebble.util.LastReceivedCommand;
import com.fenvolia.autopebble.util.LastReceivedOtherAppCommand;
import com.fenvolia.autopebble.util.UtilAutoPebble;

import java.util.UUID;

public class BroadcastReceiverPebbleCommand extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {		
		/* Get the UUID */
		final UUID receivedUuid = (UUID) intent.getSerializableExtra("uuid");

		/* Check whether the message is intended for us */
		if (receivedUuid.equals(UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID)) {
			PebbleKit.PebbleDataReceiver pdReceiver = new PebbleKit.PebbleDataReceiver(
					UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID) {
				@Override
				public void receiveData(Context context, final int transactionId,
						PebbleDictionary data) {					
					// The acknowledgement goes out before any processing, so the watch gets it
					// whatever keys the message holds.
					PebbleKit.sendAckToPebble(context.getApplicationContext(), transactionId);
										
					// Each key the message lacks reads as null. The branches below are
					// independent, so one message can trigger several of them.
					String value = data.getString(UtilAutoPebble.PEBBLE_PHONE_COMMAND);
					String listTap = data.getString(UtilAutoPebble.PEBBLE_GET_LAST_LIST_COMMAND);
					Long maxMessageSize = data.getUnsignedIntegerAsLong(UtilAutoPebble.PEBBLE_SIGNAL_APP_START_COMMAND);
					data.getUnsignedIntegerAsLong(UtilAutoPebble.PEBBLE_WATCH_APP_VERSION);
					// Both null and empty command strings are ignored.
					if (value != null && !"".equals(value)) {
						Log.i("COMMAND","Received command from Pebble: "+value);
						
						LastReceivedCommand.setLastReceivedCommand(context, new PebbleLine(value));						 
					}
					// The tap key only needs to be present; its value is never read.
					if (listTap != null) {
						context.startService(new Intent(context, ServiceFireLastIntentSetList.class));
					}
					// The start signal stores the size the watch reports. If a one-shot list is
					// waiting, the list service is started instead, and the AppOpened status and
					// its configured command are skipped.
					if(maxMessageSize!=null) {
						UtilAutoPebble.setMaxMessageSize(context, maxMessageSize);
						if(UtilAutoPebble.isThereOneShotList(context)) {							
							context.startService(new Intent(context, ServiceFireLastIntentSetList.class));
						}
						else {
							LastReceivedAppStatus.setLastReceivedCommand(context, new AppStatus(AppStatus.AppStatusType.AppOpened));
							String command = UtilAutoPebble.getAppCommand(context, R.string.config_WatchAppOpenedCommand);
							if(command!=null){
								LastReceivedCommand.setLastReceivedCommand(context, new PebbleLine(command));	
							}
						}						
					}
				}
			};
			pdReceiver.onReceive(context, intent);
		}
		else if (OtherApps.shouldAutoCreateApps(context)){
			String appUuidString = receivedUuid.toString();
	
			OtherAppDB db = OtherAppDB.getHelper(context);
			OtherApp app = db.select(appUuidString);
			if (app == null) {
				app = OtherApps.createOtherAppWithNotification(context, appUuidString);
			}
			// A disabled app gets no receiver, so its messages are not recorded.
			if (!app.isEnabled()) {
				return;
			}
	
			final OtherApp finalApp = app;
			PebbleKit.PebbleDataReceiver pdReceiver = new PebbleKit.PebbleDataReceiver(receivedUuid) {
				@Override
				public void receiveData(Context context, final int transactionId, PebbleDictionary data) {				
					// Marked WatchToPhone here, while the other-app command receiver marks the
					// same kind of data PhoneToWatch.
					OtherAppCommand otherAppCommand = new OtherAppCommand(finalApp, OtherAppCommand.OtherAppCommandDirection.WatchToPhone, data);
					LastReceivedOtherAppCommand.setLastReceivedCommand(context, otherAppCommand);
				};
			};
			pdReceiver.onReceive(context, intent);			
		}		
	}
}
