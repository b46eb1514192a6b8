/*
 * Drives the bookshelf tab. It reads the current user's shelf records on a background thread and
 * groups them into folder cells and book cells in a three-column grid. BookShelfManager callbacks
 * then keep the grid current, either by a full rebuild or by a DiffUtil update. A collapsing
 * header is built from CoordinatorLayout behaviors: a top banner ad with the sign layout, an image
 * banner from the recommend API, or a plain search bar, and applyHeaderProgress crossfades the top
 * bar as it scrolls. A long press on a book either starts a drag, and dropping it on another cell
 * merges both into a folder, or enters multi-choice mode, where an overlay offers delete, grouping
 * and ungrouping. Selection lives on each item's selected, selectMode and canSelect flags, and the
 * lock helpers keep a selection to books only or to folders only.
 */
package com.lanrera.zxbook.book.shelf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.R2;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.shelf.innerbook.InnerBookHelper;
import com.lanrera.zxbook.book.shelf.recommend.BookShelfRecommendBean;
import com.lanrera.zxbook.book.shelf.recommend.RecommendLayout;
import com.lanrera.zxbook.book.shelf.recommend.SignCallback;
import com.lanrera.zxbook.book.shelf.recommend.SignLayout;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.local.LocalImportActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.RedPointStore;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserInfoActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.feedback.FeedbackManager;
import com.lanrera.zxbook.user.feedback.FeedbackMessage;
import com.lanrera.zxbook.user.feedback.MessageCallback;
import com.lanrera.zxbook.user.feedback.OnMessageDeletedListener;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.BookShelfRecordHandler;
import com.lanrera.zxbook.user.shelf.sync.SyncListActivity;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.FeatureFlags;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.utils.StatusBarHelper;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.widget.CommonDialog;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 书架页面
 */
