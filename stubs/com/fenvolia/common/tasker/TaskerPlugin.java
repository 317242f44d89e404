package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for Tasker's public plug-in helper class TaskerPlugin (net.dinglisch.android.tasker),
 * which is not on a package registry. Only the members this project calls, working on intents and
 * bundles with Tasker's public extra names: relevant variables, requested timeout, timeout hint,
 * signalling the end of a long-running action through the completion intent, and pass-through
 * data and message ids for REQUEST_QUERY / QUERY_CONDITION.
 */
public class TaskerPlugin {

    /** Action Tasker sends to the edit activity of a plug-in event. */
    public static final String ACTION_EDIT_EVENT = "net.dinglisch.android.tasker.ACTION_EDIT_EVENT";

    private static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";
    private static final String EXTRA_VARIABLES_BUNDLE = "net.dinglisch.android.tasker.extras.VARIABLES";
    private static final String EXTRA_HINTS_BUNDLE = "net.dinglisch.android.tasker.extras.HINTS";

    /**
     * Empty array when the extras or the list are missing.
     */
    public static String[] getRelevantVariableList(Bundle extras) {
        String[] relevantVars = extras == null ? null : extras.getStringArray(EXTRA_RELEVANT_VARIABLES);
        if (relevantVars == null)
            relevantVars = new String[0];
        return relevantVars;
    }

    public static void addRelevantVariableList(Intent intentToHost, String[] variableNames) {
        intentToHost.putExtra(EXTRA_RELEVANT_VARIABLES, variableNames);
    }

    public static class Setting {

        public static final int RESULT_CODE_OK = -1;
        public static final int RESULT_CODE_FAILED = 2;
        public static final int RESULT_CODE_PENDING = 3;
        public static final int RESULT_CODE_FAILED_PLUGIN_FIRST = 10;

        private static final String EXTRA_REQUESTED_TIMEOUT = "net.dinglisch.android.tasker.extras.REQUESTED_TIMEOUT";
        private static final String EXTRA_PLUGIN_COMPLETION_INTENT = "net.dinglisch.android.tasker.extras.COMPLETION_INTENT";
        private static final String EXTRA_RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
        private static final String BUNDLE_KEY_HINT_TIMEOUT_MS = ".hints.TIMEOUT";
        private static final int REQUESTED_TIMEOUT_MS_MAX = 3599000;
        private static final int REQUESTED_TIMEOUT_MS_NEVER = 3600000;

        /**
         * Negative values are ignored. Values above the maximum are cut to it, except the "never"
         * value 3600000.
         */
        public static void requestTimeoutMS(Intent intentToHost, int timeoutMS) {
            if (timeoutMS < 0)
                return;
            if (timeoutMS > REQUESTED_TIMEOUT_MS_MAX && timeoutMS != REQUESTED_TIMEOUT_MS_NEVER)
                timeoutMS = REQUESTED_TIMEOUT_MS_MAX;
            intentToHost.putExtra(EXTRA_REQUESTED_TIMEOUT, timeoutMS);
        }

        /**
         * Timeout hint Tasker put on the fire intent, or -1 when there is none.
         */
        public static int getHintTimeoutMS(Bundle extrasFromHost) {
            Bundle hints = extrasFromHost == null ? null : extrasFromHost.getBundle(EXTRA_HINTS_BUNDLE);
            return hints == null ? -1 : hints.getInt(BUNDLE_KEY_HINT_TIMEOUT_MS, -1);
        }

        /**
         * Sends the completion intent Tasker put on the original fire intent, with the result code
         * and the variables (when not null). False when there is no completion intent or it can't
         * be read.
         */
        public static boolean signalFinish(Context context, Intent originalFireIntent, int resultCode, Bundle vars) {
            if (originalFireIntent == null)
                return false;
            String completionIntentString = originalFireIntent.getStringExtra(EXTRA_PLUGIN_COMPLETION_INTENT);
            if (completionIntentString == null)
                return false;
            try {
                Intent completionIntent = Intent.parseUri(completionIntentString, Intent.URI_INTENT_SCHEME);
                completionIntent.putExtra(EXTRA_RESULT_CODE, resultCode);
                if (vars != null)
                    completionIntent.putExtra(EXTRA_VARIABLES_BUNDLE, vars);
                context.sendBroadcast(completionIntent);
                return true;
            } catch (URISyntaxException e) {
                return false;
            }
        }
    }

    public static class Event {

        private static final String PASS_THROUGH_BUNDLE_EXTRA = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
        private static final String PASS_THROUGH_BUNDLE_MESSAGE_ID_KEY = "net.dinglisch.android.tasker.MESSAGE_ID";

        private static final Random random = new Random();
        private static final Set<Integer> issuedIds = new HashSet<Integer>();

        /**
         * Puts a new positive id, not given out before in this process, into the pass-through
         * data and returns it.
         */
        public static int addPassThroughMessageID(Intent toHost) {
            int id = getPositiveNonRepeatingRandomInteger();
            retrieveOrCreatePassThroughBundle(toHost).putInt(PASS_THROUGH_BUNDLE_MESSAGE_ID_KEY, id);
            return id;
        }

        public static void addPassThroughData(Intent toHost, Bundle data) {
            retrieveOrCreatePassThroughBundle(toHost).putAll(data);
        }

        /**
         * Null when the intent (or its pass-through data) is missing.
         */
        public static Bundle retrievePassThroughData(Intent fromHost) {
            // getBundleExtra gives the bundle held by the intent itself, so changes to it stay there.
            return fromHost == null ? null : fromHost.getBundleExtra(PASS_THROUGH_BUNDLE_EXTRA);
        }

        /**
         * -1 when the intent carries no message id.
         */
        public static int retrievePassThroughMessageID(Intent fromHost) {
            Bundle passThrough = retrievePassThroughData(fromHost);
            return passThrough == null ? -1 : passThrough.getInt(PASS_THROUGH_BUNDLE_MESSAGE_ID_KEY, -1);
        }

        private static Bundle retrieveOrCreatePassThroughBundle(Intent intent) {
            Bundle passThrough = retrievePassThroughData(intent);
            if (passThrough == null) {
                passThrough = new Bundle();
                intent.putExtra(PASS_THROUGH_BUNDLE_EXTRA, passThrough);
            }
            return passThrough;
        }

        private static synchronized int getPositiveNonRepeatingRandomInteger() {
            int id;
            do {
                id = random.nextInt(Integer.MAX_VALUE - 1) + 1;
            } while (!issuedIds.add(id));
            return id;
        }
    }
}
