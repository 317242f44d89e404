/*
 * Sends one screen's settings to the AutoPebble watch app as a sequence of dictionary messages.
 * send builds a queue of key/value entries from the screen's IntentControlBase, plus whatever the
 * subclass adds in initQueue. It then registers ack and nack handlers and sends the first chunk.
 * Each ack sends the next chunk, and each nack resends the last chunk up to three times. When the
 * queue empties or the retries run out, finish unregisters the handlers, clears the shared sending
 * flag and runs the callback.
 */
package com.fenvolia.autopebble.pebblecommand;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.intent.IntentControlBase;
import com.fenvolia.autopebble.util.UtilAutoPebble;
import com.fenvolia.common.Util;
import com.fenvolia.common.VibrationPattern;

import java.text.DecimalFormat;
import java.util.Date;

public abstract class PebbleCommandSender<TIntentControlBase extends IntentControlBase,TScreen extends PebbleScreen<TIntentControlBase>> {
    /**
     * Light mode is only queued when it differs from this value.
     */
    public static final short DEFAULT_LIGHT_MODE = 0;
    /**
     * Bytes added to each entry's own size when estimating how much fits in one message.
     */
    public static final int PEBBLE_FIELD_OVERHEAD = 20;
    BroadcastReceiver receiverAck = null;
    BroadcastReceiver receiverNack = null;
    /**
     * Static, so the flag is shared by every sender instance in the process.
     */
    static boolean sending = false;
    int numberOfRoundtrips = 0;
    /**
     * Byte limit for one message, read once from UtilAutoPebble in the constructor.
     */
    private Long maxSizeOfARoundTrip;


    /**
     * Set by each ack; numberOfTries counts resends of the current chunk and is reset by each ack
     * and by each new send.
     */
    boolean atLeastOneSent = false;
    int numberOfTries = 0;
    /**
     * Copy of the whole queue taken before sending, kept for the log lines because queue itself is
     * emptied as chunks go out.
     */
    private PebbleKeyAndValueQueue fullQueue = new PebbleKeyAndValueQueue();
    protected Context context;

    TScreen screen;

    public TScreen getScreen() {
        return screen;
    }

    public void setScreen(TScreen screen) {
        this.screen = screen;
    }

    public PebbleCommandSender(Context context, TScreen screen) {
        this.context = context;
        this.screen = screen;
        this.maxSizeOfARoundTrip = UtilAutoPebble.getMaxMessageSize(context);
    }


    private synchronized void setSending(boolean sending) {
        PebbleCommandSender.sending = sending;
    }

    private synchronized boolean getSending() {
        return false;
    }

    private boolean shouldAutoOpenApp() {
        return getScreen().getIntentControlBase().getOpenPhoneAppOnSetList();
    }

    long startMilis;

