/*
 * Shows the current user's auto-buy books as a list of switch rows and lets the user turn auto-buy
 * off for each book. initData builds the adapter and calls onReady, which reads the stored records
 * on an IO thread and swaps them into the adapter on the main thread. Tapping a row's switch logs
 * a stats event and calls cancelAutoBuy, which deletes that book's records and then calls onReady
 * again, so the cancelled book is gone from the reloaded list.
 */
package com.lanrera.zxbook.user.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecord;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoBuyFragment extends ArchFragment {
    @BindView(R.id.state_layout_content)
    StateLayout mStateLayoutContent;
    @BindView(R.id.listview)
    RecyclerView mListview;
    private ArchAdapter adapter;

    /**
     * Opens the page inside TitleActivity with the title and the type "auto_buy"; the sibling
     * settings pages pass "notification" and "setting" the same way.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "auto_buy");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_autobuy;
    }

    @Override
    public void initView(View view) {
        // Maps AutoBuyItem to its row layout and to AutoBuyViewHolder in the shared registry, so
        // the adapter can build a holder for each item that onReady adds.
        ItemRegistry.getInstance().register(AutoBuyItem.class, R.layout.zx_item_switch_auto_buy,
                AutoBuyViewHolder.class);
        StatsUtils.trackPageExposedSimple("auto_buy");
    }

    @Override
    public void initData() {
        adapter = new ArchAdapter();
        // Every row click arrives here. The action value is not checked, and the model is cast to
        // AutoBuyItem, so any other item type in this adapter would throw ClassCastException.
        adapter.setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object model, int position) {
                AutoBuyItem item = (AutoBuyItem) model;
                // Event parameters are all strings. For book 42 tapped in the third row, the map
                // holds book_id "42", the book's name and position "2".
                Map<String, String> map = new HashMap<>();
                map.put("book_id", String.valueOf(item.bookId));
                map.put("book_name", item.bookName);
                map.put("position", String.valueOf(position));
                StatsUtils.logAndDispatchEvent("user_auto_buy_cancel", "auto_buy", map);
                // The event is logged before the cancel starts, so it is sent even if the delete
                // later fails.
                cancelAutoBuy(item.bookId);
            }
        });
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(getActivity()));
        onReady();
    }

    /**
     * Runs the delete on an IO thread; bookId must be effectively final for the anonymous class to
     * capture it.
     */
    private void cancelAutoBuy(long bookId) {
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        AutoBuyRecordManager.getInstance().deleteRecords(bookId, UserManager.getInstance().getUserId());
                        // The reload starts only after the delete has returned, so the new list no
                        // longer has this book. onReady sets up its own IO and main-thread
                        // scheduling, so it can be called from this IO thread.
                        onReady();
                        return true;
                    }
                })
                .subscribe(new EmptySubscriber());
    }

    private void onReady() {
        addDisposable(Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, List<BaseItem>>() {

                    @Override
                    public List<BaseItem> apply(Boolean aBoolean) throws Exception {
                        // Every stored record stands for an auto-buy that is on, so each one
                        // becomes a row with checked set to true. An empty result gives an empty
                        // list.
                        List<AutoBuyRecord> list = AutoBuyRecordManager.getInstance().getRecords(UserManager.getInstance().getUserId());
                        List<BaseItem> itemList = new ArrayList<>();
                        for (AutoBuyRecord record : list) {
                            AutoBuyItem item = new AutoBuyItem(record.bookId, record.bookName, true);
                            itemList.add(item);
                        }
                        return itemList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<BaseItem>>() {
                    @Override
                    public void accept(List<BaseItem> items) throws Exception {
                        // Clearing, adding and then redrawing the whole list replaces the old rows
                        // instead of appending to them, so repeated loads never show a book twice.
                        adapter.clearItems();
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the adapter keeps its previous rows and the error is only
                        // logged.
                        Logger.e(TAG, "load data exception : " + throwable);
                    }
                }));
    }
}
