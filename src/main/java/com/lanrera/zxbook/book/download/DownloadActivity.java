/*
 * Hosts the chapter purchase and download screen. It reads book, chapter, title and source from
 * the launching intent and asks the presenter to load. It then serves as the presenter's view,
 * swapping the batch fragment and the custom-selection fragment in one container. Price and
 * purchase updates go to whichever fragment was shown last. The static starters log the user in
 * first and open the screen for a result only when the returned user id is not -1 and the device
 * is online. Loading-state calls are delegated to the StateLayout.
 */
package com.lanrera.zxbook.book.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.widget.LoadingTransformer;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends SwipeBackActivity implements DownloadContract.DownloadView, LoadingTransformer.LoadingView {

    /**
     * Used as the request code by both result-returning launch paths, so callers can match the
     * result.
     */
    static final int REQUEST_CODE = 3302;

    @BindView(R.id.custom_title_view)
    CommonTitleView customTitleView;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;

    protected BookDetailChargeBean chargeBean;
    String title;
    protected long bookId;
    long chapterId;
    /**
     * Used as the chapter id when the batch fragment refreshes its purchase button after a
     * purchase.
     */
    protected long defaultChapterId = -1;
    /**
     * Stays -1 until the batch fragment stores the remaining credits from a purchase result.
     */
    protected int balance = -1;
    /**
     * Launch source from the intent; values 2, 3 and 4 make the presenter load in chapter-purchase
     * mode.
     */
    protected int source = 0;

    /**
     * Built by the field initializer, so it exists before initViews and initData run; every
     * fragment is given this same instance.
     */
    DownloadPresenter presenter = new DownloadPresenter(this);
    /**
     * The batch fragment skips its price refresh while this list is empty.
     */
    protected List<ChapterItem> chapters = new ArrayList<>();
    protected int chapterIndex = -1;

    private DownloadBatchFragment batchFragment;
    private DownloadCustomFragment customFragment;
    /**
     * Whichever fragment was shown last; it receives progress updates and purchase results.
     */
    private AbsDownloadFragment currentFragment;

    TextView rightView;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_download;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        customTitleView.setBackListener(this::onBackClicked);
        // Restored fragments come back without their injected presenter and callback, so each
        // download fragment is re-wired here and every restored fragment is hidden. batchFragment
        // and customFragment stay null, so the next switch creates fresh instances.
        if (savedInstanceState != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            for (Fragment fragment : manager.getFragments()) {
                if (fragment instanceof AbsDownloadFragment) {
                    AbsDownloadFragment absFragment = (AbsDownloadFragment) fragment;
                    absFragment.setPresenter(presenter);
                    absFragment.setCallback(this);
                }
                ft.hide(fragment);
            }
            // commitAllowingStateLoss lets the transaction run even after state was saved, at the
            // cost of the change being lost on a later restore.
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        bookId = intent.getLongExtra("bookId", 0);
        // Defaults to -1 when the extra is absent, the same value startForActivity passes.
        chapterId = intent.getLongExtra("chapterId", -1L);
        title = intent.getStringExtra("title");
        source = intent.getIntExtra("source", 0);

        // Loading starts here, and the presenter later calls back into the DownloadView methods
        // below.
        presenter.download(bookId, chapterId, isChapterPurchaseSource());

        // 页面曝光上报
        Map<String, String> map = new HashMap<>();
        map.put("source", String.valueOf(source));
        StatsUtils.dispatchEvent("page_exposed", "page_buy_chapters", map);
    }

    /**
     * Returns early if binding has not set the title view. The right text view is created once and
     * reused on later calls.
     */
    private void showRightView() {
        if (customTitleView == null) {
            return;
        }

        customTitleView.setTitle(title);
        if (rightView == null) {
            rightView = new TextView(this);
            rightView.setId(android.R.id.selectAll);
            rightView.setGravity(Gravity.END);
            rightView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            rightView.setTextColor(getResources().getColor(R.color.zx_theme_color));
            customTitleView.setRightView(rightView);
        }
        rightView.setVisibility(View.VISIBLE);
    }

    private void hideRightView() {
        if (rightView != null) {
            rightView.setVisibility(View.GONE);
        }
    }

    private void updateTitleOnUiThread(String title) {
        // The title may be delivered off the main thread, so the update is posted to the UI
        // thread.
        runOnUiThread(() -> setTitleIfEmpty(title));
    }

    private void setTitleIfEmpty(String title) {
        // Only the first non-empty title is kept; if the intent already carried a title, later
        // messages or charge names do not replace it.
        if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(title)) {
            this.title = title;
            if (customTitleView != null) {
                customTitleView.setTitle(title);
            }
        }
    }

    @Override
    public void setAllSelected(boolean selected) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The batch fragment is created and wired on first use. Index 1 is set before the fragment
        // builds its list, so its initData applies no default selection.
        DownloadBatchFragment fragment = batchFragment;
        if (fragment == null) {
            fragment = new DownloadBatchFragment();
            fragment.setPresenter(presenter);
            fragment.setCallback(this);
        }
        if (selected) {
            fragment.setDiscountIndex(1);
        }
        batchFragment = fragment;
        // replace removes whatever fragment is in the container, so only one of the two is
        // attached at a time; the tag is the class's simple name.
        ft.replace(R.id.content, batchFragment, batchFragment.getClass().getSimpleName());
        ft.show(batchFragment).commitAllowingStateLoss();
        currentFragment = batchFragment;
        // The title-bar right view is shown only with the custom-selection fragment.
        hideRightView();
    }


    @Override
    public void showEmptyState() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The custom-selection fragment is created and wired on first use and reused afterwards.
        if (customFragment == null) {
            customFragment = new DownloadCustomFragment();
            customFragment.setPresenter(presenter);
            customFragment.setCallback(this);
        }
        ft.replace(R.id.content, customFragment, customFragment.getClass().getSimpleName());
        ft.show(customFragment).commitAllowingStateLoss();

        currentFragment = customFragment;
        showRightView();
    }

    @Override
    public void showMessage(String message, boolean freeChapterOnly) {
        // The message is used as a fallback title, and then the batch screen is shown without a
        // preset index.
        updateTitleOnUiThread(message);
        setAllSelected(false);
    }

    @Override
    public void updateBuyInfo(int selectSize, int price, CharSequence dialogHint, String discountStr,
                              int balance, int pendingBuyCount, int leftLeft, long chapterId, long chapterRemain) {
        // Updates that arrive before any fragment is shown are dropped.
        if (currentFragment != null) {
            currentFragment.updateDownloadProgress(selectSize, price, dialogHint, discountStr,
                    balance, pendingBuyCount, leftLeft, chapterId, chapterRemain);
        }
    }

    @Override
    public void onPurchaseResult(PurchaseResult result) {
        // Forwarded to the fragment shown last.
        currentFragment.handlePurchaseResult(result);
    }

    @Override
    public void setSelectionEnabled(boolean allSelected) {
        // Targets the batch fragment, which setAllSelected must already have created.
        batchFragment.setBuyEnabled(allSelected);
    }

    @Override
    public void showChargeInfo(BookDetailChargeBean chargeBean) {
        this.chargeBean = chargeBean;
        // The charge info is kept, and its name fills the title only if none is set yet.
        updateTitleOnUiThread(chargeBean.name);
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than this activity.
        return getApplicationContext();
    }

    /**
     * These loading-state methods delegate straight to the StateLayout bound from the layout.
     */
    @Override
    public void show2() {
        mStateLayout.show2();
    }

    @Override
    public void hide() {
        mStateLayout.hideLoading();
    }

    @Override
    public void hideOnError() {
        mStateLayout.hideOnError();
    }

    @Override
    public LoadingTransformer.LoadingView getStateView() {
        return this;
    }


    public static void startForActivity(Activity activity, long bookId, int source) {
        // Uses -1 as the chapter id, the same value initData falls back to.
        startActivityIfLoggedIn(activity, bookId, -1L, source);
    }

    public static void startActivityIfLoggedIn(Activity context, long bookId, long chapterId, int source) {
        // The login stream emits a user id, and the screen opens only for ids other than -1; the
        // chain is subscribed with a LoggingObserver.
        UserManager.getInstance().loginForUserId(context).doOnNext(userId -> startActivityAfterLogin(context, bookId, chapterId, source, userId)).subscribe(new LoggingObserver());
    }

    private static void startActivityAfterLogin(Activity context, long bookId, long chapterId, int source, Long userId) throws Exception {
        if (userId != -1L) {
            launchActivityForResult(context, bookId, chapterId, source);
        }
    }

    public static void startForFragment(Fragment fragment, long bookId, long chapterId, int source) {
        // Same flow as startActivityIfLoggedIn, but the result is delivered to the fragment.
        UserManager.getInstance().loginForUserId(fragment.getActivity()).doOnNext(userId -> startFragmentAfterLogin(fragment, bookId, chapterId, source, userId)).subscribe(new LoggingObserver());
    }

    private static void startFragmentAfterLogin(Fragment fragment, long bookId, long chapterId, int source, Long userId) throws Exception {
        if (userId != -1L) {
            launchFragmentForResult(fragment, bookId, chapterId, source);
        }
    }

    @Deprecated
    public static void startActivityDirect(Context context, long bookId, long chapterId, int source) {
        // Starts without a request code, so no result returns to the caller; when offline, a toast
        // is shown instead.
        if (!NetworkUtils.isOnline(context)) {

            ToastUtil.showShort(R.string.zx_net_exception_toast);
        } else {

            Intent intent = createIntent(context, bookId, chapterId, source);
            context.startActivity(intent);
        }
    }

    private static void launchActivityForResult(Activity context, long bookId, long chapterId, int source) {
        if (!NetworkUtils.isOnline(context)) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
        } else {
            Intent intent = createIntent(context, bookId, chapterId, source);
            context.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @NonNull
    private static Intent createIntent(Context context, long bookId, long chapterId, int source) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("source", source);
        return intent;
    }

    private static void launchFragmentForResult(Fragment fragment, long bookId, long chapterId, int source) {
        // If the fragment has no context, the network check is skipped and the launch goes ahead.
        if (null != fragment.getContext() && !NetworkUtils.isOnline(fragment.getContext())) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
        } else {
            Intent intent = createIntent(fragment.getActivity(), bookId, chapterId, source);
            fragment.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Sources 2, 3 and 4 count as chapter purchase; any other value does not.
     */
    protected boolean isChapterPurchaseSource() {
        return (source == 2 || source == 4
                || source == 3);
    }

}
