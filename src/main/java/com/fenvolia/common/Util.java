package com.fenvolia.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.license.ServiceCheckLicense;
import com.fenvolia.log.ActivityLogTabs;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Static helpers shared by the apps: strings and CSV, message matching, notifications and
 * toasts, installed apps, dialogs and small in-process events.
 */
public class Util {

    private static final String TAG = "FENVOLIA";
    private static final String NOTIFICATION_CHANNEL_ID = "fenvolia_notifications";
    private static final int DEFAULT_LED_TIME = 1000;
    private static final Pattern patternGroupName = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");

    // Exceptions and notifications

    /**
     * Writes the exception with its stack trace to logcat and, when there is a context, to the
     * "Error" log. Never throws, since it is called from catch blocks.
     */
    public static void notifyException(Context context, Throwable ex) {
        try {
            String stackTrace = getStackTrace(ex);
            Log.e(TAG, stackTrace);
            if (context != null)
                ActivityLogTabs.insertLogError(context, stackTrace);
        } catch (Throwable e) {
            Log.e(TAG, "Could not log exception", e);
        }
    }

    /**
     * Logs the exception like notifyException and, the first time an exception of its class is
     * seen (exceptionClasses remembers the classes already notified), also shows a notification
     * "appName error" with the exception text. contentIntent (may be null) runs when the
     * notification is tapped; color is a Color.parseColor colour for the notification accent.
     */
    public static void notifyExceptionByClass(Context context, HashMap<Class<?>, String> exceptionClasses, Throwable ex, int iconResId, PendingIntent contentIntent, String color, String appName) {
        notifyException(context, ex);
        try {
            synchronized (exceptionClasses) {
                if (exceptionClasses.containsKey(ex.getClass()))
                    return;
                exceptionClasses.put(ex.getClass(), ex.toString());
            }
            Notification.Builder builder = getNotificationBuilder(context)
                    .setSmallIcon(iconResId)
                    .setContentTitle(appName + " error")
                    .setContentText(ex.toString())
                    .setAutoCancel(true);
            if (contentIntent != null)
                builder.setContentIntent(contentIntent);
            if (color != null && Build.VERSION.SDK_INT >= 21)
                builder.setColor(Color.parseColor(color));
            getNotificationManager(context).notify(ex.getClass().getName().hashCode(), builder.build());
        } catch (Throwable e) {
            Log.e(TAG, "Could not notify exception", e);
        }
    }

