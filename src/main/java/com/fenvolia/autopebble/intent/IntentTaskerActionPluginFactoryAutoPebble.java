/*
 * Maps an incoming Intent to the matching AutoPebble Tasker action object by asking each action
 * class in turn whether the intent is of its type. get builds the object from the plugin intent
 * directly. getFromRegularIntent instead creates an object from the context alone and then fills
 * it with initFromRegularIntent. Both methods check the same six classes in the same order and
 * stop at the first match, and an intent that matches none of them yields null.
 */
package com.fenvolia.autopebble.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerActionPluginFactory;

public class IntentTaskerActionPluginFactoryAutoPebble extends IntentTaskerActionPluginFactory {
	
	public IntentTaskerActionPluginFactoryAutoPebble(Context context) {
		super((context));
	}

	@Override
	public IntentTaskerActionPlugin get(Intent intent) {
		// The first class whose isOfType accepts the intent wins. If an intent could match two
		// types, the one higher in this chain is used.
		if (IntentSetList.isOfType(context, intent, IntentSetList.class))
			return new IntentSetList(context, intent);
		else if (IntentSendNotification.isOfType(context,intent,IntentSendNotification.class))
			return new IntentSendNotification(context,intent);
		else if (IntentControlApp.isOfType(context,intent,IntentControlApp.class))
			return new IntentControlApp(context,intent);
		else if (IntentSetQuickScreen.isOfType(context,intent,IntentSetQuickScreen.class))
			return new IntentSetQuickScreen(context,intent);
		else if (IntentSetTextScreen.isOfType(context,intent,IntentSetTextScreen.class))
			return new IntentSetTextScreen(context,intent);
		else if (IntentQueryOtherApps.isOfType(context,intent,IntentQueryOtherApps.class))
			return new IntentQueryOtherApps(context, intent);
		else
			return null;
	}

	@Override
	public IntentTaskerActionPlugin getFromRegularIntent(Intent intent) {
		// Starts as null, so an intent that matches no type falls through to a null return.
		IntentTaskerActionPlugin intentResult = null;
		if (IntentSetList.isOfType(context, intent,IntentSetList.class))
			intentResult = new IntentSetList(context);
		else if (IntentSendNotification.isOfType(context,intent,IntentSendNotification.class))
			intentResult = new IntentSendNotification(context);
		else if (IntentControlApp.isOfType(context,intent,IntentControlApp.class))
			intentResult = new IntentControlApp(context);
		else if (IntentSetQuickScreen.isOfType(context,intent,IntentSetQuickScreen.class))
			intentResult = new IntentSetQuickScreen(context);
		else if (IntentSetTextScreen.isOfType(context,intent,IntentSetTextScreen.class))
			intentResult = new IntentSetTextScreen(context);
		else if (IntentQueryOtherApps.isOfType(context,intent,IntentQueryOtherApps.class))
			intentResult = new IntentQueryOtherApps(context);
		// Only a matched object is initialised from the intent. This has to happen after
		// construction because these constructors take only the context.
		if (intentResult!=null)
			intentResult.initFromRegularIntent(intent);
		else 
			intentResult = null;
		return intentResult;
	}

}
