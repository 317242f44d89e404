package com.fenvolia.autopebble.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvolia.autopebble.R;
import com.fenvolia.autopebble.otherapp.OtherApp;
import com.fenvolia.autopebble.otherapp.OtherAppDB;
import com.fenvolia.common.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the system log on a background thread and stores each Pebble web app uuid it sees as an
 * unnamed app.
 */
public class LogProcessor extends Service {

    public static final int MSG_READ_FAIL = 1;
    public static final int MSG_LOG_FAIL = 2;
    public static final int MSG_NEW_LINE = 3;
    public static final int MSG_RESET_LOG = 4;
    public static final int MSG_LOG_SAVE = 5;

    private int mType;
    private String mBuffer = "main"; // set default to main
    private volatile boolean threadKill = false; // volatile for multithread access
    private volatile boolean status = false; // running status for thread

    public int MAX_LINES = 250;

    
    /**
     * Captures everything after "'webapp uuid' = " up to the first closing brace, so a trailing
     * "}" is kept out of the uuid.
     */
    Pattern patternPebbleJSlog = Pattern.compile("'webapp uuid' = ([^}]+)");

    @Override
    public void onCreate() {
        // service creation
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // logs are running in a thread, so start the log!
        runLog();
    }

    @Override
    public void onDestroy() {
        // service death, set the kill request
        requestKill();
    }

    private void runLog() {
        // Only one reader thread should run; a start while status is true is ignored.
        if (isStarted()) {
            // already running, ignore request
            return;
        } else {
            new Thread() {
                public void run() {
                    requestStart();
                    InputStreamReader reader;
                    BufferedReader buffer;
                    Process process = null;

                    try {
                        // mType picks the source: 0 reads logcat, 1 reads dmesg.
                        if (mType == 0) {
                            process = Runtime.getRuntime().exec(
                                    "/system/bin/logcat");
                        } else if (mType == 1) {
                            process = Runtime.getRuntime().exec("dmesg -s 1000000");
                        }
                    } catch (IOException e) {

                    }
                    // No log to read (no logcat, or no permission to run it): the service just stops.
                    if (process == null) {
                        LogProcessor.this.stopSelf();
                        requestStop();
                        return;
                    }
                    try {
                    	reader = new InputStreamReader(process.getInputStream());
                        buffer = new BufferedReader(reader);

                        // The kill flag is only checked between lines, so a blocked readLine
                        // delays the exit until the next line or end of stream.
                        while (!killRequested()) {
                            String line = buffer.readLine();
                            // end of the log stream
                            if (line == null) break;

                           // Cheap substring test first, so the regex only runs on candidate
                           // lines.
                           if (line.contains("webapp uuid")){
                            	// log lines look like: ... W	'webapp uuid' = <uuid>
                            	Matcher m = patternPebbleJSlog.matcher(line);
                            	// An app already stored keeps its name and state, and gets no new notification.
                            	if (m.find() && OtherAppDB.getHelper(LogProcessor.this).select(m.group(1)) == null){
                            		// The uuid serves as both id and placeholder name; the
                            		// notification tells the user they can rename it later.
                            		OtherApp appNotInDB = new OtherApp (LogProcessor.this);
                            		String uuid = m.group(1);
                            		appNotInDB.setId(uuid);
                            		appNotInDB.setName("Unknown " + uuid);
                            		OtherAppDB.getHelper(LogProcessor.this).insert(appNotInDB);
                            		Util.notify(LogProcessor.this, R.drawable.ic_launcher, "Created new App in AutoPebble", "Check the 'Manage Other Pebble Apps' option in AutoPebble. You can rename the app there if you know its name.");
                            	}
                            }

                        }
                        Log.i("Logger", "Prepping thread for termination");
                        buffer.close();
                        process.destroy();

                        // Reached after a kill request or end of stream. Status is cleared only
                        // after stopSelf, so a start arriving in between is still ignored.
                        LogProcessor.this.stopSelf();

                        requestStop();

                    } catch (IOException e) {
                        // A failed read ends the reader too, so a later start can run it again.
                        process.destroy();
                        LogProcessor.this.stopSelf();
                        requestStop();
                    }
                    Log.d("Logger", "Exiting thread...");
                }
            }.start();
        }
    }

    // call this to remove the service
    private synchronized void requestKill() {
        // Set from onDestroy on the main thread and read by the reader thread, hence the volatile
        // flag and synchronized accessors.
        threadKill = true;
    }

    // called by the thread to check if there was a death request
    private synchronized boolean killRequested() {
        return threadKill;
    }

    // method to mark the log thread started
    private synchronized void requestStart() {
        status = true;
    }

    // should be called to mark thread stopped
    private synchronized void requestStop() {
        status = false;
    }

    // checks if the thread is running
    private synchronized boolean isStarted() {
        return status;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }




}
