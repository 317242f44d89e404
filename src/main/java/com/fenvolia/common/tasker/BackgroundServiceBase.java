/*
 * Long-running Tasker background service on top of ServiceLongRunningTaskerAction. Each start
 * intent becomes, or is merged into, one plugin instance cast to IntentBackgroundServiceBase. The
 * first starting intent creates the wake lock, shows the foreground notification, stores an on
 * status and fires the plugin; later ones call fireWhenAlreadyRunningBase. A STOP intent, sent by
 * tapping the notification, or a plugin that is not starting stops the service. onDestroy runs the
 * stored destroy action, removes the foreground notification, releases the wake lock and stores an
 * off status.
 */
package com.fenvolia.common.tasker;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.action.Action;

public abstract class BackgroundServiceBase extends
		ServiceLongRunningTaskerAction {

	private boolean hasForegroundNotification = false;
	private NotificationCompat.Builder builder;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		context = this;
		// A null intent is ignored, and the service stays sticky.
		if (intent == null)
			return Service.START_STICKY;
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals(STOP)) {
			stopSelf();
			return Service.START_STICKY;
		}
		// This must run first, because the plugin fields below are set here.
		setTaskerIntents(intent);

		taskerIntentBackground.doAlwaysOnIntentReceived();
		if (taskerIntentBackground.isStarting()) {
			// The first start is detected by the wake lock being null; onDestroy is the only place
			// that clears it.
			if (intent != null && wl == null) {

				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				if (wl == null || !wl.isHeld()) {
					wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							taskerIntentBackground.getDefaultNotificationTitle()
									+ "Wakelock");
					// The wake lock is always created, but it is acquired only when the plugin
					// asks for it.
					if (useWakeLock(taskerIntentBackground))
						wl.acquire();
				}
				createNotificationIfNeeded(flags);
				taskerIntentBackground.insertLogBackgroundService("Service started");
				notifyBackgroundServiceChanged(true);
				fireTaskerIntent(taskerIntent);
			} else if (intent != null && taskerIntentBackground != null) {
				createNotificationIfNeeded(flags);
				taskerIntentBackground
						.fireWhenAlreadyRunningBase(getResultCallback(taskerIntent));
			}
		} else {
			stopSelf();
		}

		// Every path returns START_STICKY.
		return Service.START_STICKY;
	}

	protected boolean useWakeLock(
			IntentBackgroundServiceBase taskerIntentBackground) {
		return taskerIntentBackground.getUseWakelock();
	}

	/**
	 * Builds a fresh builder on each call. A plugin with a persistent notification supplies its
	 * own title, text, icon file (or the default drawable) and optional LED values; a plugin
	 * without one gets no foreground notification at all.
	 */
	public void createNotificationIfNeeded(int flags) {
		String notificationTitle = null;
		String notificationText = null;
		Bitmap notificationIcon = null;
		boolean create = true;
		builder = new NotificationCompat.Builder(context);
		if (taskerIntent != null) {
			if (taskerIntentBackground.getPersistentNotification()) {
				notificationTitle = taskerIntentBackground
						.getNotificationTitle();
				notificationText = taskerIntentBackground.getNotificationText();
				String icon = taskerIntentBackground.getNotificationIcon();
				if (icon != null && !icon.equals(""))
					notificationIcon = UtilFile.getBitmapFromFile(icon);
				else {
					notificationIcon = UtilFile.getBitmapFromDrawable(this,
							taskerIntentBackground.getDefaultNotificationIcon());
					builder.setLargeIcon(notificationIcon);
				}
				builder.setLargeIcon(notificationIcon);
				if (taskerIntentBackground.getLedColor() != null) {
					builder.setLights(taskerIntentBackground.getLedColorInt(),
							taskerIntentBackground.getLedOnInt(),
							taskerIntentBackground.getLedOffInt());
				}
			} else
				create = false;
		}
		if (create) {
			Intent notificationIntent = new Intent(context, getClass());
			notificationIntent.setAction(STOP);
			// Tapping the notification sends STOP to this concrete service class; the request code
			// is 1.
			PendingIntent pendingIntent = PendingIntent.getService(context, 1,
					notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			builder.setContentIntent(pendingIntent);
			if (notificationTitle == null)
				notificationTitle = taskerIntentBackground
						.getDefaultNotificationTitle();
			if (notificationText == null)
				notificationText = taskerIntentBackground
						.getDefaultNotificationText();
			builder.setSmallIcon(taskerIntentBackground.getDefaultNotificationIcon())
					.setContentTitle(notificationTitle)
					.setContentText(notificationText);
			builder.setPriority(Notification.PRIORITY_MIN);
			Notification notification = builder.build();
			// Reuses the id from getForegroundId, so a later update replaces this notification.
			startForeground(getForegroundId(), notification);
			hasForegroundNotification = true;
		}

	}

	/**
	 * Does nothing unless a foreground notification exists; a null title or text keeps the current
	 * value.
	 */
	public void updateForegroundNotification(String title, String text) {
		if (hasForegroundNotification) {
			if (title != null)
				builder.setContentTitle(title);
			if (text != null)
				builder.setContentText(text);
			Notification notification = builder.build();
			startForeground(getForegroundId(), notification);
		}
	}

	/**
	 * The service keeps running after each finish is signalled.
	 */
	@Override
	protected boolean shouldStopOnSignalFinish() {
		return false;
	}

	private IntentTaskerActionPlugin taskerIntent;
	IntentBackgroundServiceBase taskerIntentBackground = null;
	private Action<Action<ActionFireResult>> taskerIntentDestroyAction = null;

	public void setTaskerIntents(Intent intent) {
		// An intent of the same plugin type reuses the current instance and updates only its
		// extras; otherwise the factory builds a new one.
		boolean isIntentAlreadySameObject = taskerIntent!=null&&IntentTaskerPlugin.isOfType(context, intent, taskerIntent.getClass());
		if (isIntentAlreadySameObject) {
			taskerIntent.setExtraBundle(intent);
			// The finish is signalled to the Tasker action that sent this intent, not the first one.
			taskerIntent.originalIntent = intent;
		} else
			taskerIntent = getIntentFactoryNotNull().get(intent);
		// The factory must produce an IntentBackgroundServiceBase, or this cast throws.
		taskerIntentBackground = (IntentBackgroundServiceBase) taskerIntent;
		taskerIntentBackground.setBackgroundServiceBase(this);
		// A later plugin with no destroy action leaves the earlier one in place.
		if (taskerIntentBackground.getDestroyAction() != null) {
			taskerIntentDestroyAction = taskerIntentBackground
					.getDestroyAction();
		}
	}

	PowerManager.WakeLock wl;
	public static final String STOP = "com.fenvolia.common.tasker.STOP";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sends a local broadcast with the plugin's notifier action, then stores the status under this
	 * concrete class's key.
	 */
	private void notifyBackgroundServiceChanged(boolean on) {

		if (taskerIntentBackground != null) {
			Intent intent = new Intent(
					taskerIntentBackground.getNotifierAction());

			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		setServiceStatusPref(context, getClass(), on);
	}
	
	private static void setServiceStatusPref(Context context, Class<?> clzz, boolean on)
	{
		Preferences.setScreenPreference(context, getServiceStatusPref(clzz),
				on);
	}
	
	/**
	 * Returns the stored status as the string "true" or "false".
	 */
	public static String getServiceStatusPref(Context context, Class<?> clzz)
	{
		return Preferences.getScreenPreferenceBoolean(context, getServiceStatusPref(clzz)) ? "true" : "false";
	}
	private static String getServiceStatusPref(Class<?> clzz)
	{
		return "servicestatus" + clzz.getName();
	}

	/**
	 * The id is the hashCode of the default title plus "Foreground", so it stays the same for a
	 * given title.
	 */
	private int getForegroundId() {
		return (taskerIntentBackground.getDefaultNotificationTitle() + "Foreground")
				.hashCode();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The destroy action receives the same result callback used for normal finishes.
		if (taskerIntentDestroyAction != null)
			taskerIntentDestroyAction.run(getResultCallback(taskerIntent));
		stopForeground(true);
		if (wl != null) {
			if (wl.isHeld()) {
				wl.release();
				taskerIntentBackground.insertLogBackgroundService("Wakelock Released");
			}
			wl = null;
		}
		notifyBackgroundServiceChanged(false);
	}

}
