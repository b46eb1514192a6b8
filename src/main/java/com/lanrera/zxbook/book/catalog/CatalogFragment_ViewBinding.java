/*
 * Copies the catalog fragment's eight view fields from the inflated layout by id through Butter
 * Knife helpers, which throw when a required view is missing or has the wrong type, and sets them
 * back to null on unbind.
 */
package com.lanrera.zxbook.book.catalog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.fastscorller.VerticalRecyclerViewFastScroller;

public class CatalogFragment_ViewBinding implements Unbinder {
    private CatalogFragment target;

    public CatalogFragment_ViewBinding(CatalogFragment target, View source) {
        this.target = target;

        // Each lookup names its field so a failure reports which one; mDownloadDivider uses the
        // uncast lookup because the field is a plain View.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mViewFastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'mViewFastScroller'", VerticalRecyclerViewFastScroller.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
        target.mDownloadDivider = Utils.findRequiredView(source, R.id.download_divider, "field 'mDownloadDivider'");
        target.mTvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'mTvDownload'", TextView.class);
        target.mTvChapterCount = Utils.findRequiredViewAsType(source, R.id.tv_chapter_count, "field 'mTvChapterCount'", TextView.class);
        target.mTvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'mTvSort'", TextView.class);
        target.mRlSort = Utils.findRequiredViewAsType(source, R.id.rl_sort, "field 'mRlSort'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        CatalogFragment target = this.target;
        // Unbinding works once: target is cleared before the fields, so a second call throws
        // instead of touching the fragment again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mViewFastScroller = null;
        target.mStateLayout = null;
        target.mDownloadDivider = null;
        target.mTvDownload = null;
        target.mTvChapterCount = null;
        target.mTvSort = null;
        target.mRlSort = null;
    }
}
