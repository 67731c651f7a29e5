/*
 * Runs the app as a user would under Robolectric: it starts MainActivity, allows its permission
 * prompt, follows it for up to 20 s to the next screen and prints which screen that is. When the
 * player opens, it waits for a song title and the Tocando status, then prints the status, the
 * song, the scrolling message, the link buttons' names and each posted notification.
 */
package com.garsator.Maranata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app in Robolectric, the Android host here, and prints what the user sees.
 * Run with the README's start command; -Doffline=true starts it on a device with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the system property offline is set to true.
        // Clearing the active network then sends the splash down the no-network path.
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        Activity screen = Host.next(Host.start(), 20000);
        // A null screen means the splash started no other activity within 20 s.
        System.out.println("Screen: " + (screen == null ? "splash" : screen.getClass().getSimpleName()));
        if (screen instanceof ActivityPlayer) {
            // The result of the wait is ignored, so the values are printed even if playback never
            // started.
            Host.until(() -> ActivityPlayer.textonomedamusica.getText().length() > 0
                    && "Tocando".equals(RadioUpdateReceiver.STATUS), 20000);
            System.out.println("Status: " + ActivityPlayer.textostatus.getText());
            System.out.println("Song: " + ActivityPlayer.textonomedamusica.getText());
            System.out.println("Message: " + ActivityPlayer.msgrolando.getText());
            StringBuilder buttons = new StringBuilder();
            LinearLayout bar = screen.findViewById(R.id.llButton);
            for (int i = 0; i < bar.getChildCount(); i++) {
                View button = bar.getChildAt(i);
                // The id's entry name, for example Facebook, is printed, with a comma before every
                // name but the first.
                buttons.append(i == 0 ? "" : ", ").append(app.getResources().getResourceEntryName(button.getId()));
            }
            System.out.println("Link buttons: " + buttons);
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }
}
