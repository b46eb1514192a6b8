/*
 * Screen that lists the user's sync records and lets the user turn cloud sync on or off for each
 * book. Every resume reloads the records on an io thread through SyncManager.getCachedRecords and
 * rebuilds the list items. Turning sync on uploads the file, then the reading position. Turning it
 * off asks for confirmation, then deletes the remote copy. Both update the item at once and undo
 * that change if the background work fails. All ItemSyncListData items from one load share the
 * syncRecordSet, and its size decides whether the limit tip is shown. A title-bar button, hidden
 * while the list is empty, opens SyncDownloadActivity.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.stat.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.widget.CommonDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 书籍同步列表页面
 */
public class SyncListActivity extends AbsSyncActivity {

    TextView sizeLimitTips;

    /**
     * Set true on the first successful load. The error handler redraws existing content only after
     * that has happened.
     */
    boolean loaded;
    /**
     * A new set is created on each load and handed to every item built in that load, so all of
     * them see the same collection.
     */
    private HashSet<SyncItem> syncRecordSet;
    /**
     * Written on the io thread inside loadData and later passed to SyncManager.deleteBook when a
     * remote copy is removed.
     */
    private long userId;
    ImageView downloadButton;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SyncListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_sync_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after the user comes back from the download
        // screen or the reader.
        loadData();
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // This maps the item data class to its row layout and holder. It runs before
        // super.initData2, so the mapping exists before the base setup executes.
        ItemRegistry.getInstance().register(
                ItemSyncListData.class,
                R.layout.zx_item_sync_list,
                ItemSyncListHolder.class
        );
        super.initData2(savedInstanceState);
        sizeLimitTips = findViewById(R.id.more_tips);

