package com.garsator.Maranata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.net.Socket;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, Android's and the user's, for the launcher and the tests: Robolectric is the host.
 * With robolectric.bindRealServices (set in the pom), a bind creates the real service and hands its
 * binder to the connection, as Android does.
 */
final class Host {

    /** The song title that the station stub sends when the tests start it. */
    static final String TITLE = "Hino de teste";

    private Host() {
    }

    /** Starts the station stub (stubs/) unless one already listens at R.string.url. */
    static void station() throws Exception {
        // R.string.url is the settings address; only its host and port are used to probe it.
        URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url));
        if (listening(url)) {
            return;
        }
        // Runs the stub as a single-file program on the same JVM as the tests. inheritIO puts its
        // output in the test log.
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StationServer.java",
                "stubs/station.xml", TITLE).inheritIO().start();
        // The stub is destroyed when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        // Waits at most 300 × 100 ms = 30 s. If the stub never listens this still returns, and the
        // load that follows fails instead.
        for (int t = 0; t < 300 && !listening(url); t++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(URI url) {
        // A completed connection counts as listening, and it is closed at once.
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Builds MainActivity as Android does and answers its permission prompt as a user who allows. */
    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answer(main, true);
        return main;
    }

    /** Answers the system's permission prompt that the activity opened, allowing all or refusing all. */
    static void answer(Activity activity, boolean allow) {
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        String[] names = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A new int[] is all 0, which is PERMISSION_GRANTED, so allowing needs no fill.
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Lets ms of time pass, on the app's clock and for its own threads. */
    static void pass(long ms) throws InterruptedException {
        // Each step pairs 20 ms of real sleep with 20 ms of main-looper time, so background
        // threads and posted work advance together. An ms that is not a multiple of 20 rounds up,
        // so 50 gives 60.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets time pass until the condition holds, for up to ms; tells whether it came to hold. */
    static boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked before each 100 ms step, so one that already holds returns at
        // once with no time passing.
        for (long t = 0; !condition.getAsBoolean(); t += 100) {
            if (t >= ms) {
                return false;
            }
            pass(100);
        }
        return true;
    }

    /** Waits up to ms for the activity to ask for another, then starts that one as Android would. */
    static Activity next(Activity from, long ms) throws Exception {
        // A one-element array because the lambda can only capture effectively final locals.
        Intent[] intent = new Intent[1];
        if (!until(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null, ms)) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume with the same intent, as a
        // real launch would.
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }
}