    /**
     * Shows a notification; notifications with the same title replace each other.
     */
    public static void notify(Context context, int iconResId, String title, String text) {
        Notification.Builder builder = getNotificationBuilder(context)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= 16)
            builder.setStyle(new Notification.BigTextStyle().bigText(text));
        getNotificationManager(context).notify(title == null ? 0 : title.hashCode(), builder.build());
    }

    public static void cancelNotification(Context context, int id) {
        getNotificationManager(context).cancel(id);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * From Android 8 notifications need a channel; one channel is used for all of them.
     */
    private static Notification.Builder getNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            getNotificationManager(context).createNotificationChannel(channel);
            return new Notification.Builder(context, NOTIFICATION_CHANNEL_ID);
        }
        return new Notification.Builder(context);
    }

    private static String getStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Makes every uncaught exception run action first, then the handler that was the default
     * before the first call (so the app still stops as usual). A later call replaces the action
     * rather than adding another one.
     */
    public static void setUncaughtExceptionHandler(final Action<Throwable> action) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler previous = current instanceof ActionUncaughtExceptionHandler ? ((ActionUncaughtExceptionHandler) current).previous : current;
        Thread.setDefaultUncaughtExceptionHandler(new ActionUncaughtExceptionHandler(action, previous));
    }

    private static class ActionUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private final Action<Throwable> action;
        private final Thread.UncaughtExceptionHandler previous;

        ActionUncaughtExceptionHandler(Action<Throwable> action, Thread.UncaughtExceptionHandler previous) {
            this.action = action;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                action.run(ex);
            } catch (Throwable e) {
                Log.e(TAG, "Uncaught exception handler failed", e);
            }
            if (previous != null)
                previous.uncaughtException(thread, ex);
        }
    }

    // Toasts

    public static void showToastShort(final Context context, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Long toast with the icon left of the text, shown only when the boolean preference
     * prefKeyResId is true (missing = false). From Android 11 a toast with its own view is not
     * shown from the background, so there it is a plain text toast.
     */
    public static void showToastWithIconLong(final Context context, final String text, final int iconResId, int prefKeyResId) {
        if (!Preferences.getScreenPreferenceBoolean(context, prefKeyResId))
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                if (Build.VERSION.SDK_INT < 30) {
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    layout.setBackgroundColor(0xCC000000);
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
                    layout.setPadding(padding, padding, padding, padding);
                    ImageView icon = new ImageView(context);
                    icon.setImageResource(iconResId);
                    layout.addView(icon);
                    TextView textView = new TextView(context);
                    textView.setText(text);
                    textView.setTextColor(Color.WHITE);
                    textView.setPadding(padding, 0, 0, 0);
                    layout.addView(textView);
                    toast.setView(layout);
                }
                toast.show();
            }
        });
    }

    private static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new UIHandler().post(runnable);
    }

    // Threads

    /**
     * Runs runnable after the given seconds: on a new thread that sleeps first when inNewThread
     * is true, else on the main thread.
     */
    public static void doAfterSeconds(final int seconds, final Runnable runnable, boolean inNewThread) {
        if (inNewThread) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(seconds * 1000L);
                    } catch (InterruptedException e) {
                        return;
                    }
                    runnable.run();
                }
            }.start();
        } else {
            new UIHandler().postDelayed(runnable, seconds * 1000L);
        }
    }

    /**
     * Runs runnable on the calling thread; if it throws, waits delayMs and tries again, up to
     * attempts runs in all, then gives up silently.
     */
    public static void tryToRun(Runnable runnable, int attempts, int delayMs) {
        for (int attempt = 1; attempt <= attempts; attempt++) {
            try {
                runnable.run();
                return;
            } catch (Exception e) {
                Log.w(TAG, "Attempt " + attempt + " of " + attempts + " failed: " + e);
                if (attempt == attempts)
                    return;
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
    }

    private static final HashMap<String, ArrayList<Runnable>> actionSubscribers = new HashMap<String, ArrayList<Runnable>>();

    /**
     * Registers onAction to run once, the next time action is reported.
     */
    public static void subscribeToAction(Context context, String action, Runnable onAction) {
        synchronized (actionSubscribers) {
            ArrayList<Runnable> subscribers = actionSubscribers.get(action);
            if (subscribers == null) {
                subscribers = new ArrayList<Runnable>();
                actionSubscribers.put(action, subscribers);
            }
            subscribers.add(onAction);
        }
    }

    /**
     * Runs, on the calling thread, every runnable subscribed to action, and removes them.
     */
    public static void reportAction(Context context, String action) {
        ArrayList<Runnable> subscribers;
        synchronized (actionSubscribers) {
            subscribers = actionSubscribers.remove(action);
        }
        if (subscribers == null)
            return;
        for (Runnable subscriber : subscribers) {
            subscriber.run();
        }
    }

    // Strings

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String getNullIfEmpty(String s) {
        return isEmpty(s) ? null : s;
    }

    /**
     * Pads s with padChar up to length: at the start when left is true, else at the end
     * (pad("ab", "a", 3, false) gives "aba"). Longer strings are kept as they are.
     */
    public static String pad(String s, String padChar, int length, boolean left) {
        StringBuilder padding = new StringBuilder();
        while (s.length() + padding.length() < length) {
            padding.append(padChar);
        }
        return left ? padding + s : s + padding;
    }

    /**
     * Adds "desc: str" (str in quotes if addQuotes) on a new line; nothing when str is null or
     * empty.
     */
    public static void appendIfNotNull(StringBuilder sb, String desc, String str, boolean addQuotes) {
        if (isEmpty(str))
            return;
        if (sb.length() > 0)
            sb.append("\n");
        sb.append(desc).append(": ");
        if (addQuotes)
            sb.append("\"").append(str).append("\"");
        else
            sb.append(str);
    }

    /**
     * The value as a Short; defaultValue when it is null or not a number.
     */
    public static Short parseShort(String s, short defaultValue) {
        if (s == null)
            return defaultValue;
        try {
            return Short.parseShort(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "true"/"false" in any case; anything else gives defaultValue.
     */
    public static Boolean parseBoolean(String s, Boolean defaultValue) {
        if ("true".equalsIgnoreCase(s))
            return true;
        if ("false".equalsIgnoreCase(s))
            return false;
        return defaultValue;
    }

    /**
     * "true"/"false" (readable by parseBoolean); null for null.
     */
    public static String getBooleanString(Boolean value) {
        return value == null ? null : value.toString();
    }

    /**
     * Colour from "#RRGGBB", "#AARRGGBB" or a colour name (Color.parseColor); null when missing or
     * invalid.
     */
    public static Integer parseColor(String color) {
        if (color == null)
            return null;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * LED colour from a Color.parseColor value such as "#FF0000" or "red"; defaultColor when the
     * value is missing or invalid.
     */
    public static int getLedColor(String value, int defaultColor) {
        Integer color = parseColor(value);
        return color == null ? defaultColor : color;
    }

    /**
     * LED on or off time in ms; 1000 when the value is missing or not a number.
     */
    public static int getLedTime(String value) {
        if (value == null)
            return DEFAULT_LED_TIME;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_LED_TIME;
        }
    }

    /**
     * The constant at the given index ("0" is the first); null when the index is missing, not a
     * number or out of range.
     */
    public static <E extends Enum<E>> E getEnumFromIndex(String index, Class<E> enumClass) {
        if (index == null)
            return null;
        try {
            return enumClass.getEnumConstants()[Integer.parseInt(index.trim())];
        } catch (NumberFormatException e) {
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    // CSV

    /**
     * Splits on the separator taken literally (no regex), keeping every item, empty ones too.
     */
    private static ArrayList<String> split(String csv, String separator) {
        ArrayList<String> items = new ArrayList<String>();
        if (separator.length() == 0) {
            items.add(csv);
            return items;
        }
        int start = 0;
        int index;
        while ((index = csv.indexOf(separator, start)) >= 0) {
            items.add(csv.substring(start, index));
            start = index + separator.length();
        }
        items.add(csv.substring(start));
        return items;
    }

    public static ArrayList<String> getArrayListFromCsv(String csv) {
        return getArrayListFromCsv(csv, ",");
    }

    public static ArrayList<String> getArrayListFromCsv(String csv, String separator) {
        return getArrayListFromCsv(csv, separator, false);
    }

    /**
     * Splits csv on separator taken literally ("|" is a plain bar); a null separator means ",".
     * A null csv gives an empty list. Empty items are dropped unless keepEmpty, which keeps the
     * items at their positions ("a||b" gives a, "", b).
     */
    public static ArrayList<String> getArrayListFromCsv(String csv, String separator, boolean keepEmpty) {
        ArrayList<String> result = new ArrayList<String>();
        if (csv == null)
            return result;
        for (String item : split(csv, separator == null ? "," : separator)) {
            if (keepEmpty || item.length() > 0)
                result.add(item);
        }
        return result;
    }

    /**
     * Splits csv on separator taken literally (null means ","), keeping empty items, so it undoes
     * getCsvFromArrayList(String[], String). Null csv gives null, "" an empty array.
     */
    public static String[] getArrayFromCsv(String csv, String separator) {
        if (csv == null)
            return null;
        if (csv.length() == 0)
            return new String[0];
        ArrayList<String> items = split(csv, separator == null ? "," : separator);
        return items.toArray(new String[items.size()]);
    }

    /**
     * Joins the items with separator; null for null.
     */
    public static String join(String[] items, String separator) {
        if (items == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(items[i]);
        }
        return sb.toString();
    }

    public static String getCsvFromArrayList(String[] items, String separator) {
        return join(items, separator);
    }

    /**
     * Joins the items with separator; null for null.
     */
    public static String getCsvFromArrayList(List<String> items, String separator) {
        if (items == null)
            return null;
        return join(items.toArray(new String[items.size()]), separator);
    }

    public static String getCsvFromArrayList(List<String> items) {
        return getCsvFromArrayList(items, ",");
    }

    /**
     * Joins toText of every item with separator; an item whose toText throws is reported and left
     * out.
     */
    public static <T> String getCsvFromArrayListObject(T[] items, String separator, Func2<T, String> toText) {
        if (items == null)
            return null;
        ArrayList<String> texts = new ArrayList<String>();
        for (T item : items) {
            try {
                texts.add(toText.call(item));
            } catch (Exception e) {
                notifyException(null, e);
            }
        }
        return getCsvFromArrayList(texts, separator);
    }

    // Matching

    public static boolean isMessageMatch(Context context, String message, String filter, String invalidMarker, boolean exact, boolean caseInsensitive, boolean regex) {
        return isMessageMatch(context, message, filter, invalidMarker, exact, caseInsensitive, regex, null);
    }

    /**
     * Whether message passes filter. A null or empty filter matches everything; a null message is
     * replaced by invalidMarker. With regex the filter is searched for (find) in the message;
     * otherwise exact compares the whole message, else the filter only has to be contained.
     * caseInsensitive ignores case. On a regex match vars (may be null) gets each named group
     * under its name and every group i under "regexgroups" + i (1-based). An invalid regex is
     * reported and does not match.
     */
    public static boolean isMessageMatch(Context context, String message, String filter, String invalidMarker, boolean exact, boolean caseInsensitive, boolean regex, HashMap<String, String> vars) {
        if (isEmpty(filter))
            return true;
        if (message == null)
            message = invalidMarker;
        if (message == null)
            return false;
        if (regex) {
            Matcher matcher;
            try {
                matcher = Pattern.compile(filter, caseInsensitive ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0).matcher(message);
            } catch (PatternSyntaxException e) {
                notifyException(context, e);
                return false;
            }
            if (!matcher.find())
                return false;
            if (vars != null) {
                for (String groupName : getGroupNames(filter)) {
                    vars.put(groupName, matcher.group(groupName));
                }
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    vars.put("regexgroups" + i, matcher.group(i));
                }
            }
            return true;
        }
        if (caseInsensitive) {
            message = message.toLowerCase();
            filter = filter.toLowerCase();
        }
        return exact ? message.equals(filter) : message.contains(filter);
    }

    /**
     * Names of the named groups "(?<name>...)" in the regex, in order; empty for null.
     */
    public static String[] getGroupNames(String regex) {
        ArrayList<String> names = new ArrayList<String>();
        if (regex != null) {
            Matcher matcher = patternGroupName.matcher(regex);
            while (matcher.find()) {
                names.add(matcher.group(1));
            }
        }
        return names.toArray(new String[names.size()]);
    }

    // Apps and system

    /**
     * Installed apps (label and package) sorted by label, ignoring case; null if they cannot be
     * read.
     */
    public static InstalledApps getInstalledApps(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            InstalledApps apps = new InstalledApps();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                CharSequence label = info.loadLabel(pm);
                apps.add(new InstalledApp(label == null ? info.packageName : label.toString(), info.packageName));
            }
            Collections.sort(apps, new Comparator<InstalledApp>() {
                @Override
                public int compare(InstalledApp app1, InstalledApp app2) {
                    return app1.getName().compareToIgnoreCase(app2.getName());
                }
            });
            return apps;
        } catch (Exception e) {
            notifyException(context, e);
            return null;
        }
    }

    /**
     * Reads the installed apps on a new thread and hands them (or null) to callback, on the UI
     * thread when onUiThread is true.
     */
    public static void getInstalledApps(final Context context, final Action<InstalledApps> callback, final boolean onUiThread) {
        new Thread() {
            @Override
            public void run() {
                final InstalledApps apps = getInstalledApps(context);
                if (onUiThread) {
                    new UIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.run(apps);
                        }
                    });
                } else {
                    callback.run(apps);
                }
            }
        }.start();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks (and caches) the licence of another app through ServiceCheckLicense and returns the
     * cached answer, defaultValue when there is none yet.
     */
    public static boolean otherAppLicensed(Context context, String packageName, boolean defaultValue, String publicKey) {
        ServiceCheckLicense.checkLicences(context, packageName, publicKey);
        return ServiceCheckLicense.isLicensed(context, packageName, defaultValue);
    }

    public static boolean isThereInternetConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Appends app name, version, package, Android version and device, one per line.
     */
    public static void appendSystemInfo(Context context, StringBuilder sb) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        sb.append("App: ").append(context.getApplicationInfo().loadLabel(pm)).append("\n");
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            sb.append("Version: ").append(info.versionName).append(" (").append(info.versionCode).append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("Version: unknown\n");
        }
        sb.append("Package: ").append(packageName).append("\n");
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
    }

    /**
     * Intent to send subject and body as plain text (e-mail or any other sharing app).
     */
    public static Intent generateEmailIntent(Context context, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    public static Intent getGooglePlayFileBrowserIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=file%20browser"));
    }

    /**
     * Dismisses the dialog; does nothing for null, and ignores failures (e.g. its window is
     * already gone).
     */
    public static void dismissDialog(DialogInterface dialog) {
        if (dialog == null)
            return;
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w(TAG, "Could not dismiss dialog: " + e);
        }
    }
}
