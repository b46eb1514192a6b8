/*
 * Binds the countdown carousel. A new BannerTimer gets one page view and child holder per book,
 * and the views go to the BannerView with the real page count. A rebind of the same object only
 * rebinds the existing children. Each bind reports module exposure, resumes the pager and
 * registers for page changes; recycling pauses the pager, recycles every child and unregisters.
 */
package com.lanrera.zxbook.book.list.banner;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

public class BannerTimerViewHolder extends ArchViewHolder implements ViewPager.OnPageChangeListener {

    private BannerTimer bannerTimer;
    private BannerView bannerView;
    private List<BannerTimerItemViewHolder> holders = new ArrayList<>();

    public BannerTimerViewHolder(View itemView) {
        super(itemView);
        bannerView = (BannerView) itemView;
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        BannerTimer bannerTimer = (BannerTimer) item;
        bindTimer(bannerTimer, position);
    }

    protected void bindTimer(BannerTimer item, int position) {
        Logger.d(BannerTimerViewHolder.class.getSimpleName(), "onBind() called with: item = [" + item + "], position = [" + position + "]");
        // Exposure is reported on every bind, including rebinds of the same object.
        item.moduleInfo.exposed();
        // Identity comparison: only a different BannerTimer object rebuilds the pages.
        if (bannerTimer != item) {
            bannerTimer = item;
            holders.clear();
            int bannerSize = bannerTimer.bookList.size();
            //用数据填充一次，保证实际显示的页面大于2
            if (BannerViewHolder.isDoubled(bannerTimer.bookList)) {
                bannerSize = bannerSize / 2;
            } else if (bannerSize == 2 || bannerSize == 3) {
                ArrayList<BannerTimerItem> itemList = new ArrayList<>(bannerTimer.bookList);
                bannerTimer.bookList.addAll(itemList);
            }
            int addedSize = bannerTimer.bookList.size();
            List<View> viewList = new ArrayList<>(addedSize);
            for (int i = 0; i < addedSize; i++) {
                BannerTimerItem bannerItem = bannerTimer.bookList.get(i);
                View itemView = createItemView(bannerItem, i);
                viewList.add(itemView);
            }
            // The pager gets every view, but bannerSize is the real number of distinct items.
            bannerView.setData(viewList, bannerSize);
        } else {
            // holders and bookList share indices because createItemView added one holder per
            // entry, in order.
            for (int i = 0; i < holders.size(); i++) {
                BannerTimerItemViewHolder viewHolder = holders.get(i);
                BannerTimerItem banner = bannerTimer.bookList.get(i);
                viewHolder.bindItem(banner, i);
            }
        }
        bannerView.resume();
        bannerView.setOnPageChangeListener(this);
        if (getArchClickListener() != null && getArchClickListener() instanceof IBannerScroll) {
            IBannerScroll iBannerScroll = (IBannerScroll) getArchClickListener();
            bannerView.setIBannerScroll(iBannerScroll);
        }
    }

    @NonNull
    private View createItemView(BannerTimerItem bannerItem, int i) {
        View itemView = LayoutInflater.from(bannerView.getContext()).inflate(R.layout.zx_book_list_banner_timer_item, bannerView, false);
        BannerTimerItemViewHolder viewHolder = new BannerTimerItemViewHolder(itemView);
        viewHolder.bindItem(bannerItem, i);
        holders.add(viewHolder);
        return itemView;
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        Logger.d(BannerTimerViewHolder.class.getSimpleName(), "onViewRecycled() called");
        bannerView.pause();
        for (BannerTimerItemViewHolder holder : holders) {
            holder.onViewRecycled();
        }
        bannerView.setOnPageChangeListener(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position indexes bookList directly, doubled entries included.
        BannerTimerItem item = bannerTimer.bookList.get(position);
        item.itemInfo.exposed();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
