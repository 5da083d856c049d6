/*
 * Drives PickLocationActivity with the geocoder replaced by GeocoderShadow. It checks the shown
 * place and its placeholders, and that only one map screen runs at a time. It checks map taps that
 * geocode and move a single marker, and the mock location setting gate before the service starts.
 * It also checks the pause and home buttons, and how service broadcasts change the stored state,
 * toasts and buttons. Service intents are read from Robolectric's queue of started services; no
 * service actually runs.
 */
package com.ralvovo.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fake.gps.gps.fake.falso.location.pro.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class PickLocationActivityTest {
    /**
     * The coordinates already have five decimals, so the screen is expected to show them
     * unchanged.
     */
    private static final MockLocationData MADRID = new MockLocationData("Centro, Madrid", "Spain", 40.41678, -3.70379);
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTask background work runs inline, so its result is posted before the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A new process: no map screen is open, and no earlier test's screen hears the service.
        PickLocationActivity.setPickLocationActivityRunning(context, false);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Returns an unstarted controller so a test can step through lifecycle calls itself. A null
     * place leaves the extra out.
     */
    private ActivityController<PickLocationActivity> build(MockLocationData place) {
        Intent intent = new Intent(context, PickLocationActivity.class);
        if (place != null)
            intent.putExtra(AppUtils.EXTRA_LOCATION_DATA, place);
        return Robolectric.buildActivity(PickLocationActivity.class, intent);
    }

    private PickLocationActivity open(MockLocationData place) {
        PickLocationActivity activity = build(place).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(PickLocationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the camera target through private fields: map, then its camera, then the
     * CameraPosition in position.
     */
    private static LatLng cameraTarget(PickLocationActivity activity) {
        Object camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "map"), "camera");
        return ((CameraPosition) ReflectionHelpers.getField(camera, "position")).target;
    }

    /**
     * Counts live threads named UpdateThread. A tap's background work counts as done once this
     * drops back to its level from before the tap.
     */
    private static long updateThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("UpdateThread")).count();
    }

    private static void click(PickLocationActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsHandedPlaceOrPlaceholdersOneScreenAtATime() {
        // As an earlier process, killed with the screen open, left it stored.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AppUtils.PICK_LOCATION_ACTIVITY_RUNNING, true).commit();
        // Even with the stored flag set, this first screen opens. It joins city and country with
        // ", " and shows both coordinates after "Location: ".
        ActivityController<PickLocationActivity> first = build(MADRID).setup();
        assertEquals("Centro, Madrid, Spain", text(first.get(), R.id.tvCityProvince));
        assertEquals("Location: 40.41678, -3.70379", text(first.get(), R.id.tvLocation));
        assertEquals(-3.70379, cameraTarget(first.get()).longitude, 0);

        // A second screen opened while the first is live finishes during create().
        ActivityController<PickLocationActivity> second = build(null).create();
        assertTrue(second.get().isFinishing());
        second.destroy();
        // Pausing the first screen sets its isPaused field.
        assertTrue(ReflectionHelpers.<Boolean>getField(first.pause().get(), "isPaused"));
        first.stop().destroy();
        // With the first screen destroyed, a service message reaches no screen, so no toast
        // appears.
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(AppUtils.ACTION_SERVICE_MESSAGE).putExtra(AppUtils.KEY_EXTRA_CODE1, 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // With both screens gone a new one opens, and without a place extra it shows the
        // placeholder texts.
        PickLocationActivity empty = open(null);
        assertFalse(empty.isFinishing());
        assertEquals("City/Province, Country", text(empty, R.id.tvCityProvince));
        assertEquals("Location", text(empty, R.id.tvLocation));
    }

    @Test
    public void tapGeocodesMovesOneMarkerAndUpdatesRunningService() {
        Address address = new Address(Locale.US);
        address.setFeatureName("Unnamed Road");
        address.setLocality("Sol");
        address.setAdminArea("Madrid");
        address.setCountryName("Spain");
        address.setLatitude(40.4167754);
        address.setLongitude(-3.7037902);
        GeocoderShadow.reset(address);
        // A stored RUNNING state makes a tap also send the new place to the service.
        PickLocationActivity.setMockLocationServiceState(context, AppUtils.STATE_SERVICE_RUNNING);
        PickLocationActivity activity = open(null);

        // The thread count is taken before the tap so the wait below can tell when the tap's
        // thread has ended.
        long threads = updateThreads();
        LatLng tap = new LatLng(40.4, -3.7);
        activity.onMapClick(tap);
        shadowOf(Looper.getMainLooper()).idle();
        Await.until(() -> updateThreads() <= threads);
        // "Unnamed Road" is expected to be left out of the name, so Sol and Madrid give "Sol,
        // Madrid". The coordinates are rounded, so 40.4167754 gives 40.41678 and -3.7037902 gives
        // -3.70379.
        assertEquals("Sol, Madrid, Spain", text(activity, R.id.tvCityProvince));
        assertEquals("Location: 40.41678, -3.70379", text(activity, R.id.tvLocation));
        Marker marker = ReflectionHelpers.getField(activity, "mockLocationMarker");
        // The marker and the camera both get the tapped LatLng object itself, not the geocoded
        // coordinates.
        assertSame(tap, ReflectionHelpers.getField(marker, "position"));
        assertSame(tap, cameraTarget(activity));
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(AppUtils.ACTION_UPDATE_MOCK_LOCATION, update.getAction());
        MockLocationData sent = (MockLocationData) update.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA);
        assertEquals("Sol, Madrid", sent.getCityProvince());
        assertEquals(40.41678, sent.getLatitude(), 0);

        LatLng second = new LatLng(41.0, -3.0);
        activity.onMapClick(second);
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap moves the same marker instead of adding another.
        assertSame(marker, ReflectionHelpers.getField(activity, "mockLocationMarker"));
        assertSame(second, ReflectionHelpers.getField(marker, "position"));
    }

    @Test
    public void startNeedsMockLocationSettingElseOpensDeveloperSettings() {
        // With ALLOW_MOCK_LOCATION set to "0", the start button shows the setting dialog and
        // starts no service.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        PickLocationActivity activity = open(MADRID);
        click(activity, R.id.tvStartService);
        assertNull(shadowOf(activity).getNextStartedService());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof MockLocationSettingDialogFragment);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        // The image start button is checked here, and the text one above, so both are expected to
        // start the service.
        click(activity, R.id.ivStartService);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(AppUtils.ACTION_START_SERVICE_CONTINUOUS, start.getAction());
        assertEquals(SendMockLocationService2.class.getName(), start.getComponent().getClassName());
        // The expected extras are pause 2 and interval 1. The default of 0 makes a missing extra
        // fail the test.
        assertEquals(2, start.getIntExtra(AppUtils.EXTRA_PAUSE_VALUE, 0));
        assertEquals(1, start.getIntExtra(AppUtils.EXTRA_SEND_INTERVAL, 0));
        assertEquals(MADRID.getCityProvince(),
                ((MockLocationData) start.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA)).getCityProvince());
    }

    @Test
    public void pauseSendsPauseActionAndHomeReturnsToMainScreen() {
        PickLocationActivity activity = open(MADRID);
        click(activity, R.id.tvPauseService);
        assertEquals(AppUtils.ACTION_PAUSE_SERVICE, shadowOf(activity).getNextStartedService().getAction());
        click(activity, R.id.btHome);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceMessagesSetStateToastAndFlipButtons() {
        PickLocationActivity activity = open(MADRID);
        // Each row gives the code1 sent, the expected stored state, the toast and the start
        // buttons' visibility. The pause button is expected to show exactly when the start buttons
        // are gone. For example, code 4 stores PAUSED, toasts service_paused and shows the start
        // buttons again.
        Object[][] cases = {
                { 2, AppUtils.STATE_SERVICE_STARTED, R.string.service_started, View.GONE },
                { 1, AppUtils.STATE_SERVICE_RUNNING, R.string.service_started, View.GONE },
                { -2, AppUtils.STATE_SERVICE_RUNNING, R.string.service_running, View.GONE },
                { 4, AppUtils.STATE_SERVICE_PAUSED, R.string.service_paused, View.VISIBLE },
                { 3, AppUtils.STATE_SERVICE_STOPED, R.string.service_finished, View.VISIBLE },
                { -1, AppUtils.STATE_SERVICE_STOPED, R.string.service_finished, View.VISIBLE } };
        for (Object[] c : cases) {
            // Every message also carries code2 7, which is checked against the dialog after the
            // loop.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AppUtils.ACTION_SERVICE_MESSAGE)
                    .putExtra(AppUtils.KEY_EXTRA_CODE1, (int) c[0]).putExtra(AppUtils.KEY_EXTRA_CODE2, 7));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], PickLocationActivity.getMockLocationServiceState(context));
            assertEquals(context.getString((int) c[2]), ShadowToast.getTextOfLatestToast());
            int start = (int) c[3];
            assertEquals(start, activity.findViewById(R.id.ivStartService).getVisibility());
            assertEquals(start, activity.findViewById(R.id.tvStartService).getVisibility());
            int pause = start == View.VISIBLE ? View.GONE : View.VISIBLE;
            assertEquals(pause, activity.findViewById(R.id.tvPauseService).getVisibility());
        }
        // Once all cases are sent, the latest alert dialog's message is expected to contain the
        // code2 value 7.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("7"));
    }
}
