/*
 * On a Pebble connection broadcast, records a PebbleConnected status. If a command is configured
 * for connection, it also records that command as the last received command. The status is
 * recorded first, whether or not a command exists.
 */
package com.fenvolia.autopebble.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.appstatus.AppStatus;
import com.fenvolia.autopebble.pebblecommand.PebbleLine;
import com.fenvolia.autopebble.util.LastReceivedAppStatus;
import com.fenvolia.autopebble.util.LastReceivedCommand;
import com.fenvolia.autopebble.util.UtilAutoPebble;

public class BroadcastReceiverPebbleConnected extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LastReceivedAppStatus.setLastReceivedCommand(context, new AppStatus(AppStatus.AppStatusType.PebbleConnected));
		String command = UtilAutoPebble.getAppCommand(context, R.string.config_PebbleConnectedCommand);
		// Null means no connection command came back, and then only the status is kept.
		if(command!=null){
			LastReceivedCommand.setLastReceivedCommand(context, new PebbleLine(command));	
		}
	}
}
