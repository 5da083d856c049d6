/*
 * Runs a started service that feeds a fixed latitude and longitude into the fused location
 * provider as a mock location. onStartCommand reads each request's action and extras into fields,
 * swaps the foreground notification, and for a start builds a GoogleApiClient and connects.
 * onConnected then posts a MockLocationParams snapshot to UpdateHandler on a background
 * HandlerThread, which waits, then loops injecting the fix while the package checked by
 * isWhatsappRunning is in front. The volatile flags serviceStarted and runServiceOnce link the
 * threads: stop, pause and update set runServiceOnce, so the loop ends, disconnects and clears
 * serviceStarted.
 */
package com.ralvovo.locations;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import badabing.lib.handler.ExceptionHandler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;

import fake.gps.gps.fake.falso.location.pro.free.R;

import java.util.List;

/**
 * Serves both as the started service and as the Play services callback target, so connect results
 * come back here to onConnected or onConnectionFailed.
 */
public class SendMockLocationService2 extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private BatteryLevelReceiver batteryLevelReceiver;
    private ScreenReceiver screenReceiver;

    /**
     * Action of the latest request; onConnected copies it into the worker's parameters, so a ONCE
     * start becomes a single injection pass.
     */
    private String serviceRequest;

    private LocalBroadcastManager localBroadcastManager;
    private GoogleApiClient googleApiClient;
    private HandlerThread workThread;
    private Looper updateLooper;
    /**
     * Handler on workThread's looper; its messages and posted runnables run one at a time, so a
     * reconnect posted during an injection loop waits until the loop returns.
     */
    private UpdateHandler updateHandler;

    /**
     * Seconds before the first injection; read from every request, 2 when the extra is missing.
     */
    private int pauseInterval;
    /**
     * Seconds between injections; read from every request, 1 when the extra is missing.
     */
    private int injectionInterval;
    /**
     * Current place; kept across requests that carry none, and handed to the receivers, the
     * notification intents and each new loop.
     */
    private MockLocationData mockLocationData;

    /**
     * One id for both notifications, so each startForeground call replaces the notification
     * already shown.
     */
    private final int notificationID = 52473210;

    private FusedLocationProviderApi fusedLocationProviderApi = LocationServices.FusedLocationApi;

    // Shared by the main thread and the worker's running loop.
    private volatile boolean serviceStarted;
    /**
     * Once set, the running loop exits at its next check, which comes after a sleep; stop, pause,
     * update and a ONCE start all set it, and each new session clears it first.
     */
    private volatile boolean runServiceOnce;

    @Override
    public void onCreate() {
        ExceptionHandler.register(this, "WhatsApp Fake Locations - Error report", "error-reports@reports.example");

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // A dedicated background thread keeps the sleeping injection loop off the main thread,
        // where onStartCommand must keep answering requests.
        workThread = new HandlerThread("UpdateThread", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        updateLooper = workThread.getLooper();
        updateHandler = new UpdateHandler(updateLooper);

        // mockLocationData is still null here; onStartCommand hands the receivers the current
        // place through setMockLocation on each request.
        screenReceiver = new ScreenReceiver(mockLocationData);
        batteryLevelReceiver = new BatteryLevelReceiver(mockLocationData);
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
        registerReceiver(batteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_OKAY));

        serviceStarted = false;
    }

    /**
     * Builds the notification shown while paused: its play action restarts continuous injection
     * for the current place with a 2 second pause and 1 second interval, stop ends the service,
     * and a tap opens PickLocationActivity with the same values.
     */
    @SuppressWarnings("deprecation")
    private Notification getStartNotification(String text) {
        // Playbutton
        Intent startIntent = new Intent(this, SendMockLocationService2.class);
        startIntent.setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS);
        startIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
        startIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        startIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        // The play and stop PendingIntents share request code 0 but differ in action, so they stay
        // separate; FLAG_UPDATE_CURRENT refreshes the stored extras with the current place.
        PendingIntent startPausePIntent = PendingIntent.getService(this, 0,
                startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Stop Action
        Intent stopIntent = new Intent(this, SendMockLocationService2.class);
        stopIntent.setAction(AppUtils.ACTION_STOP_SERVICE);
        PendingIntent stopPIntent = PendingIntent.getService(this, 0,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Main intent
        Intent notificationIntent = new Intent(this, PickLocationActivity.class);
        notificationIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
        notificationIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        notificationIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.notification_bar_icon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.pause_service))
                .setContentIntent(contentIntent)
                .setVibrate(new long[] { 500, 200, 200, 500 })
                .addAction(R.drawable.play,
                        this.getString(R.string.start_action_text),
                        startPausePIntent)
                .addAction(R.drawable.stop,
                        this.getString(R.string.stop_action_text), stopPIntent)
                .setContentTitle(getString(R.string.app_name)).setContentText(text);

        return builder.build();
    }

    /**
     * Builds the notification shown while injecting; it matches the paused one except that its
     * action sends ACTION_PAUSE_SERVICE and it shows a different large icon.
     */
    @SuppressWarnings("deprecation")
    private Notification getPauseNotification(String text) {
        // Pause button
        Intent pauseIntent = new Intent(this, SendMockLocationService2.class);
        pauseIntent.setAction(AppUtils.ACTION_PAUSE_SERVICE);
        pauseIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
        pauseIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        pauseIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        PendingIntent startPausePIntent = PendingIntent.getService(this, 0,
                pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Stop Action
        Intent stopIntent = new Intent(this, SendMockLocationService2.class);
        stopIntent.setAction(AppUtils.ACTION_STOP_SERVICE);
        PendingIntent stopPIntent = PendingIntent.getService(this, 0,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Main intent
        Intent notificationIntent = new Intent(this, PickLocationActivity.class);
        notificationIntent.putExtra(AppUtils.EXTRA_LOCATION_DATA, mockLocationData);
        notificationIntent.putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        notificationIntent.putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.notification_bar_icon)
                .setLargeIcon(
                        BitmapFactory.decodeResource(this.getResources(),
                                R.drawable.start_service))
                .setContentIntent(contentIntent)
                .setVibrate(new long[] { 500, 200, 200, 500 })
                .addAction(R.drawable.pause,
                        this.getString(R.string.pause_action_text),
                        startPausePIntent)
                .addAction(R.drawable.stop,
                        this.getString(R.string.stop_action_text), stopPIntent)
                .setContentTitle(getString(R.string.app_name)).setContentText(text);

        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't offered; other components reach the service only through start intents and
        // its local broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent input, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, and no place to send.
        if (input == null)
            return START_STICKY;
        serviceRequest = input.getAction();
        // A request without a place keeps the previous one; if there never was one the field stays
        // null and the start branch below is skipped.
        if (mockLocationData == null
                || input
                        .getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA) != null) {
            mockLocationData = (MockLocationData) input
                    .getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA);
        }
        // Missing extras fall back to 2 and 1, so a pause or update intent without them resets the
        // intervals used by the next session.
        pauseInterval = input.getIntExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);
        injectionInterval = input.getIntExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);

        screenReceiver.setMockLocation(mockLocationData);
        batteryLevelReceiver.setMockLocation(mockLocationData);

        // Clearing serviceStarted and setting runServiceOnce ends a running loop after its current
        // sleep; stopSelf then leads to onDestroy, which quits the worker.
        if (TextUtils.equals(serviceRequest, AppUtils.ACTION_STOP_SERVICE)) {
            serviceStarted = false;
            runServiceOnce = true;

            stopForeground(true);
            stopSelf();
        } else if (TextUtils.equals(serviceRequest,
                AppUtils.ACTION_PAUSE_SERVICE)) {
            // Pausing keeps the service in the foreground with the play-button notification and
            // keeps the place, so the play action can resume it.
            runServiceOnce = true;
            serviceStarted = false;

            sendBroadcastMessage(AppUtils.CODE_SERVICE_PAUSED, 0);
            startForeground(notificationID,
                    getStartNotification(getString(R.string.notification_service_paused)));
        } else if (TextUtils.equals(serviceRequest,
                AppUtils.ACTION_UPDATE_MOCK_LOCATION)) {
            // Makes the running loop end and disconnect, so the reconnect below delivers a fresh
            // MockLocationParams with the new place through onConnected.
            runServiceOnce = true;

            // Reconnects on the worker once the running injection loop has ended and disconnected.
            // With no client yet, the next start sends the new place.
            if (googleApiClient != null)
                updateHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        googleApiClient.connect();
                    }
                });
        } else if (serviceStarted) {
            // The worker thread is busy with the running loop and can't answer this itself.
            sendBroadcastMessage(AppUtils.CODE_SERVICE_RUNNING, 0);
        } else if (mockLocationData != null && (TextUtils.equals(serviceRequest,
                AppUtils.ACTION_START_SERVICE_CONTINUOUS)
                || TextUtils.equals(serviceRequest,
                        AppUtils.ACTION_START_SERVICE_ONCE))) {
            // Only with a place: a start with none yet, as BatteryLevelReceiver's, has nothing to send.
            // Pause interval.
            pauseInterval = input.getIntExtra(AppUtils.EXTRA_PAUSE_VALUE, 2);

            // Injection interval.
            injectionInterval = input.getIntExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);

            // Shows the pause-button notification for as long as injection runs.
            startForeground(notificationID,
                    getPauseNotification(getString(R.string.notification_service_started)));

            // An earlier client is disconnected before being replaced, since the worker loop and
            // onConnected always use whatever client the field holds.
            if (googleApiClient != null)
                googleApiClient.disconnect();
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();

            if (googleApiClient != null) {
                // connect returns at once and the result comes later through onConnected or
                // onConnectionFailed, so CODE_SERVICE_STARTED here only means a connection is
                // under way.
                googleApiClient.connect();
                sendBroadcastMessage(AppUtils.CODE_SERVICE_STARTED, 0);
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which arrives
        // with a null intent and is caught by the check above.
        return START_STICKY;
    }

    /**
     * Notify the client if the GooglePlayServices connection failed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The second code carries the Play services error code so the receiver can tell failure
        // kinds apart before the service stops itself.
        sendBroadcastMessage(AppUtils.CODE_CONNECTION_FAILED,
                result.getErrorCode());

        stopSelf();
    }

    /**
     * Send a local broadcast carrying the given message codes.
     */
    private void sendBroadcastMessage(int messageSent, int extraCode) {
        // Every status message uses the single action ACTION_SERVICE_MESSAGE; receivers tell them
        // apart by KEY_EXTRA_CODE1, with KEY_EXTRA_CODE2 as detail, 0 when unused.
        Intent localIntent = new Intent(AppUtils.ACTION_SERVICE_MESSAGE);
        localIntent.putExtra(AppUtils.KEY_EXTRA_CODE1, messageSent);
        localIntent.putExtra(AppUtils.KEY_EXTRA_CODE2, extraCode);
        localBroadcastManager.sendBroadcast(localIntent);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("GoogleApiClient", "Connected!");

        sendBroadcastMessage(AppUtils.CODE_CONNECTED, 0);

        // Runs on each connect, including the reconnect after an update; the handler is rebuilt on
        // the same worker looper, so queued work keeps its order.
        updateLooper = workThread.getLooper();
        updateHandler = new UpdateHandler(updateLooper);
        Message msg = updateHandler.obtainMessage();
        // Snapshot of the fields at connect time; later requests change the fields but not this
        // message, so a new place reaches a loop only through another connect.
        msg.obj = new MockLocationParams(serviceRequest,
                mockLocationData, pauseInterval, injectionInterval);
        updateHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running loop ends on its own at the stop, and disconnects its client.
        workThread.quit();
        // Both receivers were registered in onCreate and are released here when the service ends.
        unregisterReceiver(screenReceiver);
        unregisterReceiver(batteryLevelReceiver);
        sendBroadcastMessage(AppUtils.CODE_SERVICE_FINISHED, 0);
    }

    // In case we need to inject a location only until the app is running.
    private boolean isWhatsappRunning() {
        // True when the package string matches either the top task or the first listed process, so
        // either check alone is enough to start injecting.
        return "com.whatsapp".equals(getRunningTask())
                || "com.whatsapp".equals(getRunningAppProcess());
    }

    private String getRunningTask() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the top task; an empty list leaves the result null,
        // which never equals the package string.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager
                .getRunningTasks(1);
        String packageName = null;
        if (!runningTaskInfoList.isEmpty()) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList
                    .get(0);
            ComponentName componentInfo = runningTaskInfo.topActivity;
            packageName = componentInfo.getPackageName();
        }
        return packageName;
    }

    private String getRunningAppProcess() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();

        String packageName = null;

        if (!runningAppProcesses.isEmpty()) {
            // Takes the first process name the system lists; an empty list leaves the result null.
            packageName = runningAppProcesses.get(0).processName;
        }

        return packageName;
    }

    /**
     * If the connection to Play Services is suspended, notify the user (if the
     * service is running).
     */
    @Override
    public void onConnectionSuspended(int code) {
        // Reports only while a loop is running; a suspension while idle stays silent.
        if (serviceStarted) {
            sendBroadcastMessage(AppUtils.CODE_DISCONNECTED,
                    AppUtils.CODE_SERVICE_STOPPED);
        }
    }

    /**
     * Immutable bundle handed from onConnected to the worker thread through Message.obj.
     */
    private class MockLocationParams {
        public final String Action;
        public final MockLocationData LocationData;
        public final int PauseInterval;
        /**
         * Seconds between injections, taken from injectionInterval.
         */
        public final int InjectionPause;

        public MockLocationParams(String action,
                MockLocationData locData, int pauseInt, int injectInt) {
            Action = action;
            LocationData = locData;
            PauseInterval = pauseInt;
            InjectionPause = injectInt;
        }
    }

    /**
     * Runs each message on workThread; one message from onConnected drives one injection session,
     * from the initial pause through to the disconnect.
     */
    public class UpdateHandler extends Handler {

        public UpdateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Cleared first so a stop left over from an earlier session doesn't end this one at
            // once; a ONCE action sets it again so the loop makes exactly one pass.
            runServiceOnce = false;

            // One Location object is reused and overwritten on every pass.
            Location mockLocation = new Location(AppUtils.LOCATION_PROVIDER);

            // Get location params
            MockLocationParams mockLocationParams = (MockLocationParams) msg.obj;
            String action = mockLocationParams.Action;
            int pauseInterval = mockLocationParams.PauseInterval;
            int injectionPause = mockLocationParams.InjectionPause;

            if (TextUtils.equals(action, AppUtils.ACTION_START_SERVICE_ONCE)) {
                runServiceOnce = true;
            }

            // If a session is already marked as running, this message only reports
            // CODE_SERVICE_RUNNING and starts nothing.
            if (!serviceStarted) {
                serviceStarted = true;
                try {
                    // Waits pauseInterval seconds, 2 by default, before the first fix; an
                    // interrupt ends the message without injecting.
                    Thread.sleep(pauseInterval * AppUtils.MILLISECONDS_PER_SECOND);
                } catch (InterruptedException e) {
                    return;
                }

                // Both clocks are read once together and advanced by the same step, so each fix's
                // wall time and elapsed-realtime time stay in step; with a 1 second interval the
                // fourth fix is stamped 3 seconds after the first.
                long timeNano = SystemClock.elapsedRealtimeNanos();
                long timeMilli = System.currentTimeMillis();

                while (true) {
                    Log.d("MockLocationService", "Service started!");

                    // When the package is not in front, mock mode is switched off so real
                    // positions come through again; the getLastLocation result is not used.
                    if (!isWhatsappRunning()) {
                        if (googleApiClient.isConnected()) {
                            fusedLocationProviderApi.setMockMode(
                                    googleApiClient, false);
                            fusedLocationProviderApi
                                    .getLastLocation(googleApiClient);
                        }
                    } else {
                        // Mock mode is switched on before setMockLocation, since the fused
                        // provider takes mock fixes only in that mode.
                        fusedLocationProviderApi
                                .setMockMode(googleApiClient, true);
                        mockLocation.setTime(timeMilli);
                        // Every injected fix reports the same 50 metre accuracy.
                        mockLocation.setAccuracy(50F);
                        mockLocation.setLatitude(mockLocationParams.LocationData
                                .getLatitude());
                        mockLocation
                                .setLongitude(mockLocationParams.LocationData
                                        .getLongitude());
                        mockLocation.setElapsedRealtimeNanos(timeNano);

                        // Send GoogleApi mock location
                        fusedLocationProviderApi.setMockLocation(
                                googleApiClient, mockLocation);
                        fusedLocationProviderApi
                                .getLastLocation(googleApiClient);

                        Log.d("MockLocation",
                                "Mock location service is running. Lat: "
                                        + mockLocation.getLatitude() + ". Log: "
                                        + mockLocation.getLongitude());
                    }

                    try {
                        // runServiceOnce is checked only after this sleep, so a stop or ONCE run
                        // still waits one full interval after the last fix before ending.
                        Thread.sleep(injectionPause * AppUtils.MILLISECONDS_PER_SECOND);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Advance the timestamps by the injection interval.
                    timeNano += injectionPause * AppUtils.NANOSECONDS_PER_SECOND;
                    timeMilli += injectionPause * AppUtils.MILLISECONDS_PER_SECOND;

                    if (runServiceOnce) {
                        break;
                    }
                }

                // Disconnect from playServices
                if (googleApiClient.isConnected()) {
                    // Mock mode is turned off before disconnecting so the provider goes back to
                    // real locations once injection ends.
                    fusedLocationProviderApi.setMockMode(googleApiClient, false);
                    fusedLocationProviderApi.getLastLocation(googleApiClient);

                    googleApiClient.disconnect();
                }

                // Clearing the flag lets the next start or update begin a new session.
                serviceStarted = false;
            } else {
                sendBroadcastMessage(AppUtils.CODE_SERVICE_RUNNING, 0);
            }
        }
    }

}
