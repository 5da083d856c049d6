/*
 * Starts the app under Robolectric the way a launcher would. It asks the package manager for the
 * launch intent, then builds and sets up the activity that intent names. It drains the main looper
 * and prints the content view tree, one line per view. Last it prints the latest alert dialog, if
 * one is showing.
 */
package com.ralvovo.locations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric from the manifest's launcher intent and prints what the main
 * screen shows: mvn -q test -Dtest=StartApp (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher activity from the manifest instead of naming a class, so the run
        // follows whichever activity is declared as the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the screen is fully
        // laid out before it is printed.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Runs work posted during startup, such as a dialog fragment commit, before anything is
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + launch.getComponent().flattenToShortString());
        print(activity.findViewById(android.R.id.content), "");
        // Only the most recently created AlertDialog is checked, and only if it is still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage());
    }

    /**
     * Prints depth first, adding two spaces of indent per level. For example, an EditText with id
     * etAddress one level below the content frame prints as two spaces, "EditText #etAddress", and
     * its quoted text.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // The content frame's own id is skipped, and views without an id get no suffix.
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content)
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line.append(" \"").append(text.getText()).append('"');
            // EditText is a TextView too, so input fields also show their hint.
            if (text.getHint() != null)
                line.append(" hint \"").append(text.getHint()).append('"');
        }
        if (view.getVisibility() != View.VISIBLE)
            line.append(" (hidden)");
        System.out.println(line);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
