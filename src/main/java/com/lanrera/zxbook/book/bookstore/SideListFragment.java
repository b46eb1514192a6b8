/*
 * Shows a book store screen with a side bar of sections and a child list fragment that renders the
 * selected section's modules. Each load goes through loadPage, which picks an API call from the
 * section's link. It then goes through requestData, which subscribes on the io scheduler, builds
 * the side bar items from the first response and attaches modules to the picked item.
 * selectSideItem then marks the selection and turns that item's modules into list items for the
 * child fragment. Page numbers are kept per link, so pull-to-refresh advances the page only for
 * the link being shown.
 */
package com.lanrera.zxbook.book.bookstore;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.RecyclerViewFragment;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * initView must run before initData or any load, since the adapter, API client and listeners it
 * sets are used by every later step. selectSideItem also dereferences childFragment, which
 * showChildFragment creates.
 */
public class SideListFragment extends ArchFragment implements RefreshLayout.OnRefreshListener {
    @BindView(R.id.list_view_side)
    RecyclerView mListViewSide;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    /**
     * Link of the section being loaded or shown, and the key into pageNumbers; it is null for the
     * default category request, which HashMap accepts as a key.
     */
    String linkUrl;
    private BookStoreApi bookStoreApi;
    private ArchAdapter sideAdapter;
    /**
     * Built once from the first successful response; later responses only attach modules by
     * position, so they rely on the sidebars arriving in the same order and count.
     */
    private List<BookStoreSideBarItem> sideBarItems = new ArrayList<>();
    /**
     * Replaced each time a response marks a sidebar as picked while the side bar is still empty.
     */
    private RecyclerViewFragment childFragment;
    /**
     * Position last tapped in the side bar, used by the child fragment's retry to reload that
     * section; it stays -1 until the first tap.
     */
    private int clickedIndex = -1;
    /**
     * Position passed to the latest load and reused by reloadPage; -1 marks the initial load,
     * before any item exists.
     */
    private int selectedIndex = -1;
    /**
     * Page per link; a link without an entry counts as page 0.
     */
    HashMap<String, Integer> pageNumbers = new HashMap<>();
    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_bookstore_side_list;
    }

    @Override
    public void initView(View view) {
        // Maps BookStoreSideBarItem to its row layout and holder in the shared registry before any
        // side bar items are added.
        ItemRegistry.getInstance().register(BookStoreSideBarItem.class, R.layout.zx_item_bookstore_side_bar, BookStoreSideBarViewHolder.class);
        sideAdapter = new ArchAdapter();
        mListViewSide.setAdapter(sideAdapter);
        mListViewSide.setLayoutManager(new LinearLayoutManager(getContext()));
        bookStoreApi = ApiServiceFactory.getInstance().create(BookStoreApi.class);
        sideAdapter.setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object o, int i) {
                // The click position indexes sideBarItems directly, which matches the adapter
                // because the adapter is always refilled from this list.
                BookStoreSideBarItem item = sideBarItems.get(i);
                loadLink(item.linkUrl, i);
                // Set after loadLink, and read later by the child fragment's retry listener.
                clickedIndex = i;
            }
        });
        mStateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Reloads from the fragment arguments with position -1, as on first display.
                initData();
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        incrementPage();
        reloadPage();
    }

    public void reloadPage() {
        loadPage(linkUrl,selectedIndex, true);
    }
    public void incrementPage() {
        int current = getPage();
        // The pre-increment stores the next page, so page 2 becomes 3 before the request reads it
        // through getPage.
        pageNumbers.put(linkUrl, ++current);
    }
    public void finishRefresh() {
        // Stops the spinner and re-enables pulling, since isRefreshable returns true here.
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setEnabled(isRefreshable());
    }

    public boolean isRefreshable() {
        return true;
    }

    public int getPage () {
        Integer page = pageNumbers.get(linkUrl);
        // Returns 0 for a link that has never been refreshed.
        return page == null ? 0 : page;
    }

    public boolean hasPage() {
        // A nonzero page means incrementPage has run for this link, which the error handler uses
        // to fail quietly.
        return getPage() != 0;
    }

    @Override
    public void initData() {
        // The loading state stays until selectSideItem clears it or the error handler replaces it.
        mStateLayout.showLoading();
        String uri = null;
        Bundle arguments = getArguments();
        // An absent or empty "linkUrl" argument leaves uri null, which makes loadPage request the
        // default category.
        if (arguments != null && !TextUtils.isEmpty(arguments.getString("linkUrl"))) {
            uri = arguments.getString("linkUrl");
        }
        loadLink(uri, -1);
    }

    private void requestData(Observable<HttpResultBean<BookStoreCategoryBean>> ob, int position) {
        // Marks the target item before the request so the side bar shows the tap at once; -1 is
        // skipped because no item exists yet on the initial load.
        if (position != -1) {
            selectSideItem(position);
        }
        // doOnTerminate resets the refresh spinner after both success and error.
        addDisposable(ob
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::finishRefresh)
                .subscribe(new Consumer<HttpResultBean<BookStoreCategoryBean>>() {
                    @Override
                    public void accept(HttpResultBean<BookStoreCategoryBean> bean) throws Exception {
                        if (!bean.isSuccess()) {
                            // An unsuccessful result becomes an exception, so it reaches the error
                            // consumer below with the server message.
                            throw new Exception(bean.getMessage());
                        }
                        // Starts from the requested position; on the initial load (-1) it becomes
                        // the index of the first picked sidebar.
                        int index = position;
                        // True only until the first successful response has built the side bar
                        // items; later responses just fill in modules.
                        boolean load = sideBarItems.isEmpty();
                        BookStoreCategoryBean value = bean.getValue();
                        for (int i = 0; i < value.sidebars.size(); i++) {
                            BookStoreCategoryBean.SidebarsBean item = value.sidebars.get(i);
                            if (load) {
                                BookStoreSideBarItem bookStoreSideBarItem = new BookStoreSideBarItem(item.name, item.linkUrl);
                                // Only a picked sidebar receives the response modules and gets a
                                // child fragment for its link. If several are picked, each adds
                                // one, the last stays in childFragment, and index keeps the first.
                                if (item.picked) {
                                    bookStoreSideBarItem.mModulesBeans = value.modules;
                                    showChildFragment(bookStoreSideBarItem.linkUrl);
                                    if (index == -1) {
                                        index = i;
                                    }
                                }
                                sideBarItems.add(bookStoreSideBarItem);
                            } else {
                                // On later loads the modules go to the item at the picked
                                // sidebar's position, which need not be the tapped one.
                                if (item.picked) {
                                    BookStoreSideBarItem bookStoreSideBarItem = sideBarItems.get(i);
                                    bookStoreSideBarItem.mModulesBeans = value.modules;
                                }
                            }
                        }
                        // Refills the adapter from sideBarItems and reselects, which renders the
                        // chosen item's modules in the child.
                        sideAdapter.clearItems();
                        sideAdapter.addItems(sideBarItems);
                        selectSideItem(index);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the request and exceptions thrown in the success consumer
                        // both land here.
                        Logger.e(TAG, "handleData exception : " + throwable);
                        finishRefresh();
                        // Once a link has been paged by refresh, a failure keeps the content
                        // already shown.
                        if(hasPage()){
                            return;
                        }
                        // A failure on the initial load shows the full-screen error, whose retry
                        // calls initData.
                        if (position == -1) {
                            mStateLayout.showError();
                            return;
                        }
                        // For a section load the outer state is cleared, and the child is emptied
                        // and shows its own error, whose retry reloads clickedIndex.
                        mStateLayout.clear();
                        ArchAdapter adapter = childFragment.getAdapter();
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                        childFragment.getStateLayout().showError();
                    }
                }));
    }

    /**
     * Uses RankListFragment for links whose path is exactly "/ranklist" and CategoryFragment for
     * any other link, adding it to fl_list_container.
     */
    private void showChildFragment(String pickedUrl) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        Uri uri = Uri.parse(pickedUrl);
        if (uri.getPath().equals("/ranklist")) {
            childFragment = newInstance(new Bundle(), RankListFragment.class);
        } else {
            childFragment = newInstance(new Bundle(), CategoryFragment.class);
        }
        fragmentTransaction.add(R.id.fl_list_container, childFragment);
        // Runs the transaction immediately, so the child is attached before its state layout gets
        // the retry listener below.
        fragmentTransaction.commitNowAllowingStateLoss();
        childFragment.getStateLayout().setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                BookStoreSideBarItem bookStoreSideBarItem = sideBarItems.get(clickedIndex);
                loadLink(bookStoreSideBarItem.linkUrl, clickedIndex);
            }
        });
    }

    private void loadLink(String linkUrl, int position) {
        // A non-refresh load, so modules already fetched for the item are reused.
        loadPage(linkUrl, position, false);
    }
    private void loadPage(String linkUrl, int position, boolean isRefresh) {
        // Both fields are set before any request, so getPage and reloadPage use the new link and
        // position.
        this.linkUrl = linkUrl;
        this.selectedIndex = position;
        if (position != -1) {
            selectSideItem(position);
            // Already loaded modules are reused unless this is a refresh
            if(!isRefresh && !sideBarItems.isEmpty() && sideBarItems.get(position).mModulesBeans != null){
                // No request is made here, and the list already rendered by selectSideItem stays.
                return;
            }
        }
        // A null link means the default category endpoint, called with the page stored under the
        // null key.
        if (linkUrl == null) {
            requestData(bookStoreApi.getCategory(getPage()), position);
            return;
        }
        Uri uri = Uri.parse(linkUrl);
        // A "/ranklist" link sends its channel and type query values to getRankList; any other
        // path sends only channel to getCategoryList, and a missing value is passed as null.
        if (uri.getPath().equals("/ranklist")) {
            String channel = uri.getQueryParameter("channel");
            String type = uri.getQueryParameter("type");
            Logger.d(TAG, "load page ranklist channel = " + channel + " type = " + type);
            requestData(bookStoreApi.getRankList(channel, type,getPage()), position);
        } else {
            String channel = uri.getQueryParameter("channel");
            Logger.d(TAG, "load page channel = " + channel);
            requestData(bookStoreApi.getCategoryList(channel, getPage()), position);
        }
    }

    private void selectSideItem(int index) {
        // Every item's selected flag is rewritten, so only the item at index stays selected.
        selectedIndex = index;
        for (int i = 0; i < sideBarItems.size(); i++) {
            BookStoreSideBarItem barItem = sideBarItems.get(i);
            if (i == index) {
                barItem.selected = true;
            } else {
                barItem.selected = false;
            }
        }
        // Both state layouts are cleared so an earlier loading or error view does not cover the
        // new list.
        childFragment.getStateLayout().clear();
        mStateLayout.clear();
        sideAdapter.notifyDataSetChanged();
        BookStoreSideBarItem sideBarItem = this.sideBarItems.get(index);
        // An item without modules only gets the highlight; its content comes later, when the
        // success handler calls selectSideItem again.
        if (sideBarItem.mModulesBeans != null) {
            // A "/ranklist" link renders only modules of type "ranklist", tracked under
            // "booklist"; other module types are skipped.
            if (Uri.parse(sideBarItem.linkUrl).getPath().equals("/ranklist")) {
                Logger.d(TAG, "show rank list view");
                List<BaseItem> rankListItems = new ArrayList<>();
                for (BookStoreCategoryBean.ModulesBean moduleBean : sideBarItem.mModulesBeans) {
                    if ("ranklist".equals(moduleBean.type)) {
                        for (BookStoreCategoryBean.ModulesBean.ItemsBean itemsBean : moduleBean.items) {
                            BookStoreRankListItem rankListItem = new BookStoreRankListItem(itemsBean.bookId, itemsBean.author, itemsBean.name, itemsBean.shortDesc, itemsBean.coverUrl);
                            rankListItems.add(rankListItem);
                        }
                    }
                }
                childFragment.setData(rankListItems);
                StatsUtils.trackPageExposedWithProp("booklist", "title", sideBarItem.name);
            } else {
                Logger.d(TAG, "show category view");
                List<BaseItem> categoryItems = new ArrayList<>();
                // For other links only "entry" and "category" modules become list items. Each
                // ModuleInfo gets the index within its own module, so positions restart at 0 for
                // each module.
                for (BookStoreCategoryBean.ModulesBean moduleBean : sideBarItem.mModulesBeans) {
                    if ("entry".equals(moduleBean.type)) {
                        for (int i = 0; i < moduleBean.items.size(); i++) {
                            BookStoreCategoryBean.ModulesBean.ItemsBean itemsBean = moduleBean.items.get(i);
                            BookStoreEntryItem entryItem = new BookStoreEntryItem(itemsBean.title, itemsBean.linkUrl);
                            ModuleInfo moduleInfo = new ModuleInfo(itemsBean.id, itemsBean.name, i, "book_store", moduleBean.type);
                            entryItem.mModuleInfo = moduleInfo;
                            categoryItems.add(entryItem);
                        }
                    } else if ("category".equals(moduleBean.type)) {
                        for (int i = 0; i < moduleBean.items.size(); i++) {
                            BookStoreCategoryBean.ModulesBean.ItemsBean itemsBean = moduleBean.items.get(i);
                            BookStoreCategoryItem categoryItem = new BookStoreCategoryItem(itemsBean.id, itemsBean.pid
                                    , itemsBean.channel, itemsBean.name, itemsBean.imgUrl, itemsBean.linkUrl);
                            ModuleInfo moduleInfo = new ModuleInfo(itemsBean.id, itemsBean.name, i, "book_store", moduleBean.type);
                            categoryItem.mModuleInfo = moduleInfo;
                            categoryItems.add(categoryItem);
                        }
                    }
                }
                childFragment.setData(categoryItems);
                StatsUtils.trackPageExposedWithProp("book_store", "title", sideBarItem.name);
            }
        }
    }
}
