/*
 * Launches the app as the launcher does, through Launcher.launch, and expects fifteen home cards
 * from Internal Storage to Speed Test.
 */
package com.drabeza.tvexplorer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startedAppShowsTheFifteenMenuCards() throws Exception {
        List<String> titles = Launcher.launch();
        assertEquals(15, titles.size());
        assertEquals("Internal Storage", titles.get(0));
        assertEquals("Speed Test", titles.get(14));
    }
}
