/*
 * Single activity hosting many pages under a title bar. initViews finds the bar, makes its back
 * button finish the activity, then passes the launching intent to handleIntent. handleIntent
 * copies the extras, sets the title from them and asks the static createFragment to map the type
 * string to a fragment class. That fragment gets the same extras as its arguments and is swapped
 * into the container. Subclasses may override handleIntent, and getTitleView exposes the bar to
 * other code.
 */
package com.lanrera.zxbook.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.task.ReadTaskFragment;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.book.bookstore.filter.ExpandFilterFragment;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.user.account.LoginFragment;
import com.lanrera.zxbook.user.account.phone.PhoneGrantFragment;
import com.lanrera.zxbook.user.feedback.MyFeedbackFragment;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;
import com.lanrera.zxbook.user.purchase.PurchasedBookDetailFragment;
import com.lanrera.zxbook.user.purchase.PurchasedBookFragment;
import com.lanrera.zxbook.user.setting.AutoBuyFragment;
import com.lanrera.zxbook.user.setting.NotificationFragment;
import com.lanrera.zxbook.user.setting.SettingFragment;
import com.lanrera.zxbook.user.setting.StartPageFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

/**
 * Generic host under a title bar: the "type" extra picks the fragment, the "title" extra names the
 * page ("title_left": title aligned left), and all extras go to the fragment as its arguments.
 */
public class TitleActivity extends SwipeBackActivity {
    /**
     * Log tag used when an intent names no known page.
     */
    protected static final String TAG = "TitleActivity";

    /**
     * Assigned in initViews and null before it, so handleIntent and getTitleView depend on
     * initViews having run.
     */
    private CommonTitleView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_title;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleView = findViewById(R.id.title_view);
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must come after titleView is assigned, because handleIntent writes the title into it.
        // Only the launching intent is handled here.
        handleIntent(getIntent());
    }

    @Override
    public void initData() {

    }

    public CommonTitleView getTitleView() {
        return titleView;
    }

    /**
     * Shows the page the intent asks for in place of the current one; an unknown type leaves the
     * page as it is.
     */
    protected void handleIntent(Intent intent) {
        // With no intent or no extras there is no type to look up, so both the title and the page
        // stay as they are.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        // Copies the extras, so the fragment's arguments are a Bundle separate from the intent's;
        // every extra, including title and type, reaches the fragment.
        Bundle args = new Bundle(intent.getExtras());
        // A missing title sets an empty title rather than keeping the previous one.
        titleView.setTitle(args.getString("title", ""));
        if (args.getBoolean("title_left", false)) {
            titleView.setCenterTitle();
        }
        // A null type also makes createFragment return null and takes the same warn-and-return
        // path as an unknown one. The title has already been changed by then.
        Fragment fragment = createFragment(args.getString("type"), args);
        if (fragment == null) {
            Logger.w(TAG, "no page for type " + args.getString("type"));
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        // commitAllowingStateLoss performs the swap even after the activity's state was saved,
        // where commit would throw. The cost is that such a swap may be missing when the activity
        // is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pure mapping from type string to fragment, static and package-visible, so it needs no
     * activity instance. Several strings share one class (login and switch_account; the three
     * phone keys). Because args still holds the type, that fragment can read which one it was
     * opened as. Each call builds a new instance.
     */
    static ArchFragment createFragment(String type, Bundle args) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case "booklist":
                return ArchFragment.newInstance(args, BookListFragment.class);
            // Matching is exact and case-sensitive, so callers must send each key with this very
            // spelling.
            case "contidition_query":
                return ArchFragment.newInstance(args, ExpandFilterFragment.class);
            case "read_task":
                return ArchFragment.newInstance(args, ReadTaskFragment.class);
            case "login":
            case "switch_account":
                return ArchFragment.newInstance(args, LoginFragment.class);
            case "phone_login":
            case "phone_bind":
            case "phone_switch_account":
                return ArchFragment.newInstance(args, PhoneGrantFragment.class);
            case "my_feedback":
                return ArchFragment.newInstance(args, MyFeedbackFragment.class);
            case "feedback_chat":
                return ArchFragment.newInstance(args, FeedbackChatFragment.class);
            case "auto_buy":
                return ArchFragment.newInstance(args, AutoBuyFragment.class);
            case "setting":
                return ArchFragment.newInstance(args, SettingFragment.class);
            case "default_start_page":
                return ArchFragment.newInstance(args, StartPageFragment.class);
            case "notification":
                return ArchFragment.newInstance(args, NotificationFragment.class);
            case "purchased_book":
                return ArchFragment.newInstance(args, PurchasedBookFragment.class);
            case "purchased_book_detail":
                return ArchFragment.newInstance(args, PurchasedBookDetailFragment.class);
            // An unknown string gives null; handleIntent then logs the type and keeps the current
            // page.
            default:
                return null;
        }
    }
}
