/*
 * Checks MainActivity's launch path under Robolectric: the full-screen splash with its two
 * animations, the permission request, and what a refusal leads to. The outcome of a refusal
 * depends on whether a rationale should be shown and on the SDK level. Host.answer plays the
 * system's permission prompt, allowing everything or refusing everything.
 */
package com.garsator.Maranata;

import static android.Manifest.permission.FOREGROUND_SERVICE;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The splash, the permission prompt and the way to the player. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The permissions requested at the SDK these tests run on by default, in request order. The
     * test set before Android 13 sees a different list.
     */
    private static final String[] ASKED = {POST_NOTIFICATIONS, FOREGROUND_SERVICE, READ_PHONE_STATE};

    @Test
    public void splashAnimatesThenLoadsTheSettingsAndOpensThePlayer() throws Exception {
        Host.station();
        // URLSTREAM is blanked first. After 2 s it is still blank, and it holds the stub's stream
        // address only once the player has been started, which shows that the settings load after
        // the splash.
        ActivityPlayer.URLSTREAM = "";
        MainActivity main = Host.start();
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotNull(main.findViewById(R.id.lin_lay).getAnimation());
        assertNotNull(main.findViewById(R.id.logomarca).getAnimation());
        Host.pass(2000);
        assertEquals("", ActivityPlayer.URLSTREAM);
        Activity next = Host.next(main, 20000);
        assertTrue(main.isFinishing());
        assertTrue(next instanceof ActivityPlayer);
        assertEquals("http://127.0.0.1:8787/stream", ActivityPlayer.URLSTREAM);
    }

    @Test
    public void refusalWithRationaleShowsTheToastAndAsksAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(ASKED, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // With a rationale set for READ_PHONE_STATE, a refusal must show the toast and a new
        // prompt with the same list, and must not start the splash animation.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        Host.answer(main, false);
        assertEquals("É necessário fornecer permissão para o app funcionar!", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(main).getNextStartedActivity());
        assertArrayEquals(ASKED, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(main.isFinishing());
        assertNull(main.findViewById(R.id.lin_lay).getAnimation());
    }

    @Test
    public void refusalBeforeAndroid13AsksAgainWithTheListOfThatVersion() {
        // SDK_INT is forced to S_V2, which is Android 12L, so the activity builds the request list
        // it uses before Android 13. In that list READ_PHONE_STATE comes first.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(READ_PHONE_STATE, asked[0]);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        Host.answer(main, false);
        assertArrayEquals(asked, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void refusalWithoutRationaleClosesTheApp() {
        // With no rationale set, a refusal closes the activity and shows no toast.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.answer(main, false);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
