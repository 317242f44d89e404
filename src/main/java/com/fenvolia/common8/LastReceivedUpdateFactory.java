/*
 * Keeps recent updates so that a later condition query can fetch them, optionally keeping the
 * device awake briefly in between. setLastUpdate wraps each incoming update through the subclass's
 * instantiateLastUpdate and appends it to a list that locks on itself. When asked, it also takes a
 * partial wake lock that a timer thread drops after five seconds. getLastUpdate releases any held
 * wake lock, then returns the newest entry when the query has no message id, or else the entry
 * matching that id, pruning entries not queried within the last minute. The wake-lock field is
 * guarded by wakeLockSync.
 */
package com.fenvolia.common8;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

public abstract class LastReceivedUpdateFactory<TUpdate,TLastReceivedUpdate extends LastReceivedUpdate<TUpdate>> {
    private PowerManager.WakeLock wl;
    private LinkedList<LastUpdateQueueItem> lastUpdateQueue = new LinkedList<>();
    private TLastReceivedUpdate lastUpdate;

    private class LastUpdateQueueItem{
        public TUpdate update;
        public Context context;

        @Override
        public String toString() {
            return update.toString();
        }
    }

    /**
     * The add overrides lock on the list itself, the same monitor getLastUpdate holds while
     * reading the tail, so appends from setLastUpdate don't interleave with that read.
     */
    private class LastUpdateList extends ArrayList<TLastReceivedUpdate>{
        @Override
        public boolean add(TLastReceivedUpdate object) {
            synchronized (lastUpdateList){
                return super.add(object);
            }
        }

        @Override
        public void add(int location, TLastReceivedUpdate object) {
            synchronized (lastUpdateList){
                super.add(location,object);
            }
        }

        @Override
        public boolean addAll(Collection<? extends TLastReceivedUpdate> collection) {
            synchronized (lastUpdateList){
                return super.addAll(collection);
            }
        }

        @Override
        public boolean addAll(int location, Collection<? extends TLastReceivedUpdate> collection) {
            synchronized (lastUpdateList){
                return super.addAll(location, collection);
            }
        }

        /**
         * Returns the first entry whose hasMessageId matches, stamping it as queried now, then
         * drops every entry last queried more than 60 seconds before now. For example, an entry
         * last queried at t=0 is removed by a query at t=61000 ms, since 0+60000 < 61000.
         */
        private TLastReceivedUpdate getByMessageId(int messageId){
            synchronized (lastUpdateList){
                TLastReceivedUpdate match = null;
                // now is read before the match is stamped, so the match's queried time is at least
                // now and it survives the sweep below.
                long now = new Date().getTime();
                for (TLastReceivedUpdate lastUpdate:this){
                    if (lastUpdate.hasMessageId(messageId)){
                        lastUpdate.setLastQueriedNow();
                        match = lastUpdate;
                        break;
                    }
                }
                for (int i=0;i<size();i++){
                    TLastReceivedUpdate lastReceivedUpdate = lastUpdateList.get(i);
                    if (lastReceivedUpdate.getLastQueriedTime()+60*1000<now){
                        lastUpdateList.remove(i);
                        log(String.format("Removed update %s",lastReceivedUpdate.toString()));
                        // Step back after a removal so the element that shifted into index i is
                        // checked too.
                        i--;
                    }
                }
                return match;
            }
        }
    }

    private LastUpdateList lastUpdateList = new LastUpdateList();

    private Thread lastUpdateQueueThread;
    private Object wakeLockSync = new Object();
    /**
     * The concrete subclass's simple name is appended to the log tag, so each factory's messages
     * can be told apart.
     */
    private String name = getClass().getSimpleName();

    private void log(String message){
        Log.v("LASTMESSAGE" + name,message);
    }

    public void setLastUpdate(Context context, TUpdate update){
        setLastUpdate(context,update,false);
    }
    public void setLastUpdate(Context context,TUpdate update, boolean wakeLock){
        TLastReceivedUpdate lastUpdate = instantiateLastUpdate(context, update);
        log(String.format("Received last update %s",lastUpdate.toString()));
        // Appending keeps the newest update as the last element, which getLastUpdate returns when
        // the query carries no message id.
        lastUpdateList.add(lastUpdate);
        if (wakeLock)
            aquireWakelock(context);
    }

    public abstract TLastReceivedUpdate instantiateLastUpdate(Context context, TUpdate update);

    private void aquireWakelock(Context context) {
        synchronized (wakeLockSync) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A new lock is made only when none is held; while one is held, further requests
            // neither extend it nor start another timer, so the device stays awake at most five
            // seconds after the first request.
            if (wl == null || !wl.isHeld()) {
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AutoRemoteMessageWakelock");
                wl.acquire();
                Log.v("WAKELOCK", "Aquired wakelock");
                // The timer keeps the exact lock it was started for, so the identity check below
                // can tell it apart from a later one.
                final PowerManager.WakeLock timedLock = wl;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            // Only the lock this timer was started for; a newer one has its own timer.
                            synchronized (wakeLockSync) {
                                if (wl == timedLock) releaseWakelock();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    private void releaseWakelock() {
        synchronized (wakeLockSync) {
            if (wl != null) {
                if (wl.isHeld()) {
                    wl.release();
                    Log.v("WAKELOCK", "Released wakelock");
                }
                // Clearing the field lets the next request create a fresh lock and makes any
                // pending timer's identity check fail.
                wl = null;
            }
        }
    }

    public TLastReceivedUpdate getLastUpdate(IntentTaskerConditionPlugin taskerIntent)
    {
        // A query ends any wake lock taken in setLastUpdate before its five-second timer would.
        releaseWakelock();
        int messageId;
        if (taskerIntent!=null)
            messageId = taskerIntent.getMessageId();
        else
            messageId = -1;
        TLastReceivedUpdate lastUpdate = null;
        // With no message id (-1, also used when taskerIntent is null), the newest entry is
        // returned as is, without stamping or pruning.
        if (messageId==-1) {
            synchronized (lastUpdateList) {
                if (lastUpdateList.size()>0) {
                    lastUpdate = lastUpdateList.get(lastUpdateList.size() - 1);
                    log(String.format("Fetched last update state %s", lastUpdate.toString()));
                }
            }
        }else{
            // getByMessageId takes the list lock itself, so no outer synchronized block is needed
            // on this branch.
            lastUpdate =  lastUpdateList.getByMessageId(messageId);
            if (lastUpdate!=null)
                log(String.format("Fetched last update event %s", lastUpdate.toString()));
        }
        if (lastUpdate==null)
            log("No last update to get with messageId " + messageId);
        return lastUpdate;
    }


}