    public void send(final Runnable callbackDone) {
        // Reset for each send so that an earlier send's retry count does not carry over.
        atLeastOneSent = false;
        numberOfTries = 0;

        // When no watch is connected, nothing is queued and the callback runs at once.
        boolean connected = PebbleKit.isWatchConnected(context);
        if (connected) {
            if (!getSending()) {
                setSending(true);
                queue = new PebbleKeyAndValueQueue();
                final TIntentControlBase intentControlBase = getScreen().getIntentControlBase();
                if (isClearHistory()) {
                    // Only reached for the values "1" or "2", so the queued short is 1 or 2; it
                    // goes to the front of the queue.
                    queue.add(0, new PebbleKeyAndValue(UtilAutoPebble.PEBBLE_COMMAND_CLEAR_HISTORY, Util.parseShort(intentControlBase.getManageHistoryScreen(), (short) 0).shortValue()));
                }
                queue.add(context, UtilAutoPebble.PEBBLE_COMMAND_HEADER, intentControlBase.getCommandHeader());
                initQueue(queue);

                short lightMode = getLightMode();
                if (lightMode != DEFAULT_LIGHT_MODE) {
                    queue.add(UtilAutoPebble.PEBBLE_LIGHT_MODE, lightMode);
                }
                if (intentControlBase.getDoNotDisturb()) {
                    queue.add(UtilAutoPebble.PEBBLE_SCREEN_DO_NOT_DISTURB, (short) 1);
                }

                queue.add(context, UtilAutoPebble.PEBBLE_VIBRATION_PATTERN, getVibrationPattern());
                queue.add(context, UtilAutoPebble.PEBBLE_COMMAND_TAP, getTwistCommand());
                queue.add(context, UtilAutoPebble.PEBBLE_COMMAND_MOTION_X, intentControlBase.getMotionX());
                queue.add(context, UtilAutoPebble.PEBBLE_COMMAND_MOTION_Y, intentControlBase.getMotionY());
                queue.add(context, UtilAutoPebble.PEBBLE_COMMAND_MOTION_Z, intentControlBase.getMotionZ());
                queue.add(context, UtilAutoPebble.PEBBLE_SCREEN_TITLE_FONT, intentControlBase.getTitleFont());
                queue.add(context, UtilAutoPebble.PEBBLE_SCREEN_TEXT_FONT, intentControlBase.getTextFont());
                if (intentControlBase.getNoPrefixIfCommand()) {
                    queue.add(UtilAutoPebble.PEBBLE_NO_PREFIX_IF_COMMAND, (short) 1);
                }
                queue.add(context, UtilAutoPebble.BACK_ACTION, intentControlBase.getBackAction());
                queue.add(context, UtilAutoPebble.MULTI_BACK_ACTION, intentControlBase.getBackMultiAction());
                if (intentControlBase.getGoBackOnBackAction()) {
                    queue.add(UtilAutoPebble.GO_BACK_ON_BACK_ACTION, (short) 1);
                }
                if (intentControlBase.getGoBackOnBackMultiAction()) {
                    queue.add(UtilAutoPebble.GO_BACK_ON_MULTI_BACK_ACTION, (short) 1);
                }
                if (intentControlBase.getWindowFullscreen()) {
                    queue.add(UtilAutoPebble.PEBBLE_WINDOW_FULLSCREEN, (short) 1);
                }
                queue.add(context, UtilAutoPebble.PEBBLE_COMMAND_BATTERY_PREFIX, intentControlBase.getBatteryChangedPrefix());
                // Type, id and the end marker are added only when something else is queued. Otherwise the
                // callback runs and nothing is sent.
                if (queue.size() > 0) {
                    // Both entries go to index 0, and the id is inserted after the type. The final
                    // order therefore starts with the id, then the type, then any clear-history
                    // entry, then the header; the end marker is appended last.
                    queue.add(0, new PebbleKeyAndValue(UtilAutoPebble.PEBBLE_SCREEN_TYPE, getCommandType()));
                    Integer id = intentControlBase.getIdInt();
                    if (id != null) {
                        queue.add(0, new PebbleKeyAndValue(UtilAutoPebble.PEBBLE_SCREEN_ID, id.intValue()));
                    }
                    queue.add(UtilAutoPebble.PEBBLE_COMMAND_END, (short) 1);
                    fullQueue.clear();
                    fullQueue.addAll(queue);
                    UtilAutoPebble.insertLogScreenSettingSystem(context, "Sending:\n" + fullQueue.toString() + "\n" + intentControlBase.getExtraBundle().toString());
                    // The handlers are filtered by the watch app UUID, so acks and nacks from
                    // other apps do not advance this send.
                    receiverAck = PebbleKit.registerReceivedAckHandler(context, new PebbleKit.PebbleAckReceiver(UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID) {
                        @Override
                        public void receiveAck(Context context, int transactionId) {
                            // Each ack means the last chunk arrived: the retry count resets and
                            // the next chunk is sent, forming a loop with sendNextCommand.
                            atLeastOneSent = true;
                            numberOfTries = 0;
                            sendNextCommand(callbackDone);
                        }
                    });
                    receiverNack = PebbleKit.registerReceivedNackHandler(context, new PebbleKit.PebbleNackReceiver(UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID) {
                        @Override
                        public void receiveNack(final Context context, int transactionId) {
                            // Allows up to three resends of lastSentDic, each one second after the
                            // nack; once numberOfTries reaches 3, the next nack gives up.
                            if (numberOfTries < 3) {
                                Util.doAfterSeconds(1, new Runnable() {
                                    @Override
                                    public void run() {
                                        numberOfTries++;
                                        sendDataToPebble(lastSentDic);
                                        UtilAutoPebble.insertLogScreenSetting(context, "Data sending failed. Retrying: " + numberOfTries);
                                    }
                                }, false);
                            } else {
                                // On giving up, the watch app is started if the screen's
                                // open-phone-app-on-set-list option is on, and then finish runs.
                                // Since numberOfTries is 3, finish skips the achievements and the
                                // success hook.
                                if (shouldAutoOpenApp()) {
                                    UtilAutoPebble.startWatchApp(context);
                                }
                                finish(callbackDone);
                                UtilAutoPebble.insertLogScreenSetting(context, "Failed:\n" + fullQueue.toString() + "\n" + intentControlBase.getExtraBundle().toString());

                            }
                        }

                    });
                    numberOfRoundtrips = 0;
                    // Start time for the duration that is logged when the queue empties.
                    startMilis = new Date().getTime();
                    sendNextCommand(callbackDone);
                } else {
                    UtilAutoPebble.insertLogScreenSetting(context, "No commands to send");
                    callbackDone.run();
                }
            }
        } else {
            UtilAutoPebble.insertLogScreenSetting(context, "Not setting screen because Pebble isn't connected");
            callbackDone.run();
        }
    }

