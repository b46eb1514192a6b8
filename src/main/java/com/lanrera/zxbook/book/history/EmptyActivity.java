/*
 * Hosts one fragment chosen by a path string carried in the intent. Each static starter puts a
 * title and a fixed linkUrl path into the extras. initViews parses linkUrl as a Uri, matches its
 * path to OpenHistoryFragment, FolderFragment or SelectFolderFragment, and hands the fragment a
 * bundle holding the same title and linkUrl. startGroupSelect launches through the given
 * fragment's startActivityForResult, so the result with requestCode returns to that fragment
 * rather than to the activity.
 */
package com.lanrera.zxbook.book.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.book.shelf.FolderFragment;
import com.lanrera.zxbook.book.shelf.SelectFolderFragment;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class EmptyActivity extends SwipeBackActivity {
    public static void startHistory(Context context, String title) {
        Intent intent = new Intent(context, EmptyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("linkUrl", "/open_history");
        context.startActivity(intent);
    }

    public static void startGroupDetail(Activity context, String title) {
        Intent intent = new Intent(context, EmptyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("linkUrl", "/group_detail");
        context.startActivity(intent);
    }

    /**
     * The context parameter only builds the intent; the launch goes through the fragment.
     */
    public static void startGroupSelect(Activity context, Fragment fragment, String title, int requestCode) {
        Intent intent = new Intent(context, EmptyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("linkUrl", "/group_select");
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_empty;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing intent leaves the container empty.
        if (null == intent) {
            return;
        }

        String title = intent.getStringExtra("title");
        String linkUrl = intent.getStringExtra("linkUrl");
        Bundle bundle = new Bundle();
        bundle.putString("linkUrl", linkUrl);
        bundle.putString("title", title);
        Fragment fragment = null;
        if (!TextUtils.isEmpty(linkUrl)) {
            // Matching is done on the Uri path, so "/open_history" parses to path "/open_history",
            // and a linkUrl carrying a query string still selects the same fragment.
            Uri deep = Uri.parse(linkUrl);
            String path = deep.getPath();
            if (null == path) {
                return;
            }

            switch (path) {
                case "/open_history":
                    fragment = ArchFragment.newInstance(bundle, OpenHistoryFragment.class);
                    break;
                case "/group_detail":
                    fragment = ArchFragment.newInstance(bundle, FolderFragment.class);
                    break;
                case "/group_select":
                    fragment = ArchFragment.newInstance(bundle, SelectFolderFragment.class);
                    break;
                // An unknown path leaves fragment null, so nothing is added and the screen stays
                // empty.
                default:
                    break;
            }
        }

        if (null != fragment && null == savedInstanceState) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // add, not replace; skipped when the activity is recreated, since the fragment
            // manager restores the existing fragment.
            transaction.add(R.id.container, fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void initData() {

    }
}
