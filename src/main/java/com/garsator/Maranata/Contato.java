/*
 * Shows the station's contact page inside this screen's WebView, loading the address kept in
 * ActivityPlayer.URLCONTATO. The progress bar is shown when each page starts loading and hidden
 * when that page finishes.
 */
package com.garsator.Maranata;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class Contato extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contato);
        // Declared final so the anonymous WebViewClient below can reach it from its callbacks.
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        WebView webView = findViewById(R.id.webView1);
        // The page opens inside this screen; the bar shows while it loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // The client is set before this call, so the start of the very first page already shows
        // the bar.
        webView.loadUrl(ActivityPlayer.URLCONTATO);
    }
}
