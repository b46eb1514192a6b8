/*
 * Screen that lists books recorded on the server and downloads the checked ones. loadData fetches
 * records on an io thread and wraps each in an ItemSyncDownloadData row. Checking a row flips its
 * hasSync, and the download button is enabled only while some row is checked, has no local path
 * and is not already downloading. startDownload hands those rows to SyncManager, whose callback
 * either stores the path or clears the selection, then refreshes the list on the main thread.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SyncDownloadActivity extends AbsSyncActivity {


    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SyncDownloadActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_sync_list;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // The row type is registered before the base setup, so the adapter can resolve the layout
        // and holder for ItemSyncDownloadData rows.
        ItemRegistry.getInstance().register(ItemSyncDownloadData.class, R.layout.zx_item_sync_list, ItemSyncDownloadHolder.class);
        super.initData2(savedInstanceState);
        // The base class does not bind actionButton, so it is looked up here; updateDownloadButton
        // leaves it disabled while no row needs downloading.
        actionButton = findViewById(R.id.btn_download);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this::onDownloadClick);
        updateDownloadButton();
    }

    private void onDownloadClick(View view) {
        startDownload();
    }

    @Override
    public void initView() {
        loadData();
    }

    private void startDownload() {
        StatsUtils.dispatchEvent("click_sync_local_download", "sync_local_download", null);
        // When offline the method returns after a toast and leaves the button as it was.
        if (!NetworkUtils.isOnline(getApplicationContext())) {
            ToastUtil.showShort(getString(R.string.zx_net_exception_toast));
            return;
        }
        ArrayList<ItemSyncDownloadData> downloads = new ArrayList<>();
        for (BaseItem item : items) {
            if (item instanceof ItemSyncDownloadData) {
                ItemSyncDownloadData downloadData = (ItemSyncDownloadData) item;
                if (needDownload(downloadData)) {
                    downloads.add(downloadData);
                }
            }
        }
        // The button stays disabled while downloads run; updateDownloadButton enables it again on
        // the next toggle if any row still needs downloading.
        actionButton.setEnabled(false);
        SyncManager.getInstance().startDownloads(downloads, createDownloadCallback());

    }


    private SyncPresenter.DownloadCallback createDownloadCallback() {
        return new SyncPresenter.DownloadCallback() {
            @Override
            public void onItemDownloaded(ItemSyncDownloadData data, String path) {
                String bookKey = data.mSyncRecord.getBookKey();
                // Storing the path makes needDownload false for this row and makes its holder show
                // the status text instead of the checkbox.
                data.mSyncRecord.path = path;
                SyncManager.getInstance().onDownloadSuccess(path, bookKey);
                refreshList();

            }

            @Override
            public void onItemFailed(ItemSyncDownloadData data) {
                Logger.d(className, "onDownloadFail() called with: item = [" + data.mSyncRecord.getBookKey() + "]");
                // The old path is read before it is cleared so SyncManager receives it. Resetting
                // hasSync unchecks the row, so it is not picked for the next download.
                String path = data.mSyncRecord.path;
                data.mSyncRecord.path = null;
                String fileName = data.mSyncRecord.fileName;
                String name = data.mSyncRecord.syncBook.bookKey;
                SyncManager.getInstance().onDownloadFail(path, fileName, name);
                data.hasSync = false;
                refreshList();
            }
        };
    }

    private void refreshList() {
        // Observable.empty completes at once, and subscribing on the main thread makes
        // notifyAdapter run on the UI thread even when a download callback arrives from a worker.
        Observable.empty()
                .doOnComplete(this::notifyAdapter)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    private void notifyAdapter() throws Exception {
        adapter.notifyDataSetChanged();
    }


    @Override
    protected ArchClickListener createClickListener() {
        return this::onItemAction;
    }

    private void onItemAction(ArchClickListener.Action action,
                              Object data, int position) {
        // The action is ignored: any click from a row toggles its selection. This matches the
        // checkbox, which has already flipped itself.
        if (data instanceof ItemSyncListData) {
            toggleSync((ItemSyncListData) data);
        }
    }

    private void toggleSync(ItemSyncListData data) {
        data.hasSync = !data.hasSync;
        updateDownloadButton();
    }

    private void updateDownloadButton() {
        boolean canDown = false;
        for (BaseItem item : items) {
            if (item instanceof ItemSyncDownloadData) {
                ItemSyncDownloadData data = (ItemSyncDownloadData) item;
                if (needDownload(data)) {
                    canDown = true;
                    break;
                }
            }
        }
        actionButton.setEnabled(canDown);
    }

    /**
     * Example: hasSync true, a null or empty path, and no running download for the key give true;
     * a row downloaded earlier has a path and gives false.
     */
    private boolean needDownload(ItemSyncDownloadData data) {
        Logger.d(className, "needDownload: " + "name: " + data.mSyncRecord.fileName + " "
                + data.hasSync + " "
                + TextUtils.isEmpty(data.mSyncRecord.path) + " "
                + !SyncManager.getInstance().isDownloading(data.mSyncRecord.getBookKey()));
        return data.hasSync && TextUtils.isEmpty(data.mSyncRecord.path) && !SyncManager.getInstance().isDownloading(data.mSyncRecord.getBookKey());
    }


    @Override
    protected void loadData() {
        // The record fetch runs on an io thread, and the stream is composed with a
        // LoadingTransformer bound to stateLayout.
        Observable.fromCallable(new Callable<List<SyncItem>>() {
            @Override
            public List<SyncItem> call() throws Exception {
                return loadRecords();
            }

            public List<SyncItem> loadRecords() throws Exception {
                return SyncManager.getInstance().fetchRemoteRecords();
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<>(stateLayout))
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        stateLayout.hideOnError();
                        // On failure the rows are cleared, so later scans in startDownload and
                        // updateDownloadButton find nothing to download.
                        items.clear();
                    }
                })
                .doOnNext(new Consumer<List<SyncItem>>() {
                    @Override
                    public void accept(List<SyncItem> syncItems) throws Exception {
                        handleRecords(syncItems);
                    }

                    public void handleRecords(List<SyncItem> syncRecords) throws Exception {
                        Logger.i(className, "initData: " + syncRecords.size());
                        List<BaseItem> list = new ArrayList<>();
                        for (SyncItem item : syncRecords) {
                            // Each record gets a null set, so hasSync starts false and no row is
                            // preselected.
                            list.add(new ItemSyncDownloadData(item, null));
                        }
                        // items and the adapter are replaced together, so scans over items match
                        // what the list shows.
                        items.clear();
                        items.addAll(list);
                        adapter.replaceItems(list);
                        adapter.notifyDataSetChanged();
                    }
                })
                .subscribe(records -> { }, throwable -> { });
    }


}