    private String getTwistCommand() {
        return getScreen().getIntentControlBase().getTapCommand();
    }

    private VibrationPattern getVibrationPattern() {
        return screen.getIntentControlBase().getVibrationPatternObject();
    }

    private short getLightMode() {
        return screen.getIntentControlBase().getLightModeShort();
    }

    /**
     * The values "1" and "2" request a clear-history entry; any other value, including null, does
     * not.
     */
    private boolean isClearHistory() {
        String value = screen.getIntentControlBase().getManageHistoryScreen();
        return "1".equals(value) || "2".equals(value);
    }

    private short getCommandType() {
        return (short) getScreen().getScreenType();
    }

    private PebbleDictionary lastSentDic;

    /**
     * Each unregister is attempted separately, and the IllegalArgumentException Android throws for
     * a receiver that isn't registered is ignored, so a second finish does not throw.
     */
    private void unregisterReceiver() {
        try {
            context.unregisterReceiver(receiverAck);
        } catch (IllegalArgumentException ex) {
        }
        try {
            context.unregisterReceiver(receiverNack);
        } catch (IllegalArgumentException ex) {
        }

    }

    private PebbleKeyAndValueQueue queue;

    /**
     * Sends as many queued entries as fit in one message, then waits for the ack handler to call
     * back. An empty queue ends the send: it logs the packet count and duration, clears the
     * one-shot set-list intent and calls finish.
     */
    private void sendNextCommand(final Runnable callbackDone) {
        if (!queue.isEmpty()) {
            PebbleDictionary dic = new PebbleDictionary();
            int sent = addToDicDependingOnType(dic, queue);
            // Kept so the nack handler can resend exactly this chunk.
            lastSentDic = dic;
            sendDataToPebble(dic);
            UtilAutoPebble.insertLogScreenSettingSystem(context, "Sending " + sent + " bytes");
            numberOfRoundtrips++;
        } else {
            double seconds = (new Date().getTime() - startMilis) / 1000.0;
            UtilAutoPebble.insertLogScreenSettingSystem(context, String.format("Sent %d packets in %s seconds.", numberOfRoundtrips, new DecimalFormat("#0.00").format(seconds)));
            UtilAutoPebble.setOneShotSetListIntent(context, null);
            finish(callbackDone);
        }
    }

