/*
 * Drives MainActivity through Robolectric with the geocoder replaced by GeocoderShadow. The tests
 * cover the first-start guide, address lookup and its failure toasts, the share, WhatsApp,
 * more-apps and close buttons, the Play services error dialog and the banner ad callbacks. Each
 * test opens its own activity and drains the main looper after clicks. It then reads started
 * intents, dialogs and toasts from Robolectric shadows.
 */
package com.ralvovo.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;


import com.google.android.gms.ads.AdListener;

import fake.gps.gps.fake.falso.location.pro.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTask background work runs inline on the calling thread, so a lookup's result is
        // already posted when the following idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With no place set, every lookup returns an empty list unless a test sets one.
        GeocoderShadow.reset(null);
    }

    /**
     * The idle() after setup() lets posted fragment transactions finish, so a dialog can be found
     * by its "dialog" tag.
     */
    private MainActivity open(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clears the first-start flag so the how-to guide is not added on open.
     */
    private MainActivity openAfterFirstStart() {
        MainActivity.setAppFirstStart(context, false);
        return open(null);
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes the intent from Robolectric's queue, so two calls return two successive starts, and
     * null once none are left.
     */
    private static Intent started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void guideShowsOnFirstStartOnly() {
        // The first open uses up the first-start flag, so a second open in the same test finds no
        // fragment under "dialog".
        MainActivity first = open(null);
        assertTrue(first.getSupportFragmentManager().findFragmentByTag("dialog") instanceof HowToUserDialogFragment);
        assertNull(open(null).getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void foundPlaceOpensMapScreenWithJoinedNameAndRoundedCoordinates() {
        // Locality and admin area are both "Town", yet the expected name is "Pier, Town": the
        // feature name is kept and the repeated area appears once.
        Address address = new Address(Locale.US);
        address.setFeatureName("Pier");
        address.setLocality("Town");
        address.setAdminArea("Town");
        address.setCountryName("Spain");
        address.setLatitude(21.0277644);
        address.setLongitude(105.8341598);
        GeocoderShadow.reset(address);
        MainActivity activity = openAfterFirstStart();
        EditText name = (EditText) activity.findViewById(R.id.etAddress);
        name.setText("Pier");
        // Pressing Done on the keyboard is expected to start the same lookup as the pick button.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = started(activity);
        assertEquals(PickLocationActivity.class.getName(), intent.getComponent().getClassName());
        MockLocationData place = (MockLocationData) intent.getSerializableExtra(AppUtils.EXTRA_LOCATION_DATA);
        assertEquals("Pier, Town", place.getCityProvince());
        assertEquals("Spain", place.getCountry());
        // Coordinates are expected rounded to five decimals and compared with delta 0. So
        // 21.0277644 gives 21.02776 and 105.8341598 gives 105.83416.
        assertEquals(21.02776, place.getLatitude(), 0);
        assertEquals(105.83416, place.getLongitude(), 0);
        // After handing the place to the map screen, the main screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLookupsToastAndStay() {
        MainActivity activity = openAfterFirstStart();
        // An empty field gives the location_name_empty toast.
        click(activity, R.id.tvPickLocation);
        assertEquals(context.getString(R.string.location_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etAddress)).setText("Nowhere");
        click(activity, R.id.tvPickLocation);
        // An empty geocoder result starts nothing, leaves the pick button visible and the progress
        // bar gone.
        assertNull(started(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPickLocation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());

        GeocoderShadow.offline = true;
        click(activity, R.id.tvPickLocation);
        String error = context.getString(R.string.find_address_error);
        // The IOException path is checked by polling until its error toast appears.
        Await.until(() -> error.equals(ShadowToast.getTextOfLatestToast()));

        // With no geocoder on the device the toast shows at once, and the screen stays open.
        GeocoderShadow.present = false;
        click(activity, R.id.tvPickLocation);
        assertEquals(context.getString(R.string.google_services_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsStoreLinkThroughChooser() {
        MainActivity activity = openAfterFirstStart();
        click(activity, R.id.btShareApp);
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=fake.gps.gps.fake.falso.location.pro.free",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsappOpensWhenInstalledElseDownloadDialogOpensStore() {
        MainActivity activity = openAfterFirstStart();
        click(activity, R.id.btOpenWhatsapp);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof DownloadWhatsappDialogFragment);
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", view.getDataString());

        // Beyond installing the package, an activity with a MAIN and LAUNCHER filter is
        // registered. That lets the package manager resolve a launch intent for com.whatsapp to
        // home.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        ComponentName home = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.installPackage(whatsapp);
        packages.addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(home, launcher);
        click(activity, R.id.btOpenWhatsapp);
        assertEquals(home, started(activity).getComponent());
    }

    @Test
    public void moreAppsOpensItsScreenAndCloseEndsMain() {
        MainActivity activity = openAfterFirstStart();
        click(activity, R.id.btMoreApps);
        assertEquals(MoreAppsActivity.class.getName(), started(activity).getComponent().getClassName());
        click(activity, R.id.btCloseApp);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playServicesErrorFromMapScreenShowsErrorDialog() {
        MainActivity.setAppFirstStart(context, false);
        // The error code in the extra, here 9, is expected to appear in the error dialog's
        // message.
        open(new Intent(context, MainActivity.class).putExtra(AppUtils.EXTRA_GOOGLE_PLAY_SERVICES_ERROR_CODE, 9));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("9"));
    }

    @Test
    public void bannerShowsOnceLoadedAndToastsOnlyForErrorCodes0To2() {
        MainActivity activity = openAfterFirstStart();
        // The ad view is the first child of rlBanner and is expected to stay GONE until an ad
        // loads.
        View banner = ((ViewGroup) activity.findViewById(R.id.rlBanner)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        // Reading the listener from the ad view's adListener field lets the test call the
        // callbacks directly.
        AdListener listener = ReflectionHelpers.getField(banner, "adListener");
        int[] messages = { R.string.adrequest_error_code_0, R.string.adrequest_error_code_1, R.string.adrequest_error_code_2 };
        for (int code = 0; code < 3; code++) {
            listener.onAdFailedToLoad(code);
            assertEquals(context.getString(messages[code]), ShadowToast.getTextOfLatestToast());
        }
        // Code 3 adds no toast, so the count stays at the three from codes 0 to 2.
        listener.onAdFailedToLoad(3);
        assertEquals(3, ShadowToast.shownToastCount());
        listener.onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
