/*
 * Shows a master switch for book update notifications and, below it, one switch row for each
 * eligible book on the user's shelf. The master value is kept in shared preferences under
 * "update_notification", defaulting to true. It is copied into each row's enable flag when the
 * rows are built and again whenever the master switch changes. Per-book choices are stored through
 * NotificationRecordManager, keyed by user and book. loadNotificationItems merges these choices
 * with the shelf on an IO thread and then fills the adapter on the main thread.
 */
package com.lanrera.zxbook.user.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.setting.record.NotificationRecord;
import com.lanrera.zxbook.user.setting.record.NotificationRecordManager;
import com.lanrera.zxbook.user.setting.record.NotificationViewHolder;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends ArchFragment {
    @BindView(R.id.btn_switch)
    Switch mBtnSwitch;
    @BindView(R.id.listview)
    RecyclerView mListview;
    private ArchAdapter adapter;
    /**
     * Last known master-switch state. It is read from preferences in initData and updated by the
     * switch listener.
     */
    private boolean enabled;

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "notification");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_notification;
    }

    @Override
    public void initView(View view) {
        ItemRegistry.getInstance().register(NotificationItem.class, R.layout.zx_item_switch_notification,
                NotificationViewHolder.class);
        StatsUtils.trackPageExposedSimple("update_notification");
    }

    @Override
    public void initData() {
        enabled = SharedPrefsUtil.getBoolean("update_notification", true);
        // The checked state is set before the change listener is attached, so restoring the saved
        // value neither writes it back to preferences nor touches the rows.
        mBtnSwitch.setChecked(enabled);
        adapter = new ArchAdapter();
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(mActivity));
        // Every row click is treated as coming from a NotificationItem, and the checked value the
        // item holds at that moment is the value that gets saved.
        adapter.setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object model, int position) {
                NotificationItem item = (NotificationItem) model;
                saveNotificationSetting(item.checked, item.bookId);
                Logger.d(TAG, "onClick: " + position + "   " + item.checked + item.bookName);
            }
        });
        mBtnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the new master value first, then overwrites every loaded row's enable flag
                // and redraws the whole list; nothing is reloaded from storage. If the list has
                // not loaded yet, the loop runs zero times.
                SharedPrefsUtil.putBoolean2("update_notification", isChecked);
                enabled = isChecked;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    NotificationItem item = (NotificationItem) adapter.getItem(i);
                    item.enable = isChecked;
                }
                adapter.notifyDataSetChanged();
            }
        });
        loadNotificationItems(enabled);
    }

    /**
     * The enabled parameter is the row's own value and shadows the master-switch field of the same
     * name. The lookup and the write run on an IO thread, keyed by the current user and bookId.
     */
    private void saveNotificationSetting(boolean enabled, long bookId) {
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {

                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        NotificationRecordManager manager = NotificationRecordManager.getInstance();
                        NotificationRecord record = manager.getRecord(UserManager.getInstance().getUserId(), bookId);
                        // If a record exists for this user and book, that record is deleted; if
                        // none exists, a new one is added with the given value.
                        if (record != null) {
                            record.enabled = enabled;
                            manager.deleteRecord(record);
                        } else {
                            manager.addRecord(bookId, UserManager.getInstance().getUserId(), enabled);
                        }
                        return true;
                    }
                })
                .subscribe(new EmptySubscriber());
    }

    /**
     * The enabled argument is the master-switch value at the time of the call, and each row built
     * here takes it as its enable flag.
     */
    private void loadNotificationItems(boolean enabled) {
        addDisposable(Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, List<BaseItem>>() {

                    @Override
                    public List<BaseItem> apply(Boolean aBoolean) throws Exception {
                        List<BookShelfRecord> records = BookShelfManager.getInstance().getRecords(UserManager.getInstance().getUserId());
                        List<NotificationRecord> notificationRecords = NotificationRecordManager.getInstance().getRecords(UserManager.getInstance().getUserId());
                        List<BaseItem> itemList = new ArrayList<>();
                        for (BookShelfRecord record : records) {
                            // Shelf entries with no name, no image or a bookType of 0 get no row.
                            if (TextUtils.isEmpty(record.bookName) || TextUtils.isEmpty(record.image) || record.bookType == 0) {
                                continue;
                            }
                            BookDetailChargeBean detailChargeBean = BookManager.getInstance().getBookDetailFromCache(record.bookId);
                            NotificationItem item = null;
                            // A cached book detail narrows the list: the book gets a row only if
                            // its payType is "by_chapter" and its endStatus is "updating". A book
                            // with no cached detail is listed anyway.
                            if (detailChargeBean != null) {
                                Logger.d(TAG, "loaddata get bookDetail bookId = " + detailChargeBean.id + " name = " + detailChargeBean.name);
                                if ("by_chapter".equals(detailChargeBean.payType) && "updating".equals(detailChargeBean.endStatus)) {
                                    item = new NotificationItem(record.bookId, record.bookName, false);
                                }
                            } else {
                                item = new NotificationItem(record.bookId, record.bookName, false);
                            }
                            if (item != null) {
                                boolean hasLocal = false;
                                // Records match on both book and user, and if several match, the
                                // last one's value wins. For example, book 7 with a stored record
                                // whose enabled is false shows unchecked, while book 8 with no
                                // record falls through to checked.
                                for (NotificationRecord notificationRecord : notificationRecords) {
                                    if (notificationRecord.bookId == record.bookId && notificationRecord.uid == record.uid) {
                                        item.checked = notificationRecord.enabled;
                                        hasLocal = true;
                                    }
                                }
                                // With no stored record, the row shows as checked.
                                if (!hasLocal) {
                                    item.checked = true;
                                }
                                item.enable = enabled;
                                itemList.add(item);
                            }
                        }
                        return itemList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BaseItem>>() {
                    @Override
                    public void accept(List<BaseItem> items) throws Exception {
                        // Replacing the rows instead of appending keeps a reload from listing a
                        // book twice; an empty list empties the screen.
                        adapter.clearItems();
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the adapter keeps its previous rows.
                        Logger.e(TAG, "load data exception : " + throwable);
                    }
                }));
    }
}
