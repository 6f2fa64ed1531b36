/*
 * Shows the privacy policy page bundled in the app's assets in a WebView. The back button, bound
 * from the layout, returns to the previous screen.
 */
package com.mitero.leetterphotocollageapp.pages;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.mitero.leetterphotocollageapp.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView webView;

    public void onClickCall(View v) {
        if(v.getId() == R.id.imgBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        webView = findViewById(R.id.webPrivacyPolicy);
        webView.getSettings().setJavaScriptEnabled(true);
        // The android_asset path reads from the APK's assets, so no network is needed.
        webView.loadUrl("file:///android_asset/privacypolicy.html");
    }
}
