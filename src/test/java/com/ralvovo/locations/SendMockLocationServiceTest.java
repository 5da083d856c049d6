/*
 * Drives SendMockLocationService2 under Robolectric through its start, pause, stop, update,
 * notification and crash-report paths. Each command goes through send(), which builds one shared
 * ServiceController on first use, delivers the intent with a rising start id, drains the main
 * looper and, for a start, waits for the worker to take the command up. Codes the service
 * broadcasts locally are collected in messages. The sent place is read back from the fused
 * provider stub, which keeps a location only while mock mode is on. The topmost task is faked to
 * choose which package is in front, and tearDown sends a stop and ends the worker thread.
 */
package com.ralvovo.locations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendMockLocationServiceTest {
    /**
     * The two places have distinct latitudes, so the update test can tell from 36.5 that the new
     * place arrived.
     */
    private static final MockLocationData SOL = new MockLocationData("Sol, Madrid", "Spain", 40.41678, -3.70379);
    private static final MockLocationData PIER = new MockLocationData("Pier", "Spain", 36.5, -6.3);

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Codes in arrival order; a message without the code extra is recorded as 0.
     */
    private final List<Integer> messages = new ArrayList<Integer>();
    /**
     * Created by the first send and reused, so every later command reaches the same service
     * instance; it stays null when a test sends nothing.
     */
    private ServiceController<SendMockLocationService2> controller;
    /**
     * Pre-incremented on each command, so three sends in one test use start ids 1, 2 and 3.
     */
    private int startId;

    @Before
    public void setUp() {
        // Collects the code extra of each service message that arrives through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getIntExtra(AppUtils.KEY_EXTRA_CODE1, 0));
            }
        }, new IntentFilter(AppUtils.ACTION_SERVICE_MESSAGE));
    }

    /** Ends the worker's loop so that it does not reach into the next test. */
    @After
    public void tearDown() throws InterruptedException {
        // Skipped when no command went through send(), because there is then no controller to
        // stop.
        if (controller != null) {
            // The worker is read from the private workThread field by reflection; quit discards
            // its pending messages and join blocks until the thread has ended.
            HandlerThread worker = ReflectionHelpers.getField(send(AppUtils.ACTION_STOP_SERVICE, null), "workThread");
            worker.quit();
            worker.join();
        }
    }

    private SendMockLocationService2 send(String action, MockLocationData place) {
        // Every intent carries the same pause value 2 and send interval 1, whatever the action.
        Intent intent = new Intent(app, SendMockLocationService2.class).setAction(action)
                .putExtra(AppUtils.EXTRA_PAUSE_VALUE, 2).putExtra(AppUtils.EXTRA_SEND_INTERVAL, 1);
        // A null place leaves the extra out, so the service meets an intent with no location.
        if (place != null)
            intent.putExtra(AppUtils.EXTRA_LOCATION_DATA, place);
        // The first intent goes to buildService, and create() runs onCreate once; later sends skip
        // this.
        if (controller == null)
            controller = Robolectric.buildService(SendMockLocationService2.class, intent).create();
        // withIntent swaps in this intent, and startCommand calls onStartCommand with flags 0 and
        // the next start id.
        controller.withIntent(intent).startCommand(0, ++startId);
        // Runs the work that the command posted to the main looper before the service is examined.
        shadowOf(Looper.getMainLooper()).idle();
        SendMockLocationService2 service = controller.get();
        if (action.contains("START_SERVICE"))
            // A pause or stop only ends a loop that the worker has taken up, as a user's tap would.
            Await.until(() -> ReflectionHelpers.<Boolean>getField(service, "serviceStarted"));
        return service;
    }

    /**
     * With inFront true the top activity belongs to the other package, otherwise to this app.
     */
    private void whatsappInFront(boolean inFront) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(inFront ? "com.whatsapp" : app.getPackageName(), "Main");
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
        // A single running process is set, named after this app's package with pid 1.
        shadowOf(manager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null)));
    }

    /**
     * The provider stub ignores the null client and clears its location when mock mode is turned
     * off, so null means nothing is being sent.
     */
    private static Location sent() {
        return LocationServices.FusedLocationApi.getLastLocation(null);
    }

    /**
     * Checks the action count first, then each title in order.
     */
    private static void assertActions(Notification notification, String... titles) {
        assertEquals(titles.length, notification.actions.length);
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], notification.actions[i].title.toString());
    }

    @Test
    public void startSendsPlaceOnlyWhileWhatsappIsInFrontAndAnswersAlreadyRunning() {
        whatsappInFront(true);
        SendMockLocationService2 service = send(AppUtils.ACTION_START_SERVICE_CONTINUOUS, SOL);
        assertActions(shadowOf(service).getLastForegroundNotification(), "Pause", "Stop");
        // The start must produce exactly the codes 2 then 1, and nothing else so far.
        assertEquals(List.of(2, 1), messages);
        Await.until(() -> sent() != null);
        // Delta 0 is enough because the provider stub keeps an unchanged copy of the location it
        // was given.
        assertEquals(40.41678, sent().getLatitude(), 0);
        assertEquals(-3.70379, sent().getLongitude(), 0);

        whatsappInFront(false);
        // With this app in front the location must be cleared, meaning mock mode was turned off.
        Await.until(() -> sent() == null);

        send(AppUtils.ACTION_START_SERVICE_CONTINUOUS, SOL);
        // A second start of the service that is already running must end the messages with -2.
        assertEquals(-2, (int) messages.get(messages.size() - 1));
    }

    @Test
    public void onceStopsSendingAfterOneRound() {
        whatsappInFront(true);
        // The location must appear and then be cleared with no pause or stop sent.
        send(AppUtils.ACTION_START_SERVICE_ONCE, SOL);
        Await.until(() -> sent() != null);
        Await.until(() -> sent() == null);
    }

    @Test
    public void pauseSwitchesNotificationToStartAndStopsSending() {
        whatsappInFront(true);
        send(AppUtils.ACTION_START_SERVICE_CONTINUOUS, SOL);
        Await.until(() -> sent() != null);
        // The pause is sent only after the first location arrived, so it meets a running loop.
        SendMockLocationService2 service = send(AppUtils.ACTION_PAUSE_SERVICE, SOL);
        assertActions(shadowOf(service).getLastForegroundNotification(), "Start", "Stop");
        assertEquals(4, (int) messages.get(messages.size() - 1));
        Await.until(() -> sent() == null);
    }

    @Test
    public void stopEndsServiceWhichReportsFinished() {
        send(AppUtils.ACTION_START_SERVICE_CONTINUOUS, SOL);
        SendMockLocationService2 service = send(AppUtils.ACTION_STOP_SERVICE, null);
        // The service must stop itself and drop its foreground notification.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
        // Destroy and the main-looper drain come before the check for 3, so messages that
        // onDestroy sends or posts are included.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, (int) messages.get(messages.size() - 1));
    }

    @Test
    public void updateWhileRunningSendsTheNewPlace() {
        whatsappInFront(true);
        // Before any start there is no client and no place; a sticky restart brings no intent.
        SendMockLocationService2 service = send(AppUtils.ACTION_UPDATE_MOCK_LOCATION, null);
        // A null intent must be accepted without any message.
        service.onStartCommand(null, 0, 0);
        // Called directly, not through send(), so there is no wait for a worker that never starts.
        service.onStartCommand(new Intent(app, SendMockLocationService2.class)
                .setAction(AppUtils.ACTION_START_SERVICE_CONTINUOUS), 0, 0);
        // List.of() is the empty list: none of the three calls may broadcast a code.
        assertEquals(List.of(), messages);
        send(AppUtils.ACTION_START_SERVICE_CONTINUOUS, SOL);
        Await.until(() -> sent() != null);
        send(AppUtils.ACTION_UPDATE_MOCK_LOCATION, PIER);
        // Polls until the provider holds 36.5, the latitude of PIER, because the new place reaches
        // the provider through the worker.
        Await.until(() -> sent() != null && sent().getLatitude() == 36.5);
    }

    @Test
    public void notificationTapOpensMapScreenWithCurrentPlace() {
        SendMockLocationService2 service = send(AppUtils.ACTION_START_SERVICE_CONTINUOUS, SOL);
        // Robolectric's PendingIntent shadow hands back the intent saved in the notification's
        // content intent.
        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(PickLocationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(SOL.getCityProvince(),
                ((MockLocationData) tap.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA)).getCityProvince());
    }

    @Test
    public void uncaughtErrorOffersEmailReportThenReachesEarlierHandler() {
        // The default handler is process-wide, so it is saved here and restored in finally to keep
        // it out of later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> earlier = new ArrayList<Throwable>();
        // The recording handler is set before the service is created, so a handler installed on
        // create finds it as the earlier one.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> earlier.add(error));
        try {
            Robolectric.buildService(SendMockLocationService2.class).create();
            RuntimeException error = new RuntimeException("boom");
            // The current default handler is called directly on the test thread instead of
            // throwing, so the test thread does not die.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            // The started activity is a chooser, and the mail intent sits inside it under
            // EXTRA_INTENT.
            Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertArrayEquals(new String[] { "error-reports@reports.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("WhatsApp Fake Locations - Error report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
            // The earlier handler must get the same error object, exactly once.
            assertEquals(List.of(error), earlier);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
