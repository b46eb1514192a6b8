/*
 * Hosts the web page fragment as the whole content view, built once from the launching intent's
 * extras.
 */
package com.lanrera.android.hybrid.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat activity HybridProxyActivity forwards its intent to: it shows the web page in a
 * V4WebSiteFragment made from the intent's extras, so the page can set this activity's action bar.
 */
public class WebSiteActivityForAndroid extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content,
                            V4WebSiteFragment.createMe(extras == null ? new Bundle() : extras))
                    .commit();
        }
    }
}
