/*
 * Shows the signed-in user's feedback threads in a paged RecyclerView list. openMyFeedback
 * requires a login and then opens TitleActivity with a "my_feedback" type extra. initView wires a
 * load-more adapter whose footer callbacks call loadPage. loadPage advances the shared offset
 * field before each request and rolls it back on failure. The fragment registers itself with
 * FeedbackManager for list-refresh, state and read-state callbacks in initView and removes them in
 * onDestroyView; refreshList empties the list and restarts from offset 0, and tapping a row opens
 * the chat for that feedback id.
 */
package com.lanrera.zxbook.user.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchLoadMoreAdapter;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemEventListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.DefaultLoadingFooter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MyFeedbackFragment extends RecyclerViewFragment implements OnReadyListener, OnMessageDeletedListener, OnStatusChangedListener {
    private ArchLoadMoreAdapter loadMoreAdapter;
    /**
     * Start of the next page to request; loadPage moves it forward by pageSize before the request,
     * so while a page is in flight it already points past that page.
     */
    private int offset = 0;
    /**
     * Page length used for every request and for the short-page and rollback checks in loadPage.
     */
    private int pageSize = 25;

    /**
     * Resolves a user id through the login flow and opens the list only when that id is a real
     * one; errors from the login stream go to LoggingObserver.
     */
    public static void openMyFeedback(final Context context, final String title) {
        UserManager.getInstance().loginForUserId(context).doOnNext(new Consumer<Long>() {
            @Override
            public void accept(Long userId) throws Exception {
                startIfLoggedIn(context, title, userId);
            }
        }).subscribe(new LoggingObserver());
    }

    private static void startIfLoggedIn(Context context, String title, Long userId)
            throws Exception {
        // -1 means the login did not succeed
        if (userId != -1L) {
            startTitleActivity(context, title);
        }
    }

    /**
     * TitleActivity receives the title text and the "my_feedback" type as extras.
     */
    private static void startTitleActivity(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "my_feedback");
        context.startActivity(intent);
    }

    @Override
    public void initView(View v) {
        super.initView(v);

        StatsUtils.trackPageExposedSimple("my_feedback");

        initCommitButton();
        // The adapter from RecyclerViewFragment is wrapped so a loading footer follows the
        // feedback rows; the wrapper, not the inner adapter, is what the RecyclerView gets.
        loadMoreAdapter = new ArchLoadMoreAdapter(getAdapter());
        // Maps FeedbackListItem to its layout and view holder so the adapter can inflate the rows
        // built in loadPage.
        ItemRegistry.getInstance().register(FeedbackListItem.class, R.layout.zx_item_my_feedback, FeedbackListViewHolder.class);
        getRecyclerView().setAdapter(loadMoreAdapter);
        DefaultLoadingFooter loadingFooter = new DefaultLoadingFooter(mActivity);
        loadingFooter.setEmptyText("暂无反馈记录");
        loadMoreAdapter.setLoadMoreView(loadingFooter);
        // Footer callbacks: a refresh retries at the current offset, and action code 2 shows the
        // loading state before fetching the next page.
        loadMoreAdapter.setLoadMoreListener(new ItemEventListener() {
            @Override
            public void onItemRefresh() {
                loadPage(offset, pageSize);
            }

            @Override
            public void onItemAction(int i) {
                if (i == 2) {
                    loadMoreAdapter.showLoadMore();
                    loadPage(offset, pageSize);
                }
            }
        });

        // These three registrations are paired with the removals in onDestroyView, so
        // FeedbackManager stops calling into this fragment once its view is gone.
        FeedbackManager.getInstance().addOnFeedbackListRefreshListener(this);
        FeedbackManager.getInstance().addOnFeedbackStateUpdateListener(this);
        FeedbackManager.getInstance().addOnFeedbackReadStateChangeListener(this);
    }

    /**
     * Adds a commit text button to the host's title bar, only when the fragment has arguments and
     * sits in a TitleActivity; otherwise no button is shown.
     */
    private void initCommitButton() {
        Bundle bundle = getArguments();
        FragmentActivity activity = getActivity();
        if (bundle == null || !(activity instanceof TitleActivity)) {
            return;
        }

        TitleActivity tActivity = (TitleActivity) activity;
        CommonTitleView titleView = tActivity.getTitleView();
        TextView textView = new TextView(tActivity);
        textView.setText(ResourceUtil.getString2(R.string.zx_feedback_commit));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(ResourceUtil.getColor2(R.color.zx_theme_color));
        textView.setOnClickListener(v -> onCommitClicked(tActivity, v));
        titleView.setRightView(textView);
    }

    /**
     * UserFeedbackActivity.start runs its own login check before opening the form.
     */
    private static void onCommitClicked(TitleActivity activity, View v) {
        UserFeedbackActivity.start(activity);
    }

    /**
     * Fetches one page and appends it; the parameters are the requested range, while the field of
     * the same name is the cursor for the next call. Example with pageSize 25: refreshList calls
     * loadPage(0, 25), the field becomes 25 at once, and a failure brings it back to 0 so the same
     * page is asked for again.
     */
    void loadPage(final int offset, final int count) {
        this.offset += pageSize;
        // The subscription is added to the fragment's disposables, and results are handled on the
        // main thread, where the adapter may be changed.
        addDisposable(FeedbackManager.getInstance().getFeedbackList(offset, count).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FeedbackListBean>>() {
                    @Override
                    public void accept(List<FeedbackListBean> feedbackListBeans) throws Exception {
                        onPageLoaded(feedbackListBeans);

                    }

                    public void onPageLoaded(List<FeedbackListBean> beans) throws Exception {
                        List<BaseItem> items = new ArrayList<>();
                        for (FeedbackListBean bean : beans) {
                            FeedbackListItem item = new FeedbackListItem(bean.content, bean.contact, bean.createTime, bean.userFeedbackId, bean.read);
                            // The closed flag is set separately because the item constructor takes
                            // only content, contact, time, id and read state.
                            item.closed = bean.closed;
                            items.add(item);
                        }

                        // New rows are appended to the existing ones, so a fresh list needs the
                        // adapter cleared first, as refreshList does.
                        loadMoreAdapter.getAdapter().addItems(items);
                        loadMoreAdapter.notifyDataSetChanged();

                        if (items.size() < pageSize) {
                            loadMoreAdapter.showLoading();
                        }

                        // Here offset is the parameter, not the field, so the empty-state footer
                        // appears only when the very first page comes back empty.
                        if (items.isEmpty() && offset == 0) {
                            loadMoreAdapter.showNoMore();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onPageError(throwable);
                    }

                    public void onPageError(Throwable e) throws Exception {
                        Logger.e(TAG, "loadPage exception : " + e);
                        // 处理失败时下次重新加载该页数据
                        if (MyFeedbackFragment.this.offset >= pageSize) {
                            MyFeedbackFragment.this.offset -= pageSize;
                        }
                        loadMoreAdapter.showError();
                    }
                }));
    }

    @Override
    public void onClick(ArchClickListener.Action type, Object o, int position) {
        // Only TO_FEEDBACK_CHAT taps on a FeedbackListItem open a chat, passing the thread id and
        // whether it is closed; other actions are ignored.
        if (type == ArchClickListener.Action.TO_FEEDBACK_CHAT) {
            if (o instanceof FeedbackListItem) {
                FeedbackListItem item = (FeedbackListItem) o;
                FeedbackChatFragment.launch(getContext(), item.feedbackId, item.closed);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FeedbackManager.getInstance().removeOnFeedbackListRefreshListener(this);
        FeedbackManager.getInstance().removeOnFeedbackStateUpdateListener(this);
        FeedbackManager.getInstance().removeOnFeedbackReadStateChangeListener(this);
    }

    @Override
    public void onReady() {
        refreshList();
    }

    /**
     * Clears the rows, resets the cursor and reloads from the first page; the null check covers a
     * call made before initView has built the adapter.
     */
    private void refreshList() {
        Logger.d(TAG, "MyFeedbackFragment---refreshList() called");
        if (loadMoreAdapter != null) {
            loadMoreAdapter.getAdapter().clearItems();
            loadMoreAdapter.notifyDataSetChanged();
        }
        offset = 0;
        loadPage(offset, pageSize);
    }

    /**
     * Any open or closed change on a thread reloads the whole list rather than patching one row.
     */
    @Override
    public void onStatusChanged(long feedbackId, boolean closed) {
        refreshList();
    }

    /**
     * Keeps the rows in place: it finds rows with the given id, re-reads their read state from
     * FeedbackManager and redraws only when it differs from the stored flag.
     */
    @Override
    public void onMessageDeleted(long feedbackId) {
        if (loadMoreAdapter != null) {
            ArchAdapter ad = loadMoreAdapter.getAdapter();
            int size = ad.getItemCount();
            for (int i = 0; i < size; i++) {
                BaseItem baseItem = ad.getItem(i);
                if (baseItem instanceof FeedbackListItem) {
                    FeedbackListItem item = (FeedbackListItem) baseItem;
                    if (item.feedbackId == feedbackId) {
                        boolean read = FeedbackManager.getInstance().isRead(item.feedbackId);
                        if (read != item.read) {
                            item.read = read;
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }

                }
            }
        }
    }
}
