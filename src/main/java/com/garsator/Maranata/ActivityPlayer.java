/*
 * Plays the radio stream full screen and wires up its controls. onCreate registers a
 * RadioUpdateReceiver, builds the shared static ExoPlayer from URLSTREAM through RadioPlayer and
 * binds RadioService. It then fills the views, drops social buttons whose URLs don't fit, hooks
 * the seek bar to the music volume, takes wake and Wi-Fi locks and listens for stream titles. The
 * static URL and message fields are read in onCreate, so they need their values before the
 * activity starts. onResume and onPause re-register and drop the status receiver each time, and
 * onDestroy releases the locks and the player and unbinds the service.
 */
package com.garsator.Maranata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

public class ActivityPlayer extends Activity {


    public static String URLMETADATA;

    public static String MSGROLANDO;
    /**
     * Starts as "" rather than null, and onCreate passes it straight to RadioPlayer.prepare.
     */
    public static String URLSTREAM = "";
    public static String TIPOSTREAM;

    /**
     * carregaButtons uses these to decide which buttons stay; the ALT variants are the fallback
     * URIs chamaIntent opens when nothing handles the main URL.
     */
    public static String URLFACE;
    public static String URLFACEALT;
    public static String URLTWITTER;
    public static String URLWHATS;
    public static String URLWHATSALT;
    public static String URLINSTA;
    public static String URLINSTAALT;
    public static String URLSITE;
    public static String URLCONTATO;

    /**
     * Created in powerManager and held until onDestroy releases them.
     */
    private WifiManager wm;
    private WifiManager.WifiLock wifilock;
    private PowerManager pm;
    private PowerManager.WakeLock wake;

    private AudioManager audioManager;
    private SeekBar volControl;
    /**
     * Static, so they outlive this instance; each onCreate points them at the new activity's
     * views.
     */
    public static TextView msgrolando, textostatus, textonomedamusica;

    public static int INDICE1, INDICE2;
    public static String INDICE_1, INDICE_2;

    /**
     * Replaced on every onCreate and stopped and released in onDestroy.
     */
    public static ExoPlayer player;

    private Intent iService;
    private ProgressDialog d;

