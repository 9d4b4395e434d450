/*
 * Checks that MainActivity, once started and idled, shows DashboardFragment under the dashboard
 * tag with HomeFragment as its child under the home tag. The action bar must be titled home, and
 * the drawer, navigation view and sliding panel must exist.
 */
package com.SolriTor.Music.FreeAll.MusicCountry;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ui.library.DashboardFragment;
import app.ui.library.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 1: MainActivity opens on the dashboard's home tab, with the drawer and the player panel. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestHost.startServer();
        TestHost.startProviders();
    }

    @Test
    public void opensOnDashboardHomeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment transactions are committed through the main looper, so it must run before the
        // fragments can be found.
        TestHost.idle();

        Fragment dashboard = activity.getSupportFragmentManager()
                .findFragmentByTag(activity.getString(R.string.dashboard));
        assertTrue(dashboard instanceof DashboardFragment);
        // The view lookup requires the dashboard fragment to have created its own layout.
        assertNotNull(dashboard.getView().findViewById(R.id.space));
        String home = activity.getString(R.string.home);
        assertTrue(dashboard.getChildFragmentManager().findFragmentByTag(home) instanceof HomeFragment);
        assertEquals(home, activity.getSupportActionBar().getTitle().toString());
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        assertNotNull(activity.navigationView);
        assertNotNull(activity.slidingPanel);
    }
}
