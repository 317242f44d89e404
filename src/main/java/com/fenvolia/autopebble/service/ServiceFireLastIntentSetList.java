/*
 * Started service that replays a stored one-shot set-list intent on a background thread, logs
 * whether restoring worked, then stops itself.
 */
package com.fenvolia.autopebble.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolia.autopebble.intent.IntentControlBase;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

public class ServiceFireLastIntentSetList extends Service {
	  protected Intent originalIntent;
	  protected IntentTaskerActionPlugin taskerIntent;
	protected Context context;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int superResult =	super.onStartCommand(intent, flags, startId);
		// A null intent starts no work and does not stop the service; only the superclass result
		// is returned.
		if (intent == null) return superResult;
		context = this;
		new Thread(){
			public void run(){
				final IntentControlBase lastIntent = UtilAutoPebble.getOneShotSetListIntent(context);
				if (UtilAutoPebble.isThereOneShotList(lastIntent)){
					// Clearing the stored intent before firing means a later start finds no list
					// and stops at once.
					UtilAutoPebble.setOneShotSetListIntent(context, null);
					lastIntent.fire(new Action<ActionFireResult>() {
						
						@Override
						public void run(ActionFireResult result) {
							if (result.success){
								UtilAutoPebble.insertLogCommandSystem(context, "Commands restored");
							}
							else{
								UtilAutoPebble.insertLogCommandSystem(context, "No commands to restore");
							}
							// Stopping only inside the callback keeps the service alive until
							// firing reports its result; the else branch stops at once when
							// nothing is stored.
							ServiceFireLastIntentSetList.this.stopSelf();
						}
					});
				} else
					ServiceFireLastIntentSetList.this.stopSelf();
				
			}
		}.start();
    	
		return superResult;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}





}