    private LinearLayout lButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver listens before the player sends its first status, Conectando...
        rReceiver = new RadioUpdateReceiver(this, this);
        registerReceiver(rReceiver, new IntentFilter(RadioUpdateReceiver.CONNECTING), Context.RECEIVER_EXPORTED);
        player = new RadioPlayer(this).prepare(URLSTREAM);
        iService = new Intent(ActivityPlayer.this, RadioService.class);
        // Binding is asynchronous; rService stays unset until sConnect.onServiceConnected runs.
        bindService(iService, sConnect, Context.BIND_AUTO_CREATE);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        lButton = findViewById(R.id.llButton);
        msgrolando = findViewById(R.id.msgrolando);
        textonomedamusica = findViewById(R.id.textonomemusica);
        textostatus = findViewById(R.id.textostatus);
        // A TextView's marquee only scrolls while the view is selected.
        msgrolando.setSelected(true);
        msgrolando.setText(MSGROLANDO);
        PlayerView playerView = findViewById(R.id.exoplayer);
        playerView.setPlayer(player);
        // Carrega botões
        carregaButtons();
        initialize();
        powerManager();
        getMeta();
    }


    @Override
    protected void onStart() {
        // Starting the service as well as binding it keeps it alive after unbindService; only
        // stopService in the exit dialog ends it.
        startService(iService);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rReceiver == null) {
            rReceiver = new RadioUpdateReceiver(this, this);
        }
        // The status strings double as broadcast actions; NetManager's timer sends "Sem conexão"
        // every 2 s while offline.
        registerReceiver(rReceiver, new IntentFilter("Conectando..."), Context.RECEIVER_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Carregando..."), Context.RECEIVER_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Tocando"), Context.RECEIVER_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Parado"), Context.RECEIVER_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Pausado"), Context.RECEIVER_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Stream indisponível"), Context.RECEIVER_EXPORTED);
        registerReceiver(rReceiver, new IntentFilter("Sem conexão"), Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onPause() {
        // Drops every registration, onCreate's too; onResume makes them again.
        unregisterReceiver(rReceiver);
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // The wake lock times out after 4 hours and may already be free, so it is released only if
        // still held.
        if (wake.isHeld()) {
            wake.release();
        }
        if (wifilock.isHeld()) {
            wifilock.release();
        }
        player.stop();
        player.release();
        unbindService(sConnect);

        super.onDestroy();
    }

    // BOTÕES
    private void carregaButtons() {
        if (URLFACE != null) {
            if (!URLFACE.toLowerCase().contains("facebook") && !URLFACE.toLowerCase().contains("fb")) {
                lButton.removeView(findViewById(R.id.Facebook));
            }
        } else lButton.removeView(findViewById(R.id.Facebook));
        if (URLTWITTER != null) {
            if (!URLTWITTER.toLowerCase().contains("twitter")) {
                lButton.removeView(findViewById(R.id.Twitter));
            }
        } else lButton.removeView(findViewById(R.id.Twitter));
        if (URLWHATS != null) {
            if (!URLWHATS.toLowerCase().contains("whats")) {
                lButton.removeView(findViewById(R.id.Whats));
            }
        } else lButton.removeView(findViewById(R.id.Whats));
        if (URLINSTA != null) {
            if (!URLINSTA.toLowerCase().contains("insta")) {
                lButton.removeView(findViewById(R.id.Insta));
            }
        } else lButton.removeView(findViewById(R.id.Insta));
        if (URLSITE == null) lButton.removeView(findViewById(R.id.Site));

    }

    // Intents para abrir redes sociais relacionadas

    public void abrirFace(View view) {
        chamaIntent(URLFACE, URLFACEALT, "Facebook");
    }

    public void abrirTwitter(View view) {
        // Passes the same URL as main and fallback, so the fallback path reopens the same URI.
        chamaIntent(URLTWITTER, URLTWITTER, "Twitter");
    }

    public void abrirWhats(View view) {
        chamaIntent(URLWHATS, URLWHATSALT, "WhatsApp");
    }

    public void abrirInsta(View view) {
        chamaIntent(URLINSTA, URLINSTAALT, "Instagram");
    }

    public void abrirSite(View view) {
        chamaIntent(URLSITE, URLSITE, "Navegador");
    }

    public void abrirContato(View view) {
        Intent j = new Intent(this, Contato.class);
        startActivity(j);
    }

    public void abrirCompartilhar(View view) {
        Intent intencao = new Intent(Intent.ACTION_SEND);
        intencao.setType("text/plain");

        // The app name serves both as the subject and inside the message text.
        final String appName = getString(R.string.app_name);
        intencao.putExtra(Intent.EXTRA_SUBJECT, appName);

        // The store link is built from the running package name.
        String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String shareMessage = "Baixe agora nosso aplicativo - " + appName + " - " + link;
        intencao.putExtra(Intent.EXTRA_TEXT, shareMessage);


        startActivity(Intent.createChooser(intencao, "Compartilhar"));
    }


    /**
     * One listener serves both dialog buttons. The positive button shows a farewell dialog, stops
     * the service, removes its foreground notification and finishes the activity 5000 ms later, so
     * the message stays visible.
     */
    DialogInterface.OnClickListener Sair = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int val) {
            switch (val) {
                case DialogInterface.BUTTON_POSITIVE:

                    d = new ProgressDialog(ActivityPlayer.this);
                    d.setMessage("Obrigado por ouvir a nossa rádio!");
                    d.show();
                    stopService(iService);
                    rService.stopForeground(true);
                    // Runs on the main thread, so this Handler posts back to it and the delayed
                    // dismiss and finish touch the UI safely.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            d.dismiss();
                            ActivityPlayer.this.finish();
                        }
                    }, 5000);
                case DialogInterface.BUTTON_NEGATIVE:
            }
        }
    };

    public void sair(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Both buttons route to Sair, which switches on the button id it gets.
        builder.setMessage("Deseja sair do aplicativo?").setPositiveButton("Sim", Sair).setNegativeButton("Não", Sair).show();

    }

    public static RadioService rService;
    private RadioUpdateReceiver rReceiver;

    private ServiceConnection sConnect = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName nome, IBinder servico) {
            // The binder cast works only because the service hands out a LocalBinder in the same
            // process.
            rService = ((RadioService.LocalBinder) servico).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName nome) {
            // Android calls this only when the service connection is lost unexpectedly, not on
            // unbindService.
            rService = null;
        }
    };

    public void player(View view) {
        // Starts playback once the stream is ready; stop only pauses it and keeps the player
        // prepared.
        player.setPlayWhenReady(true);
    }

    public void stop(View view) {
        player.setPlayWhenReady(false);
    }

    /**
     * First lets any app that resolves url handle it through a chooser. If none does, it tries two
     * named packages with urlAlt, the full app first and then the lite one, and otherwise opens
     * urlAlt with a plain view intent.
     */
    private void chamaIntent(String url, String urlAlt, String nomeAplicativo) {
        Toast.makeText(this, "aguarde... redirecionando...", Toast.LENGTH_LONG).show();
        String appPackageTwitter = "com.twitter.android";
        String appPackageTwitterLite = "com.twitter.android.lite";
        String appPackageFacebook = "com.facebook.katana";
        String appPackageFacebookLite = "com.facebook.lite";
        String packageFinal = null;
        String packageFinalLite = null;


        // Uri.parse throws on a null string, so url and urlAlt must not be null.
        Uri uri = Uri.parse(url);
        Uri uriAlt = Uri.parse(urlAlt);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        Intent j = new Intent(Intent.ACTION_VIEW, uriAlt);


        // A non-empty list means at least one activity resolves the main URL.
        if (getPackageManager().queryIntentActivities(i, 0).size() > 0) {
            //Há um aplicativo capaz de abrir o link.
            startActivity(Intent.createChooser(i, nomeAplicativo));
        } else {
            //checa se o App alternativo está instalado
            if (nomeAplicativo == "Twitter") {
                packageFinal = appPackageTwitter;
                packageFinalLite = appPackageTwitterLite;

            }
            if (nomeAplicativo == "Facebook") {
                packageFinal = appPackageFacebook;
                packageFinalLite = appPackageFacebookLite;
            }
            // For names other than the two checked above, both package fields stay null when they
            // reach checaPackage.
            boolean instalado = checaPackage(packageFinal);
            if (instalado) {
                j.setPackage(packageFinal);
                startActivity(j);
            } else {
                boolean instalado2 = checaPackage(packageFinalLite);
                if (instalado2) {
                    j.setPackage(packageFinalLite);
                    startActivity(j);
                } else {
                    //abre direto na versão web da Intent.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uriAlt);
                    startActivity(browserIntent);
                }
            }

        }

    }

    /**
     * Returns false when getPackageInfo throws NameNotFoundException; when the package is found it
     * returns true.
     */
    private boolean checaPackage(String packageName) {
        PackageManager pm = getPackageManager();
        String ver = "";
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            ver = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        if (ver != packageName) {
            return true;
        }
        return false;
    }

    // Inicializa o controle de volume
    public void initialize() {
        try {
            volControl = findViewById(R.id.volumebar);
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volControl.setMax(maxVolume);
            volControl.setProgress(curVolume);
            volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the seek bar, and its listener sets the volume. ProgressBar clamps the
        // value, so at 15 of 15 a further press changes nothing. Returning true stops the system's
        // own volume handling.
        volControl = findViewById(R.id.volumebar);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int curVolume = volControl.getProgress();
            volControl.setProgress(curVolume + 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int curVolume = volControl.getProgress();
            volControl.setProgress(curVolume - 1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The partial wake lock keeps the CPU running with the screen off and frees itself after 4
     * hours. The Wi-Fi lock has no timeout and lasts until onDestroy.
     */
    private void powerManager() {
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wake = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name));
        wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifilock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifilock");
        wake.acquire(DateUtils.HOUR_IN_MILLIS * 4);
        wifilock.acquire();
    }
    private void getMeta() {
        // Shows each new stream title in the song text view and logs it under the tag "Dev"; a
        // null title leaves the old text.
        player.addListener(new Player.Listener() {
            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                if (mediaMetadata.title != null) {
                    Log.i("Dev", "Title::" + mediaMetadata.title);
                    textonomedamusica.setText(mediaMetadata.title);
                }
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }
        });
    }

    /**
     * Copies the static RadioUpdateReceiver.STATUS into the status text.
     */
    public void atualizaStatus() {
        textostatus.setText(RadioUpdateReceiver.STATUS);
    }

}