    public abstract void initQueue(PebbleKeyAndValueQueue pebbleKeyAndValueQueue);

    /**
     * Unregisters the handlers and clears the sending flag before the callback. Achievements and
     * onCommandSentSuccessfully run only when a callback is given and the send didn't fail after
     * its retries.
     */
    public void finish(Runnable callbackDone) {
        unregisterReceiver();
        setSending(false);
        if (callbackDone != null) {
            callbackDone.run();
            // A count of 3 is only reached through the nack path, so a failed send runs the
            // callback but nothing after it.
            if (numberOfTries >= 3) return;
            // A value of -1 from the subclass means there is no screen achievement to unlock.
            int achievementId = getSendScreenAchievementResId();
            if (achievementId != -1) {
                UtilAchievements.unlockAchievement(context, achievementId);
            }
            TIntentControlBase screenInfo = getScreen().getIntentControlBase();
            if (screenInfo != null) {
                if (screenInfo.getID() != null) {
                    UtilAchievements.unlockAchievement(context, R.string.achievement_unique_id);
                }
                if (screenInfo.getOpenPhoneAppOnSetList()) {
                    UtilAchievements.unlockAchievement(context, R.string.achievement_show_it_to_me);
                }
                onCommandSentSuccessfully();
            }


        }
    }

    protected abstract int getSendScreenAchievementResId();

    protected void onCommandSentSuccessfully(){

    }

    /**
     * Pops entries while the running total plus the next entry's estimated size stays below the
     * limit. With a limit of 100 and entries sized 30 (50 with overhead), the first fits because 0
     * + 50 < 100, but the second stops the loop because 50 + 50 is not below 100. Entries with a
     * null value are popped and dropped without counting toward the total.
     */
    public int addToDicDependingOnType(PebbleDictionary dic, PebbleKeyAndValueQueue queue) {
        int fullSize = 0;
        int currentSize = getNextSize(queue);
        while (!queue.isEmpty() && (fullSize + currentSize < this.maxSizeOfARoundTrip)) {
            PebbleKeyAndValue pebbleKeyAndValue = queue.pop();
            Object value = pebbleKeyAndValue.getValue();
            if (value != null) {
                // The declared type picks the dictionary method: strings as text, shorts as 16-bit
                // values and integers as 32-bit values. An entry with any other type is popped,
                // yet its size is still counted.
                if (pebbleKeyAndValue.getType() == PebbleKeyAndValue.PebbleKeyAndValueType.String) {
                    dic.addString(pebbleKeyAndValue.getKey(), (String) value);
                } else if (pebbleKeyAndValue.getType() == PebbleKeyAndValue.PebbleKeyAndValueType.Short) {
                    dic.addInt16(pebbleKeyAndValue.getKey(), (Short) value);
                } else if (pebbleKeyAndValue.getType() == PebbleKeyAndValue.PebbleKeyAndValueType.Integer) {
                    dic.addInt32(pebbleKeyAndValue.getKey(), (Integer) value);
                }
                fullSize += currentSize;
            }
            currentSize = getNextSize(queue);
        }
        // The returned total is the estimate including overheads, which sendNextCommand logs as
        // bytes sent.
        return fullSize;
    }

    public int getNextSize(PebbleKeyAndValueQueue queue) {
        // An empty queue gives 0; otherwise the result is the head entry's size plus 20 bytes of
        // overhead.
        return queue.isEmpty() ? 0 : queue.peek().getSize() + PEBBLE_FIELD_OVERHEAD;
    }

    public void sendDataToPebble(PebbleDictionary dic) {
        // Returns without waiting; the outcome arrives later as an ack or nack through the
        // registered handlers.
        PebbleKit.sendDataToPebble(context, UtilAutoPebble.AUTOPEBBLE_WATCH_APP_UUID, dic);
    }


}
