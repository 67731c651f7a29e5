/*
 * Removes Robolectric's active network before each test. With no network, the splash must lead to
 * the Offline screen, Offline's buttons and Back key must act as expected, and the player must be
 * told Sem conexão.
 */
package com.garsator.Maranata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On a device with no network: the Offline screen and NetManager's watch. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    @Before
    public void noNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void splashOpensTheOfflineScreen() throws Exception {
        assertTrue(Host.next(Host.start(), 20000) instanceof Offline);
    }

    @Test
    public void tentarGoesBackToTheSplashWhileSairAndBackClose() {
        Offline offline = Robolectric.buildActivity(Offline.class).setup().get();
        // Tentar must restart MainActivity with FLAG_ACTIVITY_CLEAR_TOP set and finish this
        // Offline screen.
        button(offline, "Tentar").performClick();
        Intent again = shadowOf(offline).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertNotEquals(0, again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(offline.isFinishing());

        // A fresh Offline is built for each case because the previous one is already finishing.
        offline = Robolectric.buildActivity(Offline.class).setup().get();
        button(offline, "Sair").performClick();
        assertTrue(offline.isFinishing());

        offline = Robolectric.buildActivity(Offline.class).setup().get();
        offline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void netManagerTellsThePlayerThereIsNoConnection() throws Exception {
        // MainActivity is only created, which is enough for its NetManager to watch the network.
        // The player then opens with an empty stream URL and must show Sem conexão within 10 s.
        Robolectric.buildActivity(MainActivity.class).create(); // its NetManager watches the network
        ActivityPlayer.URLSTREAM = "";
        Robolectric.buildActivity(ActivityPlayer.class).setup();
        assertTrue(Host.until(() -> "Sem conexão".equals(ActivityPlayer.textostatus.getText().toString()), 10000));
    }

    /**
     * Matches views by their visible text, so the buttons are found by their labels. found.get(0)
     * throws if no view shows that text.
     */
    private static View button(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }
}
