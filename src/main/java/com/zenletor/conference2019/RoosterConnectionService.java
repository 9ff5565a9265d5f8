/*
 * Starts one RoosterConnection per active period on a background thread and publishes it in a
 * static field, so getState can be read without binding. mActive keeps repeated start commands
 * from opening a second connection. It is cleared when login fails, so the next start retries, and
 * in onDestroy, which disconnects on another thread because disconnecting may do network work.
 */
package com.zenletor.conference2019;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/*
 * Keeps the user's chat connection; it logs in off the main thread
 */
public class RoosterConnectionService extends Service {

    private static final String TAG = "RoosterService";
    /**
     * The field is volatile so the login thread, the main thread and getState callers see the
     * latest reference. getState copies it to a local first, so it cannot turn null between the
     * check and the use.
     */
    private static volatile RoosterConnection sConnection;
    private volatile boolean mActive;

    public static RoosterConnection.ConnectionState getState() {
        RoosterConnection connection = sConnection;
        return connection == null ? RoosterConnection.ConnectionState.DISCONNECTED : connection.getState();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mActive) {
            mActive = true;
            final RoosterConnection connection = new RoosterConnection(this);
            sConnection = connection;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection.connect();
                    } catch (Exception e) {
                        Log.e(TAG, "Chat login failed", e);
                        connection.disconnect();
                        mActive = false;
                    }
                }
            }).start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final RoosterConnection connection = sConnection;
        sConnection = null;
        mActive = false;
        if (connection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }).start();
        }
    }
}
