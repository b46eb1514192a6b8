/*
 * On first creation the activity adds the fragment under a fixed tag. Every result later delivered
 * to the activity is looked up by that tag and passed on to the fragment.
 */
package com.lanrera.zxbook.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lanrera.zxbook.base.arch.ArchActivity;

/**
 * Local import screen: hosts LocalImportFragment and hands it the results of the file pickers it starts through
 * this activity.
 */
public class LocalImportActivity extends ArchActivity {
    private static final String FRAGMENT_TAG = "local_import";

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // After recreation the fragment manager restores the fragment by itself. Adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LocalImportFragment(), FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void initView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tag must match the one used when the fragment was added. If no fragment is found,
        // the result is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
