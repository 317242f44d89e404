package com.fenvolia.common8;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Builds and posts a notification. The setters return this so calls can be chained, ending with
 * notifyAutomaticType().
 */
public class NotificationInfo {

    private static final String CHANNEL_ID = "notifications";

    /**
     * Preference key of the counter behind getAutoId.
     */
    private static final String AUTO_ID_KEY = "autoid";

    private final Context context;
    private String id;
    private String title;
    private String text;
    private String ticker;
    private int priority;
    private Intent action;
    private NotificationInfoActionType actionIntentType = NotificationInfoActionType.Activity;
    private boolean dismissOnTouch;

    public NotificationInfo(Context context) {
        this.context = context;
    }

    /**
     * Notifications with the same id replace each other. Without an id every notification gets a
     * new one from getAutoId.
     */
    public NotificationInfo setId(String id) {
        this.id = id;
        return this;
    }

    public NotificationInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public NotificationInfo setText(String text) {
        this.text = text;
        return this;
    }

    public NotificationInfo setTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    /**
     * One of the Notification.PRIORITY_* values (-2 to 2); 0 is the default.
     */
    public NotificationInfo setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * The intent started when the notification is touched, as the kind of component set with
     * setActionIntentType (an activity unless set).
     */
    public NotificationInfo setAction(Intent action) {
        this.action = action;
        return this;
    }

    public NotificationInfo setActionIntentType(NotificationInfoActionType actionIntentType) {
        this.actionIntentType = actionIntentType;
        return this;
    }

    /**
     * When true, touching the notification also removes it.
     */
    public NotificationInfo setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    /**
     * Posts the notification, built the way the running API level needs: on API 26 and up in the
     * app's notification channel (created here if needed). The small icon is the app icon.
     */
    public void notifyAutomaticType() {
        int notificationId = id != null ? id.hashCode() : getAutoId(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Api.isMin(26)) {
            String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setPriority(priority)
                .setAutoCancel(dismissOnTouch);
        if (action != null) {
            builder.setContentIntent(getPendingIntent(notificationId));
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * The notification id doubles as request code, so notifications with different ids keep
     * their own intents.
     */
    private PendingIntent getPendingIntent(int requestCode) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Api.isMin(31)) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        switch (actionIntentType) {
            case Service:
                return PendingIntent.getService(context, requestCode, action, flags);
            case BroadcastReceiver:
                return PendingIntent.getBroadcast(context, requestCode, action, flags);
            default:
                // The activity is started from outside any task of the app.
                action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return PendingIntent.getActivity(context, requestCode, action, flags);
        }
    }

    /**
     * Returns a new number on every call, counted in the default preferences so it keeps rising
     * across restarts.
     */
    public static synchronized int getAutoId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int autoId = preferences.getInt(AUTO_ID_KEY, 0) + 1;
        preferences.edit().putInt(AUTO_ID_KEY, autoId).commit();
        return autoId;
    }

    /**
     * The kind of component the action intent starts.
     */
    public enum NotificationInfoActionType {Activity, Service, BroadcastReceiver}
}
