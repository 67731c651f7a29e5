/*
 * Splash screen that checks runtime permissions, animates the logo and then routes to the player
 * or the offline screen. From Android 13 it checks the permission list for notifications,
 * foreground service and phone state, and on earlier versions it uses permissionsOld. When the
 * checks pass, StartAnimations waits 2.5 s and runs TaskCarregaDados, which loads data through
 * RadioDAO if online. It then finishes and opens ActivityPlayer, or Offline when there is no
 * connection.
 */
package com.garsator.Maranata;

import static android.Manifest.permission.FOREGROUND_SERVICE;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends Activity {

    private RadioDAO dao;
    private NetManager nManager;
    private Intent iPlayer, iOff;
    /**
     * verificaPermissao reads only indexes 0 to 2, so each array needs at least three entries;
     * requestPermissions receives the whole array.
     */
    private final String[] permissionsOld = new String[] {READ_PHONE_STATE, "1", "1", "1"};
    private final String[] permissionsNew = new String[] {POST_NOTIFICATIONS, FOREGROUND_SERVICE, READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The NetManager constructor also starts its 2-second timer, which broadcasts "Sem
        // conexão" while offline.
        nManager = new NetManager(this);
        dao = new RadioDAO(this);
        iOff = new Intent(this, Offline.class);
        iPlayer = new Intent(this, ActivityPlayer.class);
        // requestWindowFeature must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        super.onCreate(savedInstanceState);
        // TIRAMISU is API 33, the level where POST_NOTIFICATIONS exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            verificaPermissao(permissionsNew);
        }
        else {
            verificaPermissao(permissionsOld);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void verificaPermissao(String[] permissions) {
        // All three must be granted to skip the request; request code 0 is the case
        // onRequestPermissionsResult handles.
        int permissionResult0 = ContextCompat.checkSelfPermission(this, permissions[0]);
        int permissionResult1 = ContextCompat.checkSelfPermission(this, permissions[1]);
        int permissionResult2 = ContextCompat.checkSelfPermission(this, permissions[2]);
        if ((permissionResult0 == PackageManager.PERMISSION_GRANTED) &&
                (permissionResult1 == PackageManager.PERMISSION_GRANTED) &&
                (permissionResult2 == PackageManager.PERMISSION_GRANTED))  {
            StartAnimations();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Only the first result decides. On API 33 with notifications granted and phone
                // state denied, the splash still goes on to the animations.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    StartAnimations();
                } else {
                    // Asks again while the system still allows a rationale for any of the three;
                    // once none remains, the splash closes.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this, POST_NOTIFICATIONS) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, FOREGROUND_SERVICE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PHONE_STATE)) {
                        Toast.makeText(this, "É necessário fornecer permissão para o app funcionar!", Toast.LENGTH_LONG).show();
                        // Asks again with the list of this Android version, as verificaPermissao did.
                        ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? permissionsNew : permissionsOld, 0);
                    } else {
                        finish();
                    }

                }
        }
    }

    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        anim.reset();
        LinearLayout l=findViewById(R.id.lin_lay);
        l.clearAnimation();
        l.startAnimation(anim);
        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = findViewById(R.id.logomarca);
        iv.clearAnimation();
        iv.startAnimation(anim);
        // Waits 2.5 s so the animations can run before loading; the task is started on the main
        // thread, as AsyncTask requires.
        Thread tr = new Thread(() -> {
            try {
                Thread.sleep(2500);
                TaskCarregaDados task = new TaskCarregaDados();
                runOnUiThread(task::execute);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        tr.start();

    }

    /**
     * doInBackground fetches data on a worker thread only when online. onPostExecute, on the main
     * thread, checks connectivity again, since it may have changed, to choose where to go.
     */
    private class TaskCarregaDados extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void[] params) {
            if (nManager.hasConnectivity()) {
                dao.pegadados();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (nManager.hasConnectivity()) {
                // Finishing first keeps the splash off the back stack, so Back from the next
                // screen doesn't return to it.
                finish();
                startActivity(iPlayer);
            } else {
                finish();
                startActivity(iOff);
            }
            super.onPostExecute(result);
        }
    }
}