        // actionButton is reused here as the link to the cloud sync service agreement page.
        actionButton = findViewById(R.id.tv_service_agreement);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this::onServiceAgreementClick);
    }

    private void onServiceAgreementClick(View v) {
        WebViewActivity.start(this, Config.CLOUD_SYNC_SERVICE_PROTOCOL.getValue(), getString(R.string.zx_sync_service_agreement));
    }

    @Override
    protected void initBackListener() {
        super.initBackListener();
        if (titleBar != null) {
            // The null check keeps repeated calls from creating a second button. The button starts
            // invisible, and loadData shows it only once records exist.
            if (downloadButton == null) {
                downloadButton = new ImageView(this);
                downloadButton.setImageResource(R.drawable.zx_ic_reader_menu_download);
                downloadButton.setVisibility(View.INVISIBLE);
                titleBar.setRightView(downloadButton);
                // Despite the handler's name, a tap logs a stats event and opens the download
                // screen through onRetry.
                downloadButton.setOnClickListener(this::onBackClick);
            }
        } else {
            ToastUtil.showShort("no title view");
        }
    }

    private void onBackClick(View view) {
        onRetry();
    }

    private void onRetry() {
        StatsUtils.dispatchEvent("click_sync_local_open_download", "sync_local_list", (Map) null);
        SyncDownloadActivity.start(this);
    }

    @Override
    protected ArchClickListener createClickListener() {
        return new ArchClickListener() {
            @Override
            public void onClick(Action action, Object data, int position) {
                // Only taps on sync list rows are handled. COMMON_ITEM_CLICK toggles sync, and
                // TO_READER opens the book at its local path.
                if (data instanceof ItemSyncListData) {
                    if (action == Action.COMMON_ITEM_CLICK) {
                        onItemClick(((ItemSyncListData) data));
                    } else if (action == Action.TO_READER) {
                        openReader(((ItemSyncListData) data).mSyncRecord.path);
                    }
                }
            }
        };
    }

    private void openReader(String path) {
        // An empty path means the book has no local file yet, so the user is told to download it
        // first.
        if (!TextUtils.isEmpty(path)) {
            ReaderActivity.startByPath(this, path, 13);
        } else {
            ToastUtil.showShort("请先下载");
        }
    }

    private void onItemClick(final ItemSyncListData data) {
        // When offline nothing is changed. The rows are redrawn so that any toggle the user moved
        // goes back to the stored state.
        if (!NetworkUtils.isOnline(getApplicationContext())) {
            ToastUtil.showShort(R.string.zx_net_exception_toast);
            adapter.notifyDataSetChanged();
            return;
        }
        // Cases are checked in order: an already synced book asks for confirmation to stop, a book
        // at the limit is refused, and anything else starts syncing.
        if (data.isSync()) {
            //弹窗确定是否取消同步
            confirmCloseSync(data);
        } else if (data.isLimit()) {
            ToastUtil.showShort("已达上限");
            adapter.notifyDataSetChanged();
        } else {
            //开启自动同步
            startSync(data);
            // The item is marked synced before the upload finishes. startSync calls removeSync
            // again if the upload fails or returns false.
            data.addSync();
            adapter.notifyDataSetChanged();
        }
    }

    private void updateSizeLimitTips(ItemSyncListData data) {
        // The tip's visibility follows the item's isSizeLimit result after each sync change.
        if (data.isSizeLimit()) {
            sizeLimitTips.setVisibility(View.VISIBLE);
        } else {
            sizeLimitTips.setVisibility(View.GONE);
        }
    }

    private void confirmCloseSync(final ItemSyncListData data) {
        new CommonDialog.CommonDialogBuilder(this)
                .setMessage(R.string.zx_close_book_sync)
                .setPositiveButton(R.string.zx_confirm)
                .setNegativeButton(R.string.zx_cancel)
                .setOnClickListener((dialog, which) -> onCloseSyncConfirmed(data, dialog, which))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    private void onCloseSyncConfirmed(final ItemSyncListData data,
                                      DialogInterface dialog, int which) {
        // Only the positive and negative buttons are set on the dialog, so any other which value
        // is ignored.
        switch (which) {
            //取消自动同步
            case DialogInterface.BUTTON_POSITIVE:
                Logger.d("SyncListActivity", "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]");
                StatsUtils.dispatchEvent("click_sync_local_close", "sync_local_list", (Map) null);
                dialog.dismiss();
                // Local state is cleared first so the row updates at once. deleteRemoteBook flips
                // hasSync back if the server delete fails.
                data.removeSync();
                deleteRemoteBook(data);
                adapter.notifyDataSetChanged();
                updateSizeLimitTips(data);
                break;
            //保持自动同步
            case DialogInterface.BUTTON_NEGATIVE:
                Logger.d("SyncListActivity", "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]");
                dialog.dismiss();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void startSync(final ItemSyncListData data) {
        StatsUtils.dispatchEvent("click_sync_local_open", "sync_local_list", (Map) null);
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Logger.i("SyncListActivity", "book sync: " + data.mSyncRecord.fileName);
                ToastUtil.showShort("开始同步");
                SyncItem syncItem = data.mSyncRecord;
                String uuid = syncItem.getBookKey();
                String path = syncItem.path;
                boolean result = SyncManager.getInstance().uploadBook(uuid, path);
                return result;
            }
        }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e("SyncListActivity", "upload file error: ", throwable);
                ToastUtil.showShort("同步失败");
                data.removeSync();
            }
        }).doOnNext(new io.reactivex.functions.Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                // After a successful upload the reading position is sent too, still on the io
                // thread, so the server can restore the place in the book.
                if (success) {
                    ToastUtil.showShort("同步成功");
                    uploadReadPosition(data);
                } else {
                    ToastUtil.showShort("同步失败");
                    data.removeSync();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        // Placed after observeOn, so the list refresh and tip update run on the
                        // main thread once the io work has finished.
                        adapter.notifyDataSetChanged();
                        updateSizeLimitTips(data);
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error is still passed on. The empty error consumer in subscribe
                        // absorbs it, so RxJava does not report it as unhandled.
                        adapter.notifyDataSetChanged();
                    }
                })
                .subscribe(success -> { }, throwable -> { });
    }

    private void uploadReadPosition(ItemSyncListData data) {
        // Sends the position stored on the sync record under the same book key used for the
        // upload.
        ReadPosition readPosition = data.mSyncRecord.position;
        String uuid = data.mSyncRecord.getBookKey();
        SyncManager.getInstance().uploadReadPosition(uuid, readPosition);
    }

    private void deleteRemoteBook(ItemSyncListData data) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Runs on an io thread. SyncManager clears its local bookkeeping only when the
                // server confirms the delete.
                String uuid = data.mSyncRecord.getBookKey();
                boolean result = SyncManager.getInstance().deleteBook(uuid, userId);
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            // A record with no local path exists only remotely, so once its remote
                            // copy is gone the row is dropped from the list. Records with a local
                            // file stay in the list as unsynced.
                            if (TextUtils.isEmpty(data.mSyncRecord.path)) {
                                // 纯远程记录
                                if (items.remove(data)) {
                                    adapter.replaceItems(items);
                                    adapter.notifyDataSetChanged();
                                }
                                updateSizeLimitTips(data);
                            }
                        } else {
                            // On failure hasSync is toggled, reversing the removeSync done before
                            // the request, and the user is told the delete failed.
                            data.hasSync = !data.hasSync;
                            adapter.notifyDataSetChanged();
                            ToastUtil.showShort("删除失败");
                        }
                    }
                }).subscribe(success -> { }, throwable -> {
                    Logger.e("SyncListActivity", "delete book error: ", throwable);
                    // Network or other exceptions get the same rollback as a false result.
                    data.hasSync = !data.hasSync;
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShort("删除失败");
                });
    }

    @Override
    public void initView() {
    }

    @Override
    protected void loadData() {
        Observable.fromCallable(new Callable<List<SyncItem>>() {
            @Override
            public List<SyncItem> call() throws Exception {
                // userId is refreshed on every load, so a later delete uses the account that was
                // active when the list was built.
                userId = UserManager.getInstance().getUserId();
                return SyncManager.getInstance().getCachedRecords();
            }
        }).subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<List<SyncItem>>(stateLayout))
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The empty or content state is restored only when an earlier load
                        // succeeded and items holds data from it.
                        if (loaded) {
                            if (items.isEmpty()) {
                                stateLayout.showEmptyMessage(getString(R.string.zx_no_sync_book));
                            } else {
                                stateLayout.showContent();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                })
                .doOnNext(new io.reactivex.functions.Consumer<List<SyncItem>>() {
                    @Override
                    public void accept(List<SyncItem> syncRecords) throws Exception {
                        loaded = true;
                        ArrayList<BaseItem> newItems = new ArrayList<>();
                        // One set per load. The items add to it as they are built, and its size is
                        // read just below.
                        syncRecordSet = new HashSet<>();
                        for (SyncItem syncRecord : syncRecords) {
                            newItems.add(new ItemSyncListData(syncRecord, syncRecordSet));
                        }

                        // An empty result clears both the items field and the adapter, shows the
                        // empty message and hides the download button.
                        if (newItems.isEmpty()) {
                            items.clear();
                            adapter.clearItems();
                            adapter.notifyDataSetChanged();
                            stateLayout.showEmptyMessage(getString(R.string.zx_no_sync_book));
                            stateLayout.hideLoading();
                            downloadButton.setVisibility(View.INVISIBLE);
                        } else {
                            adapter.replaceItems(newItems);
                            // More than two entries in the shared set, meaning three or more,
                            // shows the size-limit tip. The tip is not hidden here when the count
                            // is lower.
                            if (syncRecordSet.size() > 2) {
                                sizeLimitTips.setVisibility(View.VISIBLE);
                            }
                            items = newItems;
                            adapter.notifyDataSetChanged();
                            downloadButton.setVisibility(View.VISIBLE);
                        }
                    }
                }).subscribe(syncRecords -> { },
                        throwable -> Logger.e("SyncListActivity", "load sync records error: ", throwable));
    }
}
