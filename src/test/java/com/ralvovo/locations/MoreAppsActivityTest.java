/*
 * Checks how MoreAppsActivity loads its list. The first screen, built before moreapps.url is set,
 * is expected to fail, toast get_more_apps_error and finish. With the property pointing at a local
 * JSON file, the list view fills from that file. A newly built screen picks up the file's changed
 * contents. Destroying a screen is expected to end its work thread.
 */
package com.ralvovo.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.HandlerThread;
import android.widget.ListAdapter;
import android.widget.ListView;

import badabing.lib.model.MoreAppsModel;

import fake.gps.gps.fake.falso.location.pro.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs before and after each test, because a system property is JVM-wide and would otherwise
     * reach other tests.
     */
    @Before
    @After
    public void clearSetting() {
        System.clearProperty("moreapps.url");
    }

    private static ListView open() {
        return (ListView) Robolectric.buildActivity(MoreAppsActivity.class).setup().get().findViewById(R.id.listView1);
    }

    private static String title(ListAdapter adapter, int position) {
        return ((MoreAppsModel) adapter.getItem(position)).getTitle();
    }

    @Test
    public void listComesFromServerAndRefreshesElseErrorCloses() throws Exception {
        MoreAppsActivity failed = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        // The load finishes off the main thread, so Await drains the looper until the screen
        // finishes.
        Await.until(failed::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.get_more_apps_error),
                ShadowToast.getTextOfLatestToast());

        File list = folder.newFile("apps.json");
        Files.write(list.toPath(), "[{\"packageName\":\"a.maps\",\"title\":\"Maps\",\"description\":\"Find places\"}]"
                .getBytes(StandardCharsets.UTF_8));
        // A file: URI from the temporary folder lets the screen read the list without a network.
        System.setProperty("moreapps.url", list.toURI().toString());
        ListView first = open();
        Await.until(() -> first.getAdapter() != null);
        assertEquals(1, first.getAdapter().getCount());
        assertEquals("Maps", title(first.getAdapter(), 0));

        // The rewrite adds a second app and gives the first one an empty description.
        Files.write(list.toPath(), ("[{\"packageName\":\"a.maps\",\"title\":\"Maps\",\"description\":\"\"},"
                + "{\"packageName\":\"a.notes\",\"title\":\"Notes\",\"description\":\"Write\"}]").getBytes(StandardCharsets.UTF_8));
        ActivityController<MoreAppsActivity> shown = Robolectric.buildActivity(MoreAppsActivity.class).setup();
        ListView second = shown.get().findViewById(R.id.listView1);
        // Waits for the count to reach two, not just for an adapter to exist, so the check sees
        // the rewritten file.
        Await.until(() -> second.getAdapter() != null && second.getAdapter().getCount() == 2);
        assertEquals("Notes", title(second.getAdapter(), 1));

        // The work thread is read by reflection before teardown. After destroy, the test joins it
        // for up to ten seconds and expects it to have ended.
        HandlerThread thread = ReflectionHelpers.getField(shown.get(), "workThread");
        shown.pause().stop().destroy();
        thread.join(10000);
        assertFalse(thread.isAlive());
    }
}
