/*
 * Robolectric tests of HelpActivity showing a FAQ list fetched through RestClient from a
 * StubWebHost that serves files under stubs/data. Each test starts a fresh host, points the app at
 * it and only then initialises RestClient; tearDown stops the host, which
 * showsCachedListWhenServerIsDown also does midway. The three tests cover a list from the server,
 * the same list shown again once the server is gone, and a URL with neither server data nor a
 * cached copy, which must close the activity with an error toast.
 */
package com.drabeza.tvexplorer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabeza.tvexplorer.rest.HostSettings;
import com.drabeza.tvexplorer.rest.RestClient;
import com.drabeza.tvexplorer.stubserver.StubWebHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubWebHost host;

    @Before
    public void setUp() throws Exception {
        host = new StubWebHost(0, new File("stubs/data"));
        host.start();
        host.pointAppHere();
        RestClient.getInstance().init();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Starts HelpActivity the way other screens do, through HelpActivity.start from a plain
     * activity, then builds it from the intent that call fired. The loop gives the load up to 500
     * rounds of 20 ms, about 10 seconds, idling the main looper each round so posted results run,
     * and stops as soon as the list has an adapter or the activity is finishing.
     */
    private HelpActivity open(String url) throws InterruptedException {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HelpActivity.start(from, "WiFi Share Help", R.drawable.wifi_on, url);
        Intent intent = shadowOf(from).getNextStartedActivity();
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.help_expandable_list_view);
        for (int i = 0; i < 500 && !activity.isFinishing() && list.getExpandableListAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static void assertFaqShown(HelpActivity activity) {
        assertEquals("WiFi Share Help", ((TextView) activity.findViewById(R.id.help_title)).getText().toString());
        ExpandableListView list = activity.findViewById(R.id.help_expandable_list_view);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        assertEquals("How do I share files over WiFi?", adapter.getGroup(0));
        // expandGroup returns true only if the group was collapsed before.
        assertTrue(list.expandGroup(0));
        TextView item = adapter.getChildView(0, 0, true, null, list).findViewById(R.id.help_item_name);
        assertTrue(item.getText().toString().startsWith("Press Start server"));
    }

    @Test
    public void showsFaqListFromServer() throws Exception {
        assertFaqShown(open(HostSettings.wifiShareFaqUrl()));
    }

    @Test
    public void showsCachedListWhenServerIsDown() throws Exception {
        open(HostSettings.wifiShareFaqUrl());
        host.stop();
        HelpActivity activity = open(HostSettings.wifiShareFaqUrl());
        assertFalse(activity.isFinishing());
        assertFaqShown(activity);
    }

    @Test
    public void closesWithErrorWithoutServerOrCache() throws Exception {
        HelpActivity activity = open(host.baseUrl() + "missing.json");
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.error_could_not_load_faq), ShadowToast.getTextOfLatestToast());
    }
}
