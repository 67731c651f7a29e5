/*
 * Drives ActivityPlayer under Robolectric against the station stub that Host.station starts, after
 * RadioDAO has filled ActivityPlayer's static settings from it. Each test opens a player through
 * open(), which first tears down any earlier one, and close() runs after every test. Status checks
 * read the static textostatus view. Tests that wait on the stream poll with Host.until, which
 * advances the main looper while real time passes.
 */
package com.garsator.Maranata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.media3.ui.PlayerView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player screen with the settings that the station stub serves. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPlayerTest {

    /**
     * Shadows taken from this application show the receivers, service bindings and notifications
     * that the player registers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until open() runs, so close() does nothing in a test that never opened a player.
     */
    private ActivityController<ActivityPlayer> controller;

    /**
     * Runs before each test and reloads the stub's values into ActivityPlayer's static fields, so
     * a test that changed URLSTREAM or a link field does not affect the next one.
     */
    @Before
    public void loadTheSettings() throws Exception {
        Host.station();
        new RadioDAO(app).pegadados();
    }

    @After
    public void close() {
        if (controller != null) {
            // Pause, stop and destroy follow the order Android uses; the test for leaving the
            // player relies on this to see the receivers unregistered and the service unbound.
            controller.pause().stop().destroy();
        }
    }

    private ActivityPlayer open() {
        // Closing first lets one test open several players in a row, as linkButtons does, without
        // leaving the earlier one registered.
        close();
        controller = Robolectric.buildActivity(ActivityPlayer.class).setup();
        return controller.get();
    }

    /**
     * Reads the status view as plain text so it can be compared with the status strings.
     */
    private static String status() {
        return ActivityPlayer.textostatus.getText().toString();
    }

    /**
     * Lists the notifications that are currently posted through the app's NotificationManager; a
     * cancelled one is no longer listed.
     */
    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void streamPlaysWithItsStatusAndSongTitle() throws Exception {
        ActivityPlayer player = open();
        assertSame(ActivityPlayer.player, ((PlayerView) player.findViewById(R.id.exoplayer)).getPlayer());
        assertEquals("Ouça a nossa rádio 24 horas por dia!", ActivityPlayer.msgrolando.getText().toString());
        assertTrue(ActivityPlayer.msgrolando.isSelected());
        // The title comes from the stub's metadata and the status from playback, so both are
        // polled: first up to 20 s for the title, then up to 10 s more for Tocando.
        assertTrue(Host.until(() -> Host.TITLE.equals(ActivityPlayer.textonomedamusica.getText().toString()), 20000));
        assertTrue(Host.until(() -> "Tocando".equals(status()), 10000));
    }

    @Test
    public void connectingIsShownUntilTheStreamAnswers() throws Exception {
        // This socket listens but is never read from, so the TCP connect succeeds while no HTTP
        // answer ever comes.
        try (ServerSocket silent = new ServerSocket(0)) {
            ActivityPlayer.URLSTREAM = "http://127.0.0.1:" + silent.getLocalPort() + "/stream";
            open();
            // 500 ms gives the first status time to appear. With no answer from the stream, that
            // status must still be Conectando...
            Host.pass(500);
            assertEquals("Conectando...", status());
        }
    }

    @Test
    public void unreachableStreamIsShownAsUnavailable() throws Exception {
        // The port is taken and then released before open(), so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ActivityPlayer.URLSTREAM = "http://127.0.0.1:" + closed.getLocalPort() + "/stream";
        }
        // The 30 s limit allows for however long the player takes before it reports Stream
        // indisponível.
        open();
        assertTrue(Host.until(() -> "Stream indisponível".equals(status()), 30000));
    }

    /**
     * Keeps the first action of each filter registered for a RadioUpdateReceiver, giving one entry
     * per registration.
     */
    private List<String> receivers() {
        List<String> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof RadioUpdateReceiver) {
                receivers.add(wrapper.intentFilter.getAction(0));
            }
        }
        return receivers;
    }

    @Test
    public void leavingThePlayerUnregistersItsReceiverAndUnbindsTheService() {
        open();
        // Pausing alone must drop every receiver. Resuming registers them again: seven, the same
        // count as the status strings listed in receiverShowsEachStatusItListensFor, while one
        // service binding stays.
        controller.pause();
        assertTrue(receivers().isEmpty());
        controller.resume();
        assertEquals(7, receivers().size());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The controller is cleared after closing so that @After does not destroy the activity a
        // second time.
        close();
        controller = null;
        assertTrue(receivers().isEmpty());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void receiverShowsEachStatusItListensFor() {
        ActivityPlayer player = open();
        // Built directly instead of through registration, so each onReceive runs at once on this
        // thread.
        RadioUpdateReceiver receiver = new RadioUpdateReceiver(player, player);
        for (String action : new String[] {"Conectando...", "Carregando...", "Tocando", "Parado", "Pausado",
                "Stream indisponível", "Sem conexão"}) {
            receiver.onReceive(player, new Intent(action));
            assertEquals(action, status());
        }
        // An unknown action leaves the last status showing: Sem conexão stays.
        receiver.onReceive(player, new Intent("Outro"));
        assertEquals("Sem conexão", status());
    }

    @Test
    public void stopPausesTheStreamAndPlayResumesIt() throws Exception {
        ActivityPlayer player = open();
        assertTrue(Host.until(() -> "Tocando".equals(status()), 20000));
        // Robolectric's audio track plays faster than real time and may fall back to buffering
        // (Pausado) at any moment, and for good after a pause: each status shown is kept, and
        // Play follows Stop at once.
        List<String> shown = new ArrayList<>();
        ActivityPlayer.textostatus.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        player.findViewById(R.id.BotaoStop).performClick();
        player.findViewById(R.id.PlayButton).performClick();
        // Idling runs the status updates posted by both clicks. Only the first two recorded
        // statuses are compared, since more may follow while the track buffers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Pausado", "Tocando"), shown.subList(0, 2));
    }

    @Test
    public void volumeBarShowsAndSetsTheMusicVolumeAndFollowsTheVolumeKeys() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 5 before opening so the bar's starting progress can be checked
        // against it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ActivityPlayer player = open();
        SeekBar bar = player.findViewById(R.id.volumebar);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max, bar.getMax());
        assertEquals(5, bar.getProgress());
        // A volume key sent to the activity moves the stream volume by one step: 5 becomes 6.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With the bar at max, another Up key must leave the volume at max. This shows that moving
        // the bar sets the stream volume.
        bar.setProgress(max);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // At 0, a Down key must keep both the bar and the stream at 0, so the bar follows the
        // keys.
        bar.setProgress(0);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, bar.getProgress());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Opens a new player with the current static link fields and returns the ids of the buttons
     * left in the link bar, in layout order.
     */
    private List<Integer> linkButtons() {
        LinearLayout bar = open().findViewById(R.id.llButton);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            ids.add(bar.getChildAt(i).getId());
        }
        return ids;
    }

    @Test
    public void linkButtonStaysOnlyWhenItsLinkPassesItsRule() {
        // First set: the fb.me Facebook link, the twitter.com link and the bare word radio as site
        // keep their buttons, while wa.me and a null Instagram link drop theirs, so three buttons
        // remain.
        ActivityPlayer.URLFACE = "https://fb.me/radio";
        ActivityPlayer.URLTWITTER = "https://twitter.com/radio";
        ActivityPlayer.URLWHATS = "https://wa.me/55";
        ActivityPlayer.URLINSTA = null;
        ActivityPlayer.URLSITE = "radio";
        assertEquals(Arrays.asList(R.id.Facebook, R.id.Twitter, R.id.Site), linkButtons());
        // Second set: an example.com Facebook link and a null Twitter link and site drop those
        // buttons, while api.whatsapp.com and instagram.com keep WhatsApp and Instagram.
        ActivityPlayer.URLFACE = "https://example.com/radio";
        ActivityPlayer.URLTWITTER = null;
        ActivityPlayer.URLWHATS = "https://api.whatsapp.com/send";
        ActivityPlayer.URLINSTA = "https://instagram.com/radio";
        ActivityPlayer.URLSITE = null;
        assertEquals(Arrays.asList(R.id.Whats, R.id.Insta), linkButtons());
    }

    @Test
    public void linkOpensInAChooserElseInTheAppElseTheAltLinkInTheBrowser() {
        // The Facebook button is checked in three stages. With neither the app nor a handler for
        // the main link, the alt link opens with no package. With com.facebook.katana installed,
        // the alt link goes to that package. Once some activity resolves the main link, a chooser
        // titled Facebook wraps it.
        ActivityPlayer player = open();
        View face = player.findViewById(R.id.Facebook);
        face.performClick();
        assertEquals("aguarde... redirecionando...", ShadowToast.getTextOfLatestToast());
        // No package is set, so any browser may take the alt link.
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ActivityPlayer.URLFACEALT, browser.getDataString());
        assertNull(browser.getPackage());
        player.findViewById(R.id.Whats).performClick();
        assertEquals(ActivityPlayer.URLWHATSALT, shadowOf(player).getNextStartedActivity().getDataString());

        // Installing the package alone changes the path, though no activity resolves the main link
        // yet.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(player.getPackageManager()).installPackage(facebook);
        face.performClick();
        Intent inApp = shadowOf(player).getNextStartedActivity();
        assertEquals("com.facebook.katana", inApp.getPackage());
        assertEquals(ActivityPlayer.URLFACEALT, inApp.getDataString());

        // The handler is registered for ACTION_VIEW on URLFACE, which is the intent the Facebook
        // button checks before falling back.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "browser";
        handler.activityInfo.name = "Browser";
        shadowOf(player.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityPlayer.URLFACE)), handler);
        face.performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Facebook", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(ActivityPlayer.URLFACE, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
    }

    @Test
    public void contactButtonOpensTheContactPage() {
        ActivityPlayer player = open();
        player.findViewById(R.id.Contato).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(Contato.class.getName(), intent.getComponent().getClassName());
        Contato contato = Robolectric.buildActivity(Contato.class, intent).setup().get();
        // The address is the stub's contato value loaded in @Before. The bar is still visible
        // right after setup because no page has finished loading.
        assertEquals("https://www.example.com/contato", shadowOf((WebView) contato.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, contato.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void shareOffersTheAppsNameAndStoreLink() {
        ActivityPlayer player = open();
        player.findViewById(R.id.Compartilhar).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals("Compartilhar", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Maranata", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Baixe agora nosso aplicativo - Maranata - https://play.google.com/store/apps/details?id=com.garsator.Maranata",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Checks that the latest alert asks about exiting, clicks the chosen button and idles the
     * looper, so the click's work is done before the caller asserts.
     */
    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja sair do aplicativo?", shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exitAsksThenThanksStopsTheServiceAndCloses() {
        ActivityPlayer player = open();
        // Opening the player starts RadioService and fills ActivityPlayer.rService, and the
        // service posts one notification.
        assertEquals(RadioService.class.getName(), shadowOf(player).getNextStartedService().getComponent().getClassName());
        assertNotNull(ActivityPlayer.rService);
        assertEquals(1, notifications().size());
        player.findViewById(R.id.Sair).performClick();
        // Answering No keeps the activity open and stops no service.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(player.isFinishing());
        assertNull(shadowOf(player).getNextStoppedService());
        player.findViewById(R.id.Sair).performClick();
        // Answering Yes shows the thank-you dialog, stops the service and removes its
        // notification.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Obrigado por ouvir a nossa rádio!", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(RadioService.class.getName(), shadowOf(player).getNextStoppedService().getComponent().getClassName());
        assertTrue(notifications().isEmpty());
        // The activity finishes only after a delay, so the looper is advanced 5 s before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(player.isFinishing());
    }

    @Test
    public void serviceShowsItsNotificationUntilItEnds() {
        // create() alone, with no bind or start, must post the notification on the RadioPlayer
        // channel, and that channel must exist.
        ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
        Notification notification = notifications().get(0);
        assertEquals("RadioPlayer", notification.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("RadioPlayer"));
        assertEquals("Maranata", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ActivityPlayer.MSGROLANDO, notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        // Tapping the notification must lead back to the player screen.
        assertEquals(ActivityPlayer.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Destroying the service must leave no notification posted.
        service.destroy();
        assertTrue(notifications().isEmpty());
    }
}
