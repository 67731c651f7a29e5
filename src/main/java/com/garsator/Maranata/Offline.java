/*
 * Screen shown when there is no connection: retry reopens MainActivity, which checks permissions
 * and connectivity again, while the exit button and Back close it.
 */
package com.garsator.Maranata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class Offline extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);

    }

    public void btnTentar(View view) {
        Intent iMain = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the task and closes activities above it; this
        // screen also finishes itself.
        iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(iMain);
    }
    public void btnSair(View view) {
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen here and still passes the key to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
