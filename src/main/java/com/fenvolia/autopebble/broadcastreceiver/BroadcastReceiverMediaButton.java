/*
 * Turns media key releases into AutoPebble events. For play/pause, next and previous it records
 * the matching AppStatus, then looks up the command configured for that key and, when one comes
 * back, records it as a PebbleLine. Other keys are ignored.
 */
package com.fenvolia.autopebble.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.appstatus.AppStatus;
import com.fenvolia.autopebble.pebblecommand.PebbleLine;
import com.fenvolia.autopebble.util.LastReceivedAppStatus;
import com.fenvolia.autopebble.util.LastReceivedCommand;
import com.fenvolia.autopebble.util.UtilAutoPebble;

public class BroadcastReceiverMediaButton extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			KeyEvent event = (KeyEvent) intent.getParcelableExtra(android.content.Intent.EXTRA_KEY_EVENT);
			int action = event.getAction();
			int keyCode = event.getKeyCode();
			// Only the key release counts, so one press-and-release fires once instead of twice.
			if ((action == KeyEvent.ACTION_UP)) {
				if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
					// The status is recorded before the command lookup, so it is set even when no
					// command is configured for the key.
					LastReceivedAppStatus.setLastReceivedCommand(context, new AppStatus(AppStatus.AppStatusType.MediaButtonPlayPressed));
					String command = UtilAutoPebble.getAppCommand(context, R.string.config_MediaButtonPlayCommand);
					// A null result means no command came back for this key, and then only the
					// status is recorded.
					if(command!=null){
						LastReceivedCommand.setLastReceivedCommand(context, new PebbleLine(command));	
					}					
				}
				else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
					LastReceivedAppStatus.setLastReceivedCommand(context, new AppStatus(AppStatus.AppStatusType.MediaButtonNextPressed));
					String command = UtilAutoPebble.getAppCommand(context, R.string.config_MediaButtonNexCommand);
					if(command!=null){
						LastReceivedCommand.setLastReceivedCommand(context, new PebbleLine(command));	
					}
				}
				else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
					LastReceivedAppStatus.setLastReceivedCommand(context, new AppStatus(AppStatus.AppStatusType.MediaButtonPreviousPressed));
					String command = UtilAutoPebble.getAppCommand(context, R.string.config_MediaButtonPreviousCommand);
					if(command!=null){
						LastReceivedCommand.setLastReceivedCommand(context, new PebbleLine(command));	
					}
				}
			}
		}
	}
}
