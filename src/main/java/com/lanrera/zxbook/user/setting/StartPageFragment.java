/*
 * Screen where the user picks one of three start-page choices, saved as an int preference under
 * "default_start_page". initView registers how StartPageItem rows are drawn. initData builds the
 * adapter, hooks the click listener and fills the list. showStartPageItems rebuilds all three rows
 * from the stored value on each call. A row tap stores that row's position, logs a stats event and
 * redraws the list, so the checked mark moves to the tapped row. launch starts TitleActivity with
 * the given title and the type value "default_start_page".
 */
package com.lanrera.zxbook.user.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StartPageFragment extends ArchFragment {
    @BindView(R.id.listview)
    RecyclerView mListview;

    private ArchAdapter adapter;

    /**
     * startActivity is called without FLAG_ACTIVITY_NEW_TASK, so on Android the context should be
     * an Activity.
     */
    public static void launch(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "default_start_page");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_default_start_page;
    }

    @Override
    public void initView(View view) {
        // Maps StartPageItem to its row layout and holder class, so the adapter can draw the items
        // that showStartPageItems adds.
        ItemRegistry.getInstance().register(StartPageItem.class, R.layout.zx_item_default_start_page, StartPageViewHolder.class);
        StatsUtils.trackPageExposedSimple("default_start_page");
    }

    @Override
    public void initData() {
        adapter = new ArchAdapter();
        adapter.setArchClickListener(new ArchClickListener() {
            @Override
            public void onClick(Action action, Object entity, int position) {
                // The event carries only the row position; the action and entity arguments are not
                // used here.
                HashMap<String, String> params = new HashMap<>();
                params.put("position", String.valueOf(position));
                StatsUtils.logAndDispatchEvent("start_page_choice_click", "default_start_page", params);
                // The stored value is the row position, so the order of the rows in showStartPageItems
                // defines what 0, 1 and 2 mean.
                SharedPrefsUtil.putInt2("default_start_page", position);
                showStartPageItems();
            }
        });
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // First fill of the list; the adapter must already be created and set, since showStartPageItems uses
        // it.
        showStartPageItems();
    }

    private void showStartPageItems() {
        // A stored -1 is treated as 1, so the second row shows as checked. Any other value outside
        // 0 to 2 leaves all three rows unchecked.
        int startPage = SharedPrefsUtil.getInt("default_start_page");
        if (startPage == -1) {
            startPage = 1;
        }

        List<BaseItem> startPageItems = new ArrayList<>();
        // Each row is checked only when startPage equals its index, so at most one row is checked.
        // For example, a stored 2 checks only the third row.
        startPageItems.add(new StartPageItem("默认进入书架", startPage == 0));
        startPageItems.add(new StartPageItem("首次启动进入精选", startPage == 1));
        startPageItems.add(new StartPageItem("默认进入精选", startPage == 2));

        // The whole list is replaced and redrawn, because a tap changes the checked state of the
        // old row as well as the new one.
        adapter.clearItems();
        adapter.addItems(startPageItems);
        adapter.notifyDataSetChanged();
    }
}
