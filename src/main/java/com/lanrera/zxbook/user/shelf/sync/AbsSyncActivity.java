/*
 * Base screen for the sync lists. initData2 binds the title bar, text views, state layout and
 * list, then wires an adapter whose click listener comes from the subclass. Subclasses supply
 * createClickListener and loadData and fill items, which they share with this class through
 * package-private fields. A retry from the error state hides the error and calls loadData again.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;

import java.util.ArrayList;

public abstract class AbsSyncActivity extends ArchActivity {

    protected CommonTitleView titleBar;
    protected TextView descView;
    protected TextView summaryView;
    protected RecyclerView recyclerView;
    TextView actionButton;
    StateLayout stateLayout;
    ArchAdapter adapter;
    /**
     * Rows currently shown, kept by subclasses so they can scan them without asking the adapter.
     */
    ArrayList<BaseItem> items = new ArrayList<>();

    @Override
    public void initData2(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.top_bar);
        descView = findViewById(R.id.tv_desc);
        summaryView = findViewById(R.id.tv_summary);
        recyclerView = findViewById(android.R.id.list);
        stateLayout = findViewById(R.id.state_layout);
        stateLayout.setOnRetryClickListener(this::onRetry);
        initBackListener();
        descView.setText(getResources().getString(R.string.zx_sync_desc));
        // The listener is set on whatever createAdapter returns, so a subclass that overrides
        // createAdapter still gets the subclass click listener.
        adapter = createAdapter();
        adapter.setArchClickListener(createClickListener());
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void onRetry() {
        stateLayout.hideError();
        loadData();
    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    protected void initBackListener() {
        titleBar.setBackListener(this::onBackClick);
    }

    ArchAdapter createAdapter() {
        return new ArchAdapter();
    }


    protected abstract ArchClickListener createClickListener();

    protected abstract void loadData();


}