public class BookShelfFragment extends ArchFragment implements RecyclerViewDragHelper.OnItemMoveListener, SignCallback, UserChangeListener,
        OnMessageDeletedListener, MessageCallback, BookShelfRecordHandler {

    /**
     * Pixel size of the zx_distance_24 dimension, read once when the class loads.
     * updateHeaderLayout compares the status bar height against it to choose between the taller
     * and the shorter image banner size.
     */
    public static final int wideScreenWidth = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_24);
    @BindView(R2.id.iv_ad)
    ImageView mIvAd;
    @BindView(R2.id.topbar_ll_top_bar)
    View mLlTopBar;
    @BindView(R2.id.refresh_layout)
    RefreshLayout mRefreshLayout;
    @BindView(R2.id.list_view)
    RecyclerView mListview;
    @BindView(R2.id.stateview)
    StateLayout mStateLayout;
    @BindView(R2.id.bookshelf_ll_empty)
    LinearLayout mLlEmpty;
    @BindView(R2.id.iv_more_white)
    ImageView mTopbarIvMoreWhite;
    @BindView(R2.id.iv_more)
    ImageView mTopbarIvMore;
    @BindView(R2.id.iv_search_white)
    ImageView mTopbarIvSearchWhite;
    @BindView(R2.id.iv_search)
    ImageView mTopbarIvSearch;
    @BindView(R2.id.mask_topbar)
    View mTopbarViewMask;
    @BindView(R2.id.topbar_background)
    View mTopbarBackground;
    @BindView(R2.id.status_bar_mask)
    View mStatusBarMask;
    @BindView(R2.id.search_input)
    TextView mTopbarSearchInput;
    @BindView(R2.id.coordinator)
    CoordinatorLayout mCoordinatorLayoutRoot;
    @BindView(R2.id.red_point)
    View mTopBarRedPoint;
    @BindView(R2.id.iv_user)
    ImageView mTopbarIvUser;
    @BindView(R2.id.view_stub_sign_layout)
    ViewStub mViewStubSignLayout;
    @BindView(R2.id.recommend_layout)
    RecommendLayout mRecommendLayout;
    @BindView(R2.id.fl_recommend)
    ViewGroup mFlRecommend;
    @BindView(R2.id.fl_user)
    ViewGroup mFlUser;
    /**
     * Inflated lazily from mViewStubSignLayout by applyHeaderProgress, so it stays null until a
     * top banner ad is configured and online use is allowed. The lifecycle methods null-check it
     * before pausing or resuming it.
     */
    SignLayout signLayout;
    /**
     * Holds both ListItem and FolderListItem cells. Every helper below casts the items to
     * BaseListItem and reads their selected, selectMode and canSelect flags.
     */
    private ArchAdapter adapter;
    /**
     * Set from UserManager by the background loaders and by onUserChanged. currentUserId falls
     * back to -1 while it is null.
     */
    private User user;
    /**
     * True between enterMultiChoice and exitMultiChoice. The long-press and batch-manage paths
     * check it so the overlay is not built twice.
     */
    private boolean multiChoiceMode;
    /**
     * Overlay inflated by enterMultiChoice and added to the coordinator root. exitMultiChoice
     * removes it and sets it back to null, and updateChoiceCount and updateGroupViews test for
     * that null.
     */
    private View multiChoiceView;
    private RecommendBehavior recommendBehavior;
    private RefreshBehavior refreshBehavior;
    private ImageBehavior imageBehavior;
    /**
     * Resting translation of the refresh layout in pixels. updateHeaderLayout sets it, and onSign
     * adjusts it when the sign layout changes height.
     */
    private float headerHeight;
    private BookShelfRecommendBean recommendBean;
    /**
     * Only one dialog is tracked at a time: each menu or prompt dismisses or overwrites the
     * previous one here, and onResume and onDestroyView dismiss whatever is left.
     */
    private Dialog dialog;
    /**
     * Last header progress from 0 to 1. onHiddenChanged reuses it to restore the status bar mode,
     * which is light while the progress is below 1.
     */
    private float headerOffset;
    /**
     * Created in initList over the grid. It reports drops back to onItemMove, and the long-click
     * handler starts drags on it.
     */
    private RecyclerViewDragHelper touchHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_bookshelf_charge;
    }

    @Override
    public void initView(View view) {
        // The registry maps each item class to its layout and view holder, so both registrations
        // must happen before the adapter created in initList binds any item.
        ItemRegistry.getInstance().register(ListItem.class, R.layout.zx_item_book_shelf, ListViewHolder.class);
        ItemRegistry.getInstance().register(FolderListItem.class, R.layout.zx_item_book_group_shelf, FolderListViewHolder.class);

        // The ad image's CoordinatorLayout behavior reports scroll progress. Feeding it into
        // applyHeaderProgress is what crossfades the top bar as the header moves.
        imageBehavior = (ImageBehavior) ((CoordinatorLayout.LayoutParams) mIvAd.getLayoutParams()).getBehavior();
        imageBehavior.setProgressListener(this::applyHeaderProgress);

        ((CoordinatorLayout.LayoutParams) mLlTopBar.getLayoutParams()).topMargin = DisplayUtil.getStatusBarHeight(mActivity);
        ((CoordinatorLayout.LayoutParams) mStatusBarMask.getLayoutParams()).height = DisplayUtil.getStatusBarHeight(mActivity);

        // Pull-to-refresh asks BookShelfManager to redo the user change for the current user. The
        // spinner is stopped later, in updateShelfList or clear, not here.
        mRefreshLayout.setOnRefreshListener(this::syncBookShelf);
        mRecommendLayout.setRecommendListener(this);
        // Lays out the header with no recommend data first, so the behaviors and translations are
        // set before any network result arrives.
        updateHeaderLayout(null);
        bindRecommendData(null);
        mRefreshLayout.setOnChildScrollUpCallback(new RefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(RefreshLayout parent, View child) {
                // A negative direction means upward: the refresh gesture starts only when the grid
                // is already scrolled to its top.
                return mListview.canScrollVertically(-1);
            }
        });

        // Without online access the user avatar area is hidden entirely, and refreshRedPoint also
        // returns early in that case.
        if (!FeatureFlags.isOnlineAllowed()) {
            mFlUser.setVisibility(View.GONE);
        }
    }

    private void syncBookShelf() {
        BookShelfManager.getInstance().handleUserChange(user);
    }

    private boolean hasTopBannerAd() {
        // Only the presence of a configuration for the top banner position is checked; no ad
        // content is looked at.
        return AdRuleConfigManager.getInstance().getAdConfig(PositionCode.ad_bookshelf_top_banner) != null;
    }

    /**
     * Picks one of three header modes and sets both the behaviors' maximum translations and the
     * current translations to match. header is where the recommend container rests, and
     * headerHeight is where the refresh layout rests. For example, with a 72 px status bar and 3
     * px per dp, the plain mode gives header 72 + 144 = 216 and headerHeight 216 + 192 = 408.
     */
    private void updateHeaderLayout(BookShelfRecommendBean recommendBean) {
        CoordinatorLayout.LayoutParams lpNativeAd = (CoordinatorLayout.LayoutParams) mIvAd.getLayoutParams();
        CoordinatorLayout.LayoutParams lpRefreshLayout = (CoordinatorLayout.LayoutParams) mRefreshLayout.getLayoutParams();
        CoordinatorLayout.LayoutParams lpRecommend = (CoordinatorLayout.LayoutParams) mFlRecommend.getLayoutParams();

        refreshBehavior = (RefreshBehavior) lpRefreshLayout.getBehavior();
        recommendBehavior = (RecommendBehavior) lpRecommend.getBehavior();

        int header;
        int statusBarHeight = DisplayUtil.getStatusBarHeight(mActivity);
        // A top banner ad takes priority over any image banner: the refresh layout and the
        // recommend area both rest right under the 48dp top bar.
        if (hasTopBannerAd()) {
            mIvAd.setVisibility(View.GONE);
            header = statusBarHeight + DisplayUtil.dpToPx(mActivity, 48);
            headerHeight = statusBarHeight + DisplayUtil.dpToPx(mActivity, 48);
            applyHeaderProgress(0);
            StatusBarHelper.StatusBarUtils.setLightStatusBar(mActivity, true);
        } else if (findImageBanner(recommendBean) == null) {// 普通状态
            mIvAd.setVisibility(View.GONE);
            header = statusBarHeight + DisplayUtil.dpToPx(mActivity, 48);
            // Plain mode leaves 64dp below the top bar for the recommend area before the list
            // begins.
            headerHeight = header + DisplayUtil.dpToPx(mActivity, 64);
            applyHeaderProgress(0);
            StatusBarHelper.StatusBarUtils.setLightStatusBar(mActivity, true);
        } else {
            // Image banner mode: the ad image is shown and the top bar starts at progress 1, with
            // the light status bar turned off.
            mIvAd.setVisibility(View.VISIBLE);
            // The 160dp banner is used when the status bar is taller than wideScreenWidth, and the
            // 144dp banner otherwise. Both variants add 24dp for the refresh layout's rest and use
            // 96 + 24 or 80 + 24 dp for the recommend container.
            if (DisplayUtil.getStatusBarHeight(mActivity) > wideScreenWidth) {
                lpNativeAd.height = DisplayUtil.dpToPx(mActivity, 160);
                headerHeight = DisplayUtil.dpToPx(mActivity, 160 + 24);
                header = DisplayUtil.dpToPx(mActivity, 96 + 24);
            } else {
                lpNativeAd.height = DisplayUtil.dpToPx(mActivity, 144);
                headerHeight = DisplayUtil.dpToPx(mActivity, 144 + 24);
                header = DisplayUtil.dpToPx(mActivity, 80 + 24);
            }
            applyHeaderProgress(1);
            StatusBarHelper.StatusBarUtils.setLightStatusBar(mActivity, false);
        }

        // Hands the resting offsets to the behaviors as their maximum translations.
        refreshBehavior.setMaxTranslation((int) headerHeight);
        recommendBehavior.setMaxTranslation(header);


        // Starts fully expanded: both views are placed at their maximum translation.
        mRefreshLayout.setTranslationY(headerHeight);
        mFlRecommend.setTranslationY(header);
    }


    /**
     * Loads the image banner into mIvAd and records an exposure event for it. Then it passes the
     * whole data list, or null, to the recommend row together with the current user id.
     */
    private void bindRecommendData(BookShelfRecommendBean bean) {
        BookShelfRecommendBean.DataBean dataBean = findImageBanner(bean);
        if (dataBean != null) {
            ImageUtils.loadImage(mIvAd, dataBean.imgUrl);
            trackRecommendEvent("recommend_img_exposed", "book_shelf", dataBean);
        }

        if (bean == null) {
            mRecommendLayout.setRecommendData(null, currentUserId());
        } else {
            mRecommendLayout.setRecommendData(bean.data, currentUserId());
        }
    }

    /**
     * Returns the first entry whose type is "img", or null when there is no bean, no data or no
     * such entry. The header mode, the banner click and the exposure tracking all rely on this
     * same lookup.
     */
    private BookShelfRecommendBean.DataBean findImageBanner(BookShelfRecommendBean recommendBean) {
        if (recommendBean == null || recommendBean.data == null) {
            return null;
        }
        for (BookShelfRecommendBean.DataBean dataBean : recommendBean.data) {
            if (dataBean.type.equals("img")) {
                return dataBean;
            }
        }
        return null;
    }

    @Override
    public void initData() {
        // initList must run first, because loadShelf pushes its results into the adapter that
        // initList creates.
        initList();
        loadShelf();
        loadSearchHotword();
    }

    /**
     * 加载推荐数据
     */
    private void loadRecommend() {
        // Fetched on the io scheduler and delivered on the main thread, with the subscription tied
        // to the fragment through addDisposable. It is started only from onShelfDataComplete,
        // after the shelf has loaded.
        addDisposable(ApiServiceFactory.getInstance()
                .create(BookApiService.class)
                .getBookShelfRecommend()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecommendLoaded, BookShelfFragment::logRecommendError));

    }

    /**
     * On success the bean is kept for later banner clicks and exposure events. The header is
     * rebuilt before the data is bound, so the header mode matches the new data. A failed result
     * leaves the current header untouched.
     */
    private void onRecommendLoaded(HttpResultBean resultBean) throws Exception {
        if (resultBean.isSuccess()) {
            recommendBean = (BookShelfRecommendBean) resultBean.getValue();
            updateHeaderLayout(recommendBean);
            bindRecommendData(recommendBean);
        }
    }

    /**
     * Errors are only logged; the header stays in the mode set earlier.
     */
    private static void logRecommendError(Throwable throwable) throws Exception {
        Logger.w("load recommend data excption", throwable);
    }

    /**
     * 没有顶部卡片广告时显示推荐的搜索词
     */
    private void loadSearchHotword() {
        // With a top banner ad, applyHeaderProgress hides the search input, so no hint is fetched.
        if (hasTopBannerAd()) {
            return;
        }
        // Requests up to 20 hot words starting at offset 0, and only the first one is used.
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class)
                .getSearchHotword(20, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHotwordLoaded, this::onHotwordError));
    }

    private void onHotwordLoaded(HttpResultBean<List<HotwordBean>> result) throws Exception {
        // An empty or failed result is turned into an exception so that it reaches onHotwordError,
        // and the existing hint stays.
        if (result.isSuccess() && !result.getValue().isEmpty()) {
            mTopbarSearchInput.setHint(result.getValue().get(0).keyword);
        } else {
            throw new Exception(result.getMessage());
        }
    }

    private void onHotwordError(Throwable e) throws Exception {
        Logger.e(TAG, "loadSearchHotWord exception : " + e);
    }

    /**
     * 禁用中间的滚动区域，使其成为纯展示区域
     */
    private void disableScrollingHeader() {
        // Used on entering multi-choice: all three behaviors stop reacting to scroll and
        // pull-to-refresh is disabled. exitMultiChoice turns them back on.
        recommendBehavior.setScrollEnabled(false);
        refreshBehavior.setScrollEnabled(false);
        imageBehavior.setScrollEnabled(false);
        mRefreshLayout.setEnabled(false);
        // Pins the refresh layout directly under the 48dp top bar and moves the recommend
        // container up by its own height, so its bottom edge meets that line. For example, with a
        // 216 px top edge and a 300 px container, the container goes to -84. The ad image is moved
        // up by 216, and the top bar gets its progress-0 look.
        final int headerHeight = DisplayUtil.getStatusBarHeight(mActivity) + DisplayUtil.dpToPx(mActivity, 48);
        mRefreshLayout.setTranslationY(headerHeight);
        int height = mFlRecommend.getHeight();
        mFlRecommend.setTranslationY(headerHeight - height);

        mIvAd.setTranslationY(-headerHeight);
        applyHeaderProgress(0);
    }

    /**
     * 应用header滑动进度
     *
     * @param progress 滑动进度
     */
    private void applyHeaderProgress(float progress) {
        // In top banner mode the sign layout replaces the search input and the top bar is drawn
        // fully opaque. The progress is ignored and headerOffset keeps its last value. A ViewStub
        // can be inflated only once, hence the null check.
        if (hasTopBannerAd() && FeatureFlags.isOnlineAllowed()) {
            if (signLayout == null) {
                signLayout = (SignLayout) mViewStubSignLayout.inflate();
            }
            signLayout.setVisibility(View.VISIBLE);
            mTopbarSearchInput.setVisibility(View.GONE);
            StatusBarHelper.StatusBarUtils.setLightStatusBar(mActivity, true);

            mTopbarBackground.setAlpha(1f);
            mStatusBarMask.setAlpha(1f);
            return;
        }

        // A progress of 0 is the plain look, with an opaque background and dark icons. A progress
        // of 1 is the look used over the image banner, with a mask and white icons.
        headerOffset = progress;
        StatusBarHelper.StatusBarUtils.setLightStatusBar(mActivity, headerOffset < 1);

        // Each pair of views crossfades. At progress 0.25 the search input and the opaque
        // background are at alpha 0.75, while the mask and the white icons are at 0.25. At exactly
        // 1 the search input is set to GONE.
        mTopbarSearchInput.setAlpha(1 - progress);
        mTopbarSearchInput.setVisibility(progress != 1 ? View.VISIBLE : View.GONE);
        mTopbarViewMask.setVisibility(View.VISIBLE);
        mTopbarViewMask.setAlpha(progress);

        mTopbarBackground.setAlpha(1 - progress);
        mStatusBarMask.setAlpha(1 - progress);

        mTopbarIvSearch.setAlpha(1 - progress);
        mTopbarIvSearchWhite.setAlpha(progress);
        mTopbarIvSearchWhite.setVisibility(View.VISIBLE);

        mTopbarIvMore.setAlpha(1 - progress);
        mTopbarIvMoreWhite.setAlpha(progress);
        mTopbarIvMoreWhite.setVisibility(View.VISIBLE);
    }

    /**
     * 书架上的分组数量
     */
    private int countFolders() {
        // Counts folder cells. updateChoiceCount and onSelectAllClick subtract this count from the
        // item count to get the number of loose books.
        int number = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if (item instanceof FolderListItem) {
                number++;
            }
        }
        return number;
    }

    /**
     * 是否已经选择了分组
     */
    private boolean hasSelectedFolder() {
        // True as soon as any folder cell is selected. Throughout multi-choice, this decides
        // whether the selection is in folder mode or in book mode.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if (item instanceof FolderListItem && item.selected) {
                return true;
            }
        }
        return false;
    }


    /**
     * 锁定所有书资源，只可以选择分组
     */
    private void lockBookItems() {
        // Only items already in select mode are locked. canSelect is restored when the selection
        // drops to zero, by deselect-all, or when multi-choice is entered again.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if (item instanceof ListItem && item.selectMode) {
                item.canSelect = false;
            }
        }
    }

    /**
     * 锁定所有分组，只可以选择书资源
     */
    private void lockFolderItems() {
        // Counterpart of lockBookItems: it keeps a book selection from picking up folders.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if (item instanceof FolderListItem && item.selectMode) {
                item.canSelect = false;
            }
        }
    }

    private void initList() {
        // The click listener looks up the clicked item's real index itself; the position the
        // adapter reports is only logged.
        adapter = new ArchAdapter();
        mListview.setAdapter(adapter);
        adapter.setArchClickListener(this::onItemAction);

        // Three-column grid.
        mListview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        UserManager.getInstance().addUserChangeListener(this);
        touchHelper = new RecyclerViewDragHelper(mListview, this);
    }

    private void onItemAction(ArchClickListener.Action action, Object data, int position) {
        // Index of the clicked object in the adapter's current list, or -1 if it is no longer
        // there. This index is used instead of the reported position, and the log line prints both
        // side by side.
        final int realPosition = adapter.getItems().indexOf(data);
        Logger.d(TAG, "onclick data : " + data + " position : " + position + " real position : " + realPosition);
        switch (action) {
            case CHARGE_TO_BOOK_SHELF_GROUP_ITEM:
            case CHARGE_TO_BOOK_SHELF_ITEM:
                // In multi-choice a click only updates the counters and locks. The selected flags
                // are read as they are, then books or folders are locked depending on whether a
                // folder is among the selection.
                if (multiChoiceMode) {
                    int number = 0;
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        BaseListItem item = (BaseListItem) adapter.getItem(i);
                        if (item.selected) {
                            number++;
                        }
                    }
                    if (hasSelectedFolder()) {
                        lockBookItems();
                    } else {
                        lockFolderItems();
                    }

                    // When the count drops to zero everything is unlocked, so the next pick can be
                    // a book or a folder. For example, unselecting the only selected folder makes
                    // books selectable again.
                    if (number == 0) {
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            BaseListItem item = (BaseListItem) adapter.getItem(i);
                            item.selected = false;
                            item.canSelect = true;
                        }
                    }
                    updateChoiceCount(number);
                } else {
                    // 进入分组详情
                    if (data instanceof FolderListItem) {
                        String folderName = ((FolderListItem) data).getFolderName();
                        Logger.d(TAG, "enter folderName :" + folderName);
                        EmptyActivity.startGroupDetail(mActivity, folderName);
                    } else {
                        ListItem bookshelfItem = (ListItem) data;
                        Logger.d(TAG, "click record: {id=" + bookshelfItem.bookId + ", path=" + bookshelfItem.path + "}");
                        // An empty path means the book is opened by its id. Otherwise the path is
                        // either a plain file path or a URI with a scheme.
                        if (TextUtils.isEmpty(bookshelfItem.path)) {
                            ReaderActivity.startByBookId(getActivity(), bookshelfItem.bookId, 2);
                        } else {
                            Uri uri = Uri.parse(bookshelfItem.path);
                            // The removal prompt appears when a plain path has no file behind it,
                            // or when a URI with a scheme, at a valid position, cannot be resolved
                            // to a file path.
                            if (uri.getScheme() != null && (realPosition > -1 && realPosition < adapter.getItemCount()) && FileUtil.getPathFromUri(getContext(), uri) == null || uri.getScheme() == null && !new File(bookshelfItem.path).exists()) {
                                confirmRemoveRecord(realPosition, bookshelfItem);
                            } else {
                                ReaderActivity.startByPath(getActivity(), bookshelfItem.path, 2);
                            }
                        }

                        // The read-click event is logged whether the reader was opened or the
                        // removal prompt was shown.
                        Map<String, String> extraParams = new HashMap<>();
                        extraParams.put("book_id", String.valueOf(bookshelfItem.bookId));
                        extraParams.put("path", String.valueOf(bookshelfItem.path));
                        extraParams.put("book_name", bookshelfItem.name);
                        extraParams.put("position", String.valueOf(realPosition));
                        extraParams.put("type", String.valueOf(bookshelfItem.bookType));
                        StatsUtils.logAndDispatchEvent("book_shelf_start_read_click", "book_shelf", extraParams);
                    }
                }

                break;
            case CHARGE_TO_BOOK_SHELF_ITEM_LONG_CLICK:
                // Runs only while resumed and with a valid index. The cell is hidden through
                // inVisible, and the drag helper takes over from this position. onItemMove later
                // shows the cell again or merges the book into a folder.
                if (isResumed() && (realPosition > -1 && realPosition < adapter.getItemCount())) {
                    // Adds the same extra bottom padding as multi-choice mode while dragging.
                    mListview.setPadding(
                            ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16),
                            0,
                            ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16),
                            ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_96));

                    ((ListItem) adapter.getItems().get(realPosition)).inVisible = true;
                    adapter.notifyItemChanged(realPosition);

                    touchHelper.startDrag(realPosition);
                }
                break;
            case CHARGE_TO_BOOK_SHELF_GROUP_ITEM_LONG_CLICK:
                // A long press on a folder enters multi-choice with that folder selected. Because
                // a folder is then selected, all books are locked and the count starts at 1.
                if (!multiChoiceMode) {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        BaseListItem item = (BaseListItem) adapter.getItem(i);
                        item.selectMode = true;
                        item.canSelect = true;
                        if (realPosition == i) {
                            item.selected = true;
                        }
                    }

                    if (hasSelectedFolder()) {
                        lockBookItems();
                    } else {
                        lockFolderItems();
                    }

                    adapter.notifyDataSetChanged();
                    enterMultiChoice();
                    updateChoiceCount(1);
                    StatsUtils.trackEventOnPage("book_shelf_long_click", "book_shelf");
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // An out-of-range source or target clears any selection and ignores the drop. A target of
        // -1 passes this check and is treated as a drop in place.
        if (fromPosition < 0 || fromPosition >= adapter.getItemCount()
                || toPosition >= adapter.getItemCount()) {
            clearSelection();
            return;
        }

        // Dropping on another cell merges the dragged book with the target. With a book as target,
        // both go into a newly generated folder name. With a folder as target, the name switches
        // to that folder's, so the dragged book and all of the folder's books are written into it.
        if (toPosition != -1 && fromPosition != toPosition) {
            clearSelection();

            List<BaseListItem> list = new ArrayList<>();
            String folderName = generateFolderName();

            // The source is cast to ListItem, matching the long-click path that starts drags only
            // on book cells.
            ListItem fromListItem = (ListItem) adapter.getItem(fromPosition);
            list.add(fromListItem);
            fromListItem.folderName = folderName;

            BaseListItem item = (BaseListItem) adapter.getItem(toPosition);
            if (item instanceof FolderListItem) {
                list.add(item);
                folderName = ((FolderListItem) item).getFolderName();
            } else {
                list.add(item);
            }

            moveRecordsToFolder(folderName, list);
        } else {
            // Releasing in place shows the cell again. Unless multi-choice is already on, it then
            // enters multi-choice with the dragged book selected and the count at 1.
            ListItem listItem = (ListItem) adapter.getItem(fromPosition);
            listItem.inVisible = false;
            adapter.notifyItemChanged(fromPosition);

            if (multiChoiceMode) {
                return;
            }
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BaseListItem item = (BaseListItem) adapter.getItem(i);
                item.selectMode = true;
                item.canSelect = true;
                if (fromPosition == i) {
                    item.selected = true;
                }
            }

            if (hasSelectedFolder()) {
                lockBookItems();
            } else {
                lockFolderItems();
            }

            enterMultiChoice();
            updateChoiceCount(1);
            StatsUtils.trackEventOnPage("book_shelf_long_click", "book_shelf");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 拖动的时候生成一个不重复的文件夹名
     */
    private String generateFolderName() {
        // Tries numbered names from 1 upward and returns the first one that no folder uses. For
        // example, with the names ending in 1 and 2 taken, the loop stops at 3.
        String folderName = "";
        for (int i = 1; i < 1000; i++) {
            folderName = "分类文件夹" + i;
            if (!hasFolderNamed(folderName)) {
                break;
            }
        }
        return folderName;
    }

    /**
     * 判断是否存在相同名字的文件夹
     */
    private boolean hasFolderNamed(String folderName) {
        // Each folder cell's name is read from the folderName of its first book.
        for (BaseItem item : adapter.getItems()) {
            if (item instanceof FolderListItem) {
                if (((FolderListItem) item).mItemList.get(0).folderName.equals(folderName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks before removing a shelf entry whose file cannot be found. Any earlier dialog is
     * dismissed first, because the field holds only one.
     */
    private void confirmRemoveRecord(int position, ListItem listItem) {
        dismissDialog(dialog);
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setCanceledOnTouchOutside(true)
                .setMessage(R.string.zx_remove_error_bookshelfrecord)
                .setPositiveText(R.string.zx_confirm)
                .setNegativeText(R.string.zx_cancel)
                .setButtonListener((d, which) -> onRemoveConfirmed(listItem, position, d, which)).show();
    }

    /**
     * Cancel just closes the dialog. Confirm deletes the record for the current user, removes the
     * item, and notifies the removal at the index captured when the item was clicked.
     */
    private void onRemoveConfirmed(ListItem listItem, int position, DialogInterface d, int which) {
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                d.dismiss();
                break;
            case Dialog.BUTTON_POSITIVE:
                BookShelfRecord record = new BookShelfRecord(
                        listItem.bookId, listItem.name, listItem.path, listItem.imgUrl,
                        listItem.bookType, listItem.bookMark, 0);
                long userId = currentUserId();
                BookShelfManager.getInstance().deleteRecord(record, userId);
                adapter.removeItem(listItem);
                adapter.notifyItemRemoved(position);
                d.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view repeats the page exposure, the status bar mode for the current
        // header progress, the red point and avatar refresh, and the banner exposure event.
        if (!hidden) {
            StatsUtils.trackPageExposedSimple("book_shelf");
            StatusBarHelper.StatusBarUtils.setLightStatusBar(mActivity, headerOffset < 1);
            refreshRedPoint();
            BookShelfRecommendBean.DataBean dataBean = findImageBanner(recommendBean);
            if (dataBean != null) {
                trackRecommendEvent("recommend_img_exposed", "book_shelf", dataBean);
            }
        }
        Logger.d("ZxAdLogger", "bookshelf onHiddenChanged visible to user : " + isVisible());
        // Hiding pauses the recommend row and the sign layout. Either may still be null: the first
        // before the view is bound, the second before the sign layout is inflated.
        if (mRecommendLayout != null) {
            mRecommendLayout.setPaused(hidden);
        }
        if (signLayout != null) {
            if (hidden) {
                signLayout.pause();
            } else {
                signLayout.resume();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Covers hosts that use visibility hints instead of hide and show: the recommend row
        // pauses while the fragment is not visible.
        super.setUserVisibleHint(isVisibleToUser);
        if (mRecommendLayout != null) {
            mRecommendLayout.setPaused(!isVisibleToUser);
        }
        if (isVisibleToUser) {
            StatsUtils.trackPageExposedSimple("book_shelf");
        }
    }

    private void refreshRedPoint() {
        // Skipped before the view is bound and when online features are off.
        if (mTopBarRedPoint == null || !FeatureFlags.isOnlineAllowed()) {
            return;
        }

        // The red point state is read on the io thread and shown on the main thread, and the
        // avatar is reloaded alongside.
        addDisposable(Observable.fromCallable(this::queryRedPointState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRedPoint, this::logRedPointError));

        loadUserAvatar();
    }

    /**
     * The red point shows when the store has any flag for the current user or there is at least
     * one feedback message. For example, no flags and 2 messages still show it.
     */
    private Boolean queryRedPointState() throws Exception {
        int feedBackCount = FeedbackManager.getInstance().getMessageCount();
        boolean redPoint = RedPointStore.hasAnyRedPoint(currentUserId());
        Logger.d(TAG, "updateRedPoint needShowAll " + redPoint + " count : " + feedBackCount);
        return redPoint || feedBackCount > 0;
    }

    private void showRedPoint(Boolean customTabRedPoint) throws Exception {
        mTopBarRedPoint.setVisibility(customTabRedPoint ? View.VISIBLE : View.GONE);
    }

    private void logRedPointError(Throwable throwable) throws Exception {
        Logger.e(TAG, throwable);
    }

    /**
     * 开始分组流程
     */
    private void startGroupFlow() {
        // The record scan runs on io and the branch runs on the main thread. If any record already
        // has a folder name, the user picks a folder (request 200, handled in onActivityResult);
        // otherwise the user is asked for a new folder name.
        StatsUtils.trackEventOnPage("group_book_shelf_click", "book_shelf");
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(this::hasGroupedRecords)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::chooseGroupOrCreate)
                .subscribe(new EmptySubscriber());
    }

    /**
     * The parameter is only the Single's seed value.
     */
    private Boolean hasGroupedRecords(Boolean ignored) throws Exception {
        List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(currentUserId());
        for (BookShelfRecord record : records) {
            if (!TextUtils.isEmpty(record.folderName)) {
                return true;
            }
        }

        return false;
    }

    private void chooseGroupOrCreate(Boolean hasGroupedRecords) throws Exception {
        if (hasGroupedRecords) {
            EmptyActivity.startGroupSelect(mActivity, this, "选择分组", 200);
        } else {
            showCreateFolderDialog();
        }
    }

    private void showCreateFolderDialog() {
        // Replaces the tracked dialog. Its dismiss listener clears the selection however the
        // dialog is closed.
        dialog = new Dialog(mActivity);
        dialog.setContentView(R.layout.zx_common_create_dialog);
        EditText etInput = dialog.findViewById(R.id.et_input);
        View clearView = dialog.findViewById(R.id.iv_clear);
        clearView.setOnClickListener(v -> clearInput(etInput, v));
        dialog.findViewById(R.id.tv_ok).setOnClickListener(v -> confirmCreateFolder(etInput, v));
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the trimmed input is non-empty, so whitespace
                // alone keeps it hidden.
                String input = s.toString().trim();
                if (TextUtils.isEmpty(input)) {
                    clearView.setVisibility(View.GONE);
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.setOnDismissListener(this::onCreateDialogDismissed);
        dialog.show();
    }

    private void clearInput(EditText etInput, View v) {
        // After clearing, the keyboard is requested again for the focused view.
        etInput.setText("");
        showKeyboard();
    }

    private void confirmCreateFolder(EditText etInput, View view) {
        // A trimmed name must be 1 to 64 characters long. On failure a toast is shown and the
        // dialog stays open.
        String input = etInput.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastUtil.showShort("文件夹名不能为空");
            return;
        }

        if (input.length() > 64) {
            ToastUtil.showShort("文件夹名太长");
            return;
        }

        Logger.d(TAG, "createFolder : " + input);
        // Only selected loose books are moved; selected folders are not included.
        List<BaseListItem> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if (item.selected && item instanceof ListItem) {
                items.add(item);
            }
        }
        moveRecordsToFolder(input, items);
        dialog.dismiss();
    }

    private void onCreateDialogDismissed(DialogInterface dialogInterface) {
        clearSelection();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();
        if (imm != null && view != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * @param folderName 要移动到的文件夹名
     * @param listItems  要移动的数据
     */
    private void moveRecordsToFolder(String folderName, List<BaseListItem> listItems) {
        // Builds a record for each book, expanding folder cells into their books, and hands the
        // records to BookShelfManager with the target folder. moveFolderBooksBack passes an empty
        // name. updateTime is decremented per record so each record gets a distinct time: three
        // books get t, t-1 and t-2 in list order.
        Logger.d(TAG, "renameFolder : " + folderName + " listItems : " + listItems);
        List<BookShelfRecord> records = new ArrayList<>();
        long updateTime = System.currentTimeMillis();
        for (BaseListItem item : listItems) {
            if (item instanceof FolderListItem) {
                for (ListItem listItem : ((FolderListItem) item).mItemList) {
                    //时间值依次减一
                    records.add(new BookShelfRecord(listItem.bookId, listItem.name, listItem.path, listItem.imgUrl,
                            listItem.bookType, listItem.bookMark, listItem.updateChapters, updateTime--));
                }
            } else {
                ListItem listItem = (ListItem) item;
                records.add(new BookShelfRecord(listItem.bookId, listItem.name, listItem.path, listItem.imgUrl,
                        listItem.bookType, listItem.bookMark, listItem.updateChapters, updateTime--));
            }
        }
        BookShelfManager.getInstance().moveRecordsToFolder(records, folderName, currentUserId());
    }


    private void showFolderMenu() {
        dismissDialog(dialog);
        // Decides which menu to offer. The extra cache-removing entry appears only when a selected
        // folder holds a book of type 0 with a non-empty path. The break leaves only the inner
        // loop.
        boolean hasInnerBook = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if (item.selected && item instanceof FolderListItem) {
                for (ListItem listItem : ((FolderListItem) item).mItemList) {
                    if (listItem.bookType == 0
                            && !TextUtils.isEmpty(listItem.path)) {
                        hasInnerBook = true;
                        break;
                    }
                }
            }
        }

        String[] itemsOneInner = new String[]{
                ResourceUtil.getString2(R.string.zx_bookshelf_remove),
                ResourceUtil.getString2(R.string.zx_bookshelf_move_back),
                ResourceUtil.getString2(R.string.zx_cancel)
        };
        int[] colorsOneInner = new int[]{
                ResourceUtil.getColor2(R.color.zx_color_red_100),
                ResourceUtil.getColor2(R.color.zx_color_black_33),
                ResourceUtil.getColor2(R.color.zx_color_black_40)
        };

        String[] itemsMulInner = new String[]{
                ResourceUtil.getString2(R.string.zx_bookshelf_remove),
                ResourceUtil.getString2(R.string.zx_bookshelf_remove_delete_cache),
                ResourceUtil.getString2(R.string.zx_bookshelf_move_back),
                ResourceUtil.getString2(R.string.zx_cancel)
        };
        int[] colorsMulInner = new int[]{
                ResourceUtil.getColor2(R.color.zx_color_red_100),
                ResourceUtil.getColor2(R.color.zx_color_red_100),
                ResourceUtil.getColor2(R.color.zx_color_black_33),
                ResourceUtil.getColor2(R.color.zx_color_black_40)
        };

        // The menu indexes shift with the extra entry, and onFolderMenuClicked maps the indexes
        // using the same flag.
        String[] items = itemsOneInner;
        int[] colors = colorsOneInner;
        if (hasInnerBook) {
            items = itemsMulInner;
            colors = colorsMulInner;
        }
        final boolean finalHasInnerBook = hasInnerBook;
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setItems(items)
                .setGravity(Gravity.BOTTOM)
                .setItemColors(colors)
                .setButtonListener((d, which) -> onFolderMenuClicked(finalHasInnerBook, d, which))
                .create()
                .show();
        // Any dismissal of the menu leaves multi-choice.
        dialog.setOnDismissListener(this::onFolderMenuDismissed);
    }

    private void onFolderMenuClicked(boolean hasInnerBook, DialogInterface d, int which) {
        // Without the extra entry the indexes are remove, move back, cancel. With it they are
        // remove, remove with cache, move back, cancel. So indexes 1 and 2 mean different actions
        // in each case.
        switch (which) {
            case 0:
                collectSelectedAndDelete(false);
                break;
            case 1:
                if (hasInnerBook) {
                    collectSelectedAndDelete(true);
                } else {
                    moveFolderBooksBack();
                    dismissDialog(dialog);
                }
                break;
            case 2:
                if (hasInnerBook) {
                    moveFolderBooksBack();
                } else {
                    clearSelection();
                }
                dismissDialog(dialog);
                break;
            case 3:
                clearSelection();
                dismissDialog(dialog);
                break;
            default:
                break;

        }
    }

    private void onFolderMenuDismissed(DialogInterface dialogInterface) {
        clearSelection();
    }

    private void moveFolderBooksBack() {
        // Collects selected folders only, so their books are rewritten with an empty folder name.
        List<BaseListItem> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if (item.selected) {
                if (item instanceof FolderListItem) {
                    items.add(item);
                    Logger.d(TAG, "moveBackBooks folderName : " + item);
                }
            }
        }
        moveRecordsToFolder("", items);
        dismissDialog(dialog);
    }

    private void showBookMenu() {
        dismissDialog(dialog);
        // Same idea as showFolderMenu but over selected loose books: a selected book of type 0
        // with a non-empty path adds the remove-with-cache entry.
        boolean hasInnerBook = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if ((item instanceof ListItem) && item.selected) {

                ListItem listItem = (ListItem) item;

                if (listItem.bookType == 0
                        && !TextUtils.isEmpty(listItem.path)) {
                    hasInnerBook = true;
                    break;
                }
            }
        }

        String[] itemsOneInner = new String[]{
                ResourceUtil.getString2(R.string.zx_bookshelf_remove),
                ResourceUtil.getString2(R.string.zx_cancel)
        };
        int[] colorsOneInner = new int[]{
                ResourceUtil.getColor2(R.color.zx_color_red_100),
                ResourceUtil.getColor2(R.color.zx_color_black_40)
        };

        String[] itemsMulInner = new String[]{
                ResourceUtil.getString2(R.string.zx_bookshelf_remove),
                ResourceUtil.getString2(R.string.zx_bookshelf_remove_delete_cache),
                ResourceUtil.getString2(R.string.zx_cancel)
        };
        int[] colorsMulInner = new int[]{
                ResourceUtil.getColor2(R.color.zx_color_red_100),
                ResourceUtil.getColor2(R.color.zx_color_red_100),
                ResourceUtil.getColor2(R.color.zx_color_black_40)
        };

        String[] items = itemsOneInner;
        int[] colors = colorsOneInner;
        if (hasInnerBook) {
            items = itemsMulInner;
            colors = colorsMulInner;
        }
        final boolean finalHasInnerBook = hasInnerBook;
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setItems(items)
                .setGravity(Gravity.BOTTOM)
                .setItemColors(colors)
                .setButtonListener((d, which) -> onBookMenuClicked(finalHasInnerBook, d, which))
                .create()
                .show();
        dialog.setOnDismissListener(dialog -> onBookMenuDismissed(dialog));
    }

    private void onBookMenuClicked(boolean hasInnerBook, DialogInterface dialog, int which) {
        // The indexes are remove, cancel without the extra entry, and remove, remove with cache,
        // cancel with it. The field dialog is dismissed through BookShelfFragment.this because the
        // parameter hides the field's name.
        switch (which) {
            case 0:
                collectSelectedAndDelete(false);
                break;
            case 1:
                if (hasInnerBook) {
                    collectSelectedAndDelete(true);
                } else {
                    clearSelection();
                    dismissDialog(BookShelfFragment.this.dialog);
                }
                break;
            case 2:
                clearSelection();
                dismissDialog(BookShelfFragment.this.dialog);
                break;

            default:
                break;

        }
    }

    private void onBookMenuDismissed(DialogInterface dialog) {
        clearSelection();
    }

    //批量删除
    private void deleteBooks(boolean removeCache, List<ListItem> removeItems) {
        // Each book becomes a record that keeps its folder name, and a delete event is logged for
        // each book.
        List<BookShelfRecord> records = new ArrayList<>();

        for (ListItem bookshelfItem : removeItems) {
            BookShelfRecord record = new BookShelfRecord(bookshelfItem.bookId, bookshelfItem.name,
                    bookshelfItem.path, bookshelfItem.imgUrl,
                    bookshelfItem.bookType, bookshelfItem.bookMark, 0);
            record.folderName = bookshelfItem.folderName;
            Map<String, String> extaras = new HashMap<>();
            extaras.put("book_id", String.valueOf(bookshelfItem.bookId));
            extaras.put("book_name", bookshelfItem.name);
            StatsUtils.logAndDispatchEvent("del_book_shelf_click", "book_shelf", extaras);
            records.add(record);

            //并且清除缓存
            if (removeCache) {
                // With removeCache, the stored book is also deleted and the preference keyed by
                // name plus id is reset to 0.
                BookManager.getInstance().deleteBook(bookshelfItem.bookId, bookshelfItem.path);
                SharedPrefsUtil.putInt2(bookshelfItem.name + bookshelfItem.bookId, 0);
            }
        }
        // The deletion is applied locally first, and then the same records are passed to
        // SyncManager for the current user.
        BookShelfManager.getInstance().deleteRecords(records, currentUserId());
        SyncManager.getInstance().syncShelfRecords(records, currentUserId());

        dismissDialog(dialog);
        ToastUtil.show("已删除", R.drawable.zx_ic_toast_success);
    }

    //挑出选中项，并批量删除
    private void collectSelectedAndDelete(boolean removeCache) {
        // A selected folder contributes all of its books, so deleting a folder deletes every book
        // in it.
        List<ListItem> removeItems = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseListItem item = (BaseListItem) adapter.getItem(i);
            if (item.selected) {
                if (item instanceof ListItem) {
                    removeItems.add((ListItem) item);
                } else {
                    removeItems.addAll(((FolderListItem) item).mItemList);
                }
            }
        }
        deleteBooks(removeCache, removeItems);
    }

    private void clearSelection() {
        // Does nothing outside multi-choice. Otherwise every item drops its selected and
        // selectMode flags before the overlay is removed. canSelect is left as it is and is reset
        // the next time multi-choice starts.
        if (multiChoiceMode) {
            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                BaseListItem item = (BaseListItem) adapter.getItem(i);
                item.selected = false;
                item.selectMode = false;
            }
            adapter.notifyDataSetChanged();
            exitMultiChoice();
        }
    }


    void loadShelf() {
        // Emits up to two lists and then completes, and each list replaces the grid on the main
        // thread. Only after completion does the fragment register with BookShelfManager and load
        // recommendations.
        addDisposable(Observable.create(this::emitShelfRecords)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onShelfDataLoaded,
                        this::onShelfDataError,
                        this::onShelfDataComplete));
    }

    private void emitShelfRecords(ObservableEmitter<List<BaseItem>> emitter) throws Exception {
        // The first pass shows the locally stored records at once. Then the blocking syncBookShelf
        // call and InnerBookHelper.initInnerBooks run on this io thread. After that the records
        // are read again and emitted a second time if the read returned a list.
        user = UserManager.getInstance().getCurrentUser();
        List<BookShelfRecord> recordList = BookShelfManager.getInstance().getRecords(currentUserId());
        Logger.d(TAG, "loadData first records : " + recordList);
        emitter.onNext(buildShelfItems(recordList));
        mRecommendLayout.setBookRecord(recordList);
        fetchShelfRecords();
        InnerBookHelper.getInstance().initInnerBooks(currentUserId());
        recordList = BookShelfManager.getInstance().getRecords(currentUserId());
        if (recordList != null) {
            Logger.d(TAG, "loadData second records : " + recordList);
            emitter.onNext(buildShelfItems(recordList));
            mRecommendLayout.setBookRecord(recordList);
        }
        emitter.onComplete();
    }

    private void onShelfDataLoaded(List<BaseItem> list) throws Exception {
        updateShelfList(list);
    }

    private void onShelfDataError(Throwable throwable) throws Exception {
        Logger.e(TAG, "load data error : " + throwable);
    }

    private void onShelfDataComplete() throws Exception {
        BookShelfManager.getInstance().addListener(BookShelfFragment.this);
        loadRecommend();
    }

    private void loadUserAvatar() {
        // Reading the user may refresh its grant types, so it runs on io; the avatar is loaded on
        // the main thread.
        addDisposable(Single.just(true)
                .map(BookShelfFragment::fetchCurrentUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showAvatar, this::onUserAvatarError));
    }

    private static User fetchCurrentUser(Boolean aBoolean) throws Exception {
        User user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // A user without grant types is refreshed through UserManager before being returned.
        if (user.grantTypes == null) {
            user = UserManager.getInstance().refreshGrantTypes(user);
        }
        return user;
    }

    private void showAvatar(User user) throws Exception {
        if (user != null) {
            // The fallback image depends on whether the guest account for this user id is loaded.
            int defaultImg = GuestManager.getInstance().isGuestLoaded(currentUserId()) ?
                    R.drawable.zx_icon_avatar_guest_32 : R.drawable.zx_icon_avatar_fail_32;
            ImageUtils.loadImageWithError(mTopbarIvUser, user.icon, defaultImg);
        } else {
            ImageUtils.loadImageWithError(mTopbarIvUser, "", R.drawable.zx_icon_avatar_fail_32);
        }
    }

    private void onUserAvatarError(Throwable e) throws Exception {
        Logger.e(TAG, "loadUser exception : " + e);
    }

    private List<BookShelfRecord> fetchShelfRecords() {
        try {
            // Blocks until the first emission. Failures are logged and become null, which
            // emitShelfRecords ignores because it reads the records again itself.
            return BookShelfManager.getInstance().syncBookShelf(currentUserId()).blockingFirst();
        } catch (Exception e) {
            Logger.e(TAG, "syncBookShelf error : " + e);
            return null;
        }
    }

    private void updateShelfList(List<BaseItem> bookshelfItems) {
        // Any rebuild leaves multi-choice, because the selection flags live on the items being
        // replaced.
        exitMultiChoice();
        int updateCount = 0;
        // During pull-to-refresh, counts books that are new or whose updateChapters changed, by
        // comparing each incoming book against the grid still on screen. For example, two books
        // with new chapters plus one new book give 3. The spinner then stops with the count
        // message, or with the no-update message.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            for (BaseItem item : bookshelfItems) {
                if (item instanceof FolderListItem) {
                    for (ListItem listItem : ((FolderListItem) item).mItemList) {
                        ListItem currentItem = findSameBook(listItem);
                        if (currentItem == null || currentItem.updateChapters != listItem.updateChapters) {
                            updateCount++;
                        }
                    }
                } else {
                    ListItem listItem = (ListItem) item;
                    ListItem currentItem = findSameBook(listItem);
                    if (currentItem == null || currentItem.updateChapters != listItem.updateChapters) {
                        updateCount++;
                    }
                }
            }
            Logger.d(TAG, "bookshelf refresh updateCount " + updateCount);
            if (updateCount > 0) {
                mRefreshLayout.setRefreshingWithMessage(false, String.format(ResourceUtil.getString2(R.string.zx_bookshelf_update_success), updateCount));
            } else {
                mRefreshLayout.setRefreshingWithMessage(false, ResourceUtil.getString2(R.string.zx_bookshelf_update_none));
            }
        }

        // Full replace. An empty list shows the empty view; otherwise the state layout is cleared
        // and the empty view hidden.
        adapter.clearItems();
        adapter.addItems(bookshelfItems);
        adapter.notifyDataSetChanged();
        if (bookshelfItems.isEmpty()) {
            showEmptyView();
        } else {
            showContentState();
        }
    }

    private ListItem findSameBook(ListItem itemToFind) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BaseItem item = adapter.getItem(i);
            if (item instanceof FolderListItem) {
                for (ListItem listItem : ((FolderListItem) item).mItemList) {
                    // A book matches only on the same id and the same path. The path may be
                    // null here.
                    if (listItem.bookId == itemToFind.bookId && TextUtils.equals(listItem.path, itemToFind.path)) {
                        return listItem;
                    }
                }
            } else {
                ListItem listItem = (ListItem) item;
                if (listItem.bookId == itemToFind.bookId && TextUtils.equals(listItem.path, itemToFind.path)) {
                    return listItem;
                }
            }
        }
        return null;
    }

    private ListItem toListItem(BookShelfRecord record) {
        // A record with neither a book name nor auth gives null, and callers skip it.
        if (TextUtils.isEmpty(record.bookName) && TextUtils.isEmpty(record.auth)) {
            return null;
        }

        ListItem item = new ListItem();
        item.bookId = record.bookId;
        item.name = record.bookName;
        item.imgUrl = record.image;
        item.path = record.path;
        item.bookType = record.bookType;
        item.updateChapters = record.updateChapters;
        item.bookMark = record.bookMark;
        item.folderName = record.folderName;
        item.mModuleInfo = new ModuleInfo(0, "bookshelf", 0, "bookshelf", "bookshelf");
        return item;
    }

    private List<BaseItem> buildShelfItems(List<BookShelfRecord> recordList) {
        // Order follows the records: a folder takes the place of its first record, and the
        // contains check skips its later records. For example, records A(f1), B, C(f1), D(f2) give
        // [f1 with A and C, B, f2 with D].
        List<BaseItem> list = new ArrayList<>();
        List<FolderListItem> folderItems = buildFolderItems(recordList);
        for (BookShelfRecord record : recordList) {
            if (!TextUtils.isEmpty(record.folderName)) {
                // 分组
                FolderListItem folderItem = findFolder(folderItems, record.folderName);
                if (folderItem != null) {
                    if (!list.contains(folderItem)) {
                        list.add(folderItem);
                    }
                    continue;
                }
                // Reached only when every record of that folder failed in toListItem, so no folder
                // cell exists and the record is dropped.
                Logger.e(TAG, "getBookshelfItem error");
            } else {
                ListItem listItem = toListItem(record);
                if (listItem != null) {
                    list.add(listItem);
                }
            }

        }

        return list;
    }

    private List<FolderListItem> buildFolderItems(List<BookShelfRecord> recordList) {
        // A folder cell joins the list only after addListItem has been called on it once. If the
        // first record of a folder yields null, the next valid record of that folder creates the
        // cell instead.
        List<FolderListItem> folderItems = new ArrayList<>();
        for (BookShelfRecord record : recordList) {
            if (TextUtils.isEmpty(record.folderName)) {
                continue;
            }

            FolderListItem folderItem = findFolder(folderItems, record.folderName);
            if (folderItem == null) {
                folderItem = new FolderListItem();
                ListItem listItem = toListItem(record);
                if (listItem != null) {
                    folderItem.addListItem(listItem);
                    folderItems.add(folderItem);
                }
            } else {
                ListItem listItem = toListItem(record);
                if (listItem != null) {
                    folderItem.addListItem(listItem);
                }
            }
        }
        return folderItems;
    }

    private FolderListItem findFolder(List<FolderListItem> folderItems, String folderName) {
        // Matching uses the first book's folderName in each folder cell.
        if (folderItems.isEmpty()) {
            return null;
        }

        for (FolderListItem item : folderItems) {
            if (item.mItemList.get(0).folderName.equals(folderName)) {
                return item;
            }
        }
        return null;
    }

    private long currentUserId() {
        // -1 stands for no user and is passed to the managers as it is.
        return user == null ? -1 : user.id;
    }

    @OnClick({R2.id.iv_more, R2.id.iv_more_white, R2.id.search_input, R2.id.iv_search, R2.id.iv_search_white, R2.id.iv_user,
            R2.id.tv_pick_book, R2.id.iv_ad})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_more) {
            showMorePopup(mLlTopBar);
        } else if (id == R.id.iv_more_white) {
            showMorePopup(mLlTopBar);
        } else if (id == R.id.iv_search_white || id == R.id.iv_search) {
            SearchActivity.launch(mActivity);
        } else if (id == R.id.search_input) {
            // The search input opens search only while fully opaque, that is at header progress 0;
            // clicks during the crossfade are ignored.
            if (mTopbarSearchInput.getAlpha() == 1) {
                SearchActivity.launch(mActivity);
            }
        } else if (id == R.id.iv_user) {
            UserInfoActivity.start(mActivity);
        } else if (id == R.id.tv_pick_book) {
            MainActivity.startBookStore(mActivity);
        } else if (id == R.id.iv_ad) {
            // The banner click reuses the last recommend bean. Without a link it only logs.
            BookShelfRecommendBean.DataBean dataBean = findImageBanner(recommendBean);
            if (dataBean != null) {
                String linkUrl = dataBean.linkUrl;
                if (!TextUtils.isEmpty(linkUrl)) {
                    Router.handleUri(mActivity, Uri.parse(linkUrl));
                    trackRecommendEvent("recommend_img_click", "book_shelf", dataBean);
                } else {
                    Logger.e(TAG, "banner onClick linkUrl null");
                }
            }

        }
    }

    private void trackRecommendEvent(String event, String pageCode, BookShelfRecommendBean.DataBean dataBean) {
        Map<String, String> extras = new HashMap<>();
        extras.put("id", String.valueOf(dataBean.id));
        // The event extras come from the cached user info for the current id, whose fields are
        // read directly, so that info must be present.
        UserInfo userInfo = UserManager.getInstance().getCachedUserInfo(currentUserId());
        extras.put("new_user", String.valueOf(userInfo.newUser));
        extras.put("user_label", String.valueOf(userInfo.userLabel));
        StatsUtils.dispatchEvent(event, pageCode, extras);
    }

    private void showMorePopup(View view) {
        // A full-width popup shown below the top bar, tall enough to cover the screen under the
        // status bar and the 48dp title. Tapping the background container dismisses it.
        PopupWindow popupWindow = new PopupWindow();
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View contentView = inflater.inflate(R.layout.zx_layout_bookshelf_item_popup_window, null);
        // SDK builds hide the import and sync entries.
        if (BuildFlags.isSdkBuild) {
            contentView.findViewById(R.id.tv_import).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_sync).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.tv_batch_manage).setOnClickListener(v -> onBatchManageClick(popupWindow, v));
        contentView.findViewById(R.id.tv_import).setOnClickListener(v -> onImportClick(popupWindow, v));
        contentView.findViewById(R.id.fl_container).setOnClickListener(v -> onDismissPopupClick(popupWindow, v));
        contentView.findViewById(R.id.tv_sync).setOnClickListener(v -> onSyncClick(popupWindow, v));
        int screenWidth = DisplayUtil.getScreenWidth(mActivity);
        int statusBarHeight = DisplayUtil.getStatusBarHeight(mActivity);
        int titleHeight = DisplayUtil.dpToPx(mActivity, 48);
        int screenHeight = DisplayUtil.getScreenHeight(mActivity);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(screenWidth);
        int height = screenHeight - statusBarHeight - titleHeight;
        popupWindow.setHeight(height);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(view);
    }

    private void onBatchManageClick(PopupWindow popupWindow, View v) {
        // Batch manage enters multi-choice with nothing selected and nothing locked, so the count
        // starts at 0 and the delete and group buttons start disabled.
        if (!multiChoiceMode) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BaseListItem item = (BaseListItem) adapter.getItem(i);
                item.selectMode = true;
                item.canSelect = true;
            }
            adapter.notifyDataSetChanged();
            enterMultiChoice();
            updateChoiceCount(0);
            StatsUtils.trackEventOnPage("book_shelf_long_click", "book_shelf");
        }
        popupWindow.dismiss();
    }

    private void onImportClick(PopupWindow popupWindow, View v) {
        StatsUtils.trackEventOnPage("book_shelf_add_img_click", "book_shelf");
        Intent intent = new Intent(getActivity(), LocalImportActivity.class);
        startActivity(intent);
        popupWindow.dismiss();
    }

    private static void onDismissPopupClick(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    private void onSyncClick(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
        StatsUtils.dispatchEvent("click_bookshelf_sync_local", "book_shelf", (Map<String, String>) null);
        // The activity is captured now because the login flow may finish later; openSyncList skips
        // a null activity.
        FragmentActivity activity = getActivity();
        UserManager.getInstance().loginOrRun(activity, () -> openSyncList(activity))
                .subscribe(ignored -> { }, error -> Logger.e(TAG, "sync login failed: " + error));
    }

    private static void openSyncList(FragmentActivity activity) {
        if (activity != null) {
            SyncListActivity.start(activity);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the listeners added in onCreateView, initList and onShelfDataComplete, and
        // dismisses the tracked dialog.
        super.onDestroyView();
        BookShelfManager.getInstance().removeListener(BookShelfFragment.this);
        UserManager.getInstance().removeUserChangeListener(BookShelfFragment.this);
        FeedbackManager.getInstance().removeOnNewMessageReceivedListener(this);
        FeedbackManager.getInstance().removeOnFeedbackReadStateChangeListener(this);
        dismissDialog(dialog);
    }

    @Override
    public void syncRecords(boolean resetRecommend, List<BookShelfRecord> list) {
        // The shelf is rebuilt from a fresh read, and the records and reset flag are passed on to
        // the recommend row.
        reloadShelf();
        mRecommendLayout.syncRecords(resetRecommend, list);
    }

    private void showContentState() {
        mStateLayout.clear();
        mLlEmpty.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        mLlEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSign(int height) {
        // Recomputes the refresh layout's resting position when the sign layout reports its
        // height. A height of 0 gives the status bar plus 64dp. Any other height gives the
        // recommend resting offset plus that height plus the container's vertical padding.
        if (isDetached()) {
            return;
        }

        float header;
        if (height == 0) {// 默认状态
            header = StatusBarHelper.StatusBarUtils.getStatusBarHeight(mActivity) + DisplayUtil.dpToPx(mActivity, 64);
        } else {
            header = recommendBehavior.getMaxTranslation() + height + mFlRecommend.getPaddingTop() + mFlRecommend.getPaddingBottom();
        }

        // Keeps the current scroll: if the layout is moved up from its resting point, the same
        // distance is kept from the new one. For example, resting 300, current 200 and new 350
        // give 250. The translation is cut to whole pixels before the comparison.
        if (this.headerHeight != header) {
            float translationY = (int) mRefreshLayout.getTranslationY();
            if (translationY != headerHeight) {
                mRefreshLayout.setTranslationY(header - (headerHeight - translationY));
            } else {
                mRefreshLayout.setTranslationY(header);
            }
            headerHeight = header;
            refreshBehavior.setMaxTranslation((int) headerHeight);
        }
    }

    @Override
    public void addRecords(List<BookShelfRecord> updateRecord) {
        Logger.d(TAG, "onBookUpdate updateRecord : " + updateRecord);
        // Incremental path: the new list is built on io and applied with DiffUtil on the main
        // thread instead of a full rebuild.
        addDisposable(Observable.fromCallable(this::queryShelfRecords)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyShelfDiff, this::onBookUpdateError));
    }

    private List queryShelfRecords() throws Exception {
        user = UserManager.getInstance().getCurrentUser();
        List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(currentUserId());
        return buildShelfItems(records);
    }

    private void applyShelfDiff(List list) throws Exception {
        Logger.d(TAG, "onBookUpdate new item : " + list);
        // The old items are copied before the adapter list is cleared, so the diff still compares
        // against what was on screen.
        ArrayList oldItem = new ArrayList<>(adapter.getItems());
        Logger.d(TAG, "onBookUpdate old item : " + oldItem);
        // The diff is computed on the main thread over whole items.
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffCallback(oldItem, list));
        adapter.getItems().clear();
        adapter.addItems(list);
        diff.dispatchUpdatesTo(adapter);
    }

    private void onBookUpdateError(Throwable e) throws Exception {
        Logger.e(TAG, "refresh error : " + e);
    }

    void reloadShelf() {
        // Full rebuild path, used by syncRecords, that reads the records again for the current
        // user.
        addDisposable(Observable.fromCallable(this::queryShelfItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateShelfList, this::onReloadError));
    }

    private List queryShelfItems() throws Exception {
        user = UserManager.getInstance().getCurrentUser();
        return buildShelfItems(BookShelfManager.getInstance().getRecords(currentUserId()));
    }

    private void onReloadError(Throwable e) throws Exception {
        Logger.e(TAG, "refresh error : " + e);
    }

    @Override
    public void removeRecords(List<BookShelfRecord> deleteRecord) {
        mRecommendLayout.removeRecords(deleteRecord);
        // The records passed in are the whole shelf of the user just switched to (BookShelfManager
        // onUserChanged), so the shelf is rebuilt from them, not from a fresh query.
        addDisposable(Observable.fromCallable(() -> buildItemsFrom(deleteRecord))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateShelfList, this::onShelfSyncError));
    }

    private List buildItemsFrom(List<BookShelfRecord> deleteRecord) throws Exception {
        // Refreshes the user field before building the items from the records passed in.
        user = UserManager.getInstance().getCurrentUser();
        return buildShelfItems(deleteRecord);
    }

    private void onShelfSyncError(Throwable e) throws Exception {
        Logger.e(TAG, "onShelfSync exception : " + e);
    }

    @Override
    public void clear() {
        // Called when a refresh fails. If the spinner is running, it stops with the no-update
        // message.
        Logger.e(TAG, "bookshelf refresh fail ");
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshingWithMessage(false, ResourceUtil.getString2(R.string.zx_bookshelf_update_none));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming sets the recommend row by the fragment's visibility, refreshes the red point,
        // and closes any dialog left open.
        mRecommendLayout.resume(isVisible());
        refreshRedPoint();
        // The sign-in state is refreshed only when SigninManager reports that it should be.
        if (SigninManager.getInstance().shouldRefresh()) {
            SigninManager.getInstance().refresh();
        }
        dismissDialog(dialog);
        if (signLayout != null) {
            signLayout.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRecommendLayout != null) {
            mRecommendLayout.setPaused(true);
        }
        if (signLayout != null) {
            signLayout.pause();
        }
    }

    @Override
    public void onUserChanged(User user) {
        // The grid is emptied at once, which also leaves multi-choice and shows the empty view.
        this.user = user;
        updateShelfList(new ArrayList<>());
    }

    private void updateGroupViews() {
        // Folder mode shows the group actions and hides the book actions; book mode does the
        // reverse.
        if (multiChoiceView != null) {
            multiChoiceView.findViewById(R.id.ll_books).setVisibility(hasSelectedFolder() ? View.GONE : View.VISIBLE);
            multiChoiceView.findViewById(R.id.ll_group).setVisibility(hasSelectedFolder() ? View.VISIBLE : View.GONE);
        }
    }

    public void enterMultiChoice() {
        // Each of the three callers checks multiChoiceMode first, so the overlay is not added
        // twice. The host must be MainActivity, because its bottom view is hidden through a cast.
        disableScrollingHeader();
        ((MainActivity) mActivity).setBottomViewVisible(false);
        multiChoiceMode = true;
        mListview.setPadding(
                ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16),
                0,
                ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16),
                ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_96));

        // Inflated against the coordinator root without attaching, then padded below the status
        // bar and added.
        multiChoiceView = LayoutInflater.from(mActivity).inflate(R.layout.zx_view_multi_choice, mCoordinatorLayoutRoot, false);
        multiChoiceView.setPadding(0, DisplayUtil.getStatusBarHeight(mActivity), 0, 0);
        updateGroupViews();

        mCoordinatorLayoutRoot.addView(multiChoiceView);

        multiChoiceView.findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        multiChoiceView.findViewById(R.id.fl_delete).setOnClickListener(this::onDeleteClick);
        multiChoiceView.findViewById(R.id.fl_group).setOnClickListener(this::onGroupClick);
        multiChoiceView.findViewById(R.id.fl_cancel_group).setOnClickListener(this::onCancelGroupClick);
        multiChoiceView.findViewById(R.id.fl_enter_group).setOnClickListener(this::onEnterGroupClick);

        TextView tvChoiceAll = multiChoiceView.findViewById(R.id.tv_choice_all);
        tvChoiceAll.setOnClickListener(v -> onSelectAllClick(tvChoiceAll, v));
    }

    private void onCancelClick(View view) {
        clearSelection();
    }

    private void onDeleteClick(View view) {
        showBookMenu();
    }

    private void onGroupClick(View view) {
        startGroupFlow();
    }

    private void onCancelGroupClick(View view) {
        showFolderMenu();
    }

    private void onEnterGroupClick(View view) {
        EmptyActivity.startGroupSelect(mActivity, this, "选择分组", 200);
    }

    private void onSelectAllClick(TextView tvChoiceAll, View v) {
        // The label text decides the action: "全选" selects, and any other text deselects everything
        // and unlocks all items.
        boolean isAllChoice = "全选".equals(tvChoiceAll.getText().toString());
        if (isAllChoice) {
            // itemCount is the number of loose books. With a folder already selected, or with no
            // loose books at all, books are locked so that select-all takes every folder.
            // Otherwise folders are locked and every book is taken. For example, 5 cells with 2
            // folders and no folder selected select 3 books.
            int itemCount = adapter.getItemCount() - countFolders();
            if (hasSelectedFolder() || itemCount == 0) {
                lockBookItems();
            } else {
                lockFolderItems();
            }

            int numbers = 0;
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BaseListItem item = (BaseListItem) adapter.getItem(i);
                if (item.canSelect) {
                    item.selected = true;
                    numbers++;
                }
            }
            adapter.notifyDataSetChanged();
            updateChoiceCount(numbers);
        } else {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BaseListItem item = (BaseListItem) adapter.getItem(i);
                item.selected = false;
                item.canSelect = true;
            }
            adapter.notifyDataSetChanged();
            updateChoiceCount(0);
        }
    }

    void exitMultiChoice() {
        // Restores scrolling, refresh and the bottom view, and removes the list's extra bottom
        // padding. It does nothing while the overlay is absent.
        if (multiChoiceView != null && multiChoiceMode) {
            multiChoiceMode = false;
            recommendBehavior.setScrollEnabled(true);
            refreshBehavior.setScrollEnabled(true);
            imageBehavior.setScrollEnabled(true);
            mRefreshLayout.setEnabled(true);

            mListview.setPadding(
                    ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16),
                    0,
                    ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_16),
                    0);


            mCoordinatorLayoutRoot.removeView(multiChoiceView);
            multiChoiceView = null;
            ((MainActivity) mActivity).setBottomViewVisible(true);
        }
    }

    public void updateChoiceCount(int count) {
        // Acts only while the overlay exists. The label counts groups or books depending on
        // whether a folder is selected.
        if (multiChoiceView != null) {
            TextView tvChoice = multiChoiceView.findViewById(R.id.tv_choice);
            if (hasSelectedFolder()) {
                tvChoice.setText(String.format(Locale.CHINA, "已选中%d个分组", count));
            } else {
                tvChoice.setText(String.format(Locale.CHINA, "已选中%d本书籍", count));
            }


            TextView tvChoiceAll = multiChoiceView.findViewById(R.id.tv_choice_all);
            TextView tvDelete = multiChoiceView.findViewById(R.id.tv_delete);
            ImageView ivDelete = multiChoiceView.findViewById(R.id.iv_delete);

            TextView tvGroup = multiChoiceView.findViewById(R.id.tv_group);
            ImageView ivGroup = multiChoiceView.findViewById(R.id.iv_group);

            // Delete and group actions are enabled only with at least one selection, and their
            // colors follow the enabled state.
            if (count > 0) {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(true);
                tvDelete.setTextColor(ResourceUtil.getColor2(R.color.zx_color_red_tag_bg));
                ImageUtils.setBackgroundTint(ivDelete, ResourceUtil.getColor2(R.color.zx_color_red_tag_bg));

                multiChoiceView.findViewById(R.id.fl_group).setEnabled(true);
                tvGroup.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_33));
                ImageUtils.setBackgroundTint(ivGroup, ResourceUtil.getColor2(R.color.zx_color_black_33));
            } else {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(false);
                tvDelete.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_40));
                ImageUtils.setBackgroundTint(ivDelete, ResourceUtil.getColor2(R.color.zx_color_black_40));

                multiChoiceView.findViewById(R.id.fl_group).setEnabled(false);
                tvGroup.setTextColor(ResourceUtil.getColor2(R.color.zx_color_black_40));
                ImageUtils.setBackgroundTint(ivGroup, ResourceUtil.getColor2(R.color.zx_color_black_40));
            }

            // The select-all label turns to "全不选" once every folder, or every loose book, is
            // selected. With no loose books the book branch keeps "全选". For example, 4 books with
            // a count of 4 show "全不选".
            if (hasSelectedFolder()) {
                if (count == countFolders()) {
                    tvChoiceAll.setText("全不选");
                } else {
                    tvChoiceAll.setText("全选");
                }
            } else {
                int itemCount = adapter.getItemCount() - countFolders();
                if (count == itemCount && itemCount != 0) {
                    tvChoiceAll.setText("全不选");
                } else {
                    tvChoiceAll.setText("全选");
                }
            }

            updateGroupViews();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The feedback listeners are registered before the view is created and removed in
        // onDestroyView. New or deleted messages refresh the red point.
        FeedbackManager.getInstance().addOnNewMessageReceivedListener(this);
        FeedbackManager.getInstance().addOnFeedbackReadStateChangeListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when back was used to leave multi-choice, so the host does not handle it
        // further.
        boolean multiChoiseMode = multiChoiceMode;
        if (multiChoiseMode) {
            clearSelection();
        }
        return multiChoiseMode;
    }

    @Override
    public void onMessage(FeedbackMessage message) {
        refreshRedPoint();
    }

    @Override
    public void onMessageDeleted(long id) {
        refreshRedPoint();
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result of the group picker started with request 200. Result 201 carries the chosen
            // folder name in folder_name. Selected books, and the books of selected folders, are
            // moved there after the selection is cleared. Any other result only clears the
            // selection.
            case 200:
                if (resultCode == 201) {
                    String folderName = data.getStringExtra("folder_name");
                    List<BaseListItem> items = new ArrayList<>();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        BaseListItem item = (BaseListItem) adapter.getItem(i);
                        if (item.selected) {
                            if (item instanceof ListItem) {
                                items.add(item);
                            } else {
                                items.addAll(((FolderListItem) item).mItemList);
                            }
                        }
                    }
                    clearSelection();
                    moveRecordsToFolder(folderName, items);
                } else {
                    clearSelection();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Feeds DiffUtil in applyShelfDiff with the copied old list and the freshly built new list.
     */
    private class DiffCallback extends DiffUtil.Callback {
        List<BaseItem> oldItem;
        List<BaseItem> newItem;

        DiffCallback(List<BaseItem> oldItem, List<BaseItem> newItem) {
            this.oldItem = oldItem;
            this.newItem = newItem;
        }

        @Override
        public int getOldListSize() {
            return oldItem.size();
        }

        @Override
        public int getNewListSize() {
            return newItem.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Items match on class alone, so any two books, or any two folders, count as the same
            // item, and DiffUtil then decides on a change with equals.
            return oldItem.get(oldItemPosition).getClass().equals(newItem.get(newItemPosition).getClass());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItem.get(oldItemPosition).equals(newItem.get(newItemPosition));
        }
    }
}
