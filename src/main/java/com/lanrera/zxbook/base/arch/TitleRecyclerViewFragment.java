/*
 * Variant of RecyclerViewFragment that uses a layout with a CommonTitleView above the list. It
 * reuses all the parent's list and refresh wiring and looks up the title view after
 * super.initView, so getTitleView returns null until initView has run.
 */
package com.lanrera.zxbook.base.arch;

import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

public class TitleRecyclerViewFragment extends RecyclerViewFragment implements ArchClickListener, RefreshLayout.OnRefreshListener {

    private CommonTitleView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_title_recycler_view;
    }

    public CommonTitleView getTitleView() {
        return titleView;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        titleView = rootView.findViewById(R.id.title_view);
    }
}
