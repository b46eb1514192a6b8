/*
 * Binds the image carousel the same way as the countdown carousel. A new Banner object gets fresh
 * page views and BannerItemViewHolder children, each wired to this holder's click listener; a
 * rebind of the same object reuses the children. Lists of 2 or 3 items are doubled in place, and
 * isDoubled, which BannerTimerViewHolder also uses, stops a list from being doubled twice. Page
 * selection reports item exposure and forwards BANNER_PAGE_SELECTED to the click listener.
 */
package com.lanrera.zxbook.book.list.banner;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends ArchViewHolder implements ViewPager.OnPageChangeListener {

    private Banner banner;
    private BannerView bannerView;
    private List<BannerItemViewHolder> holders = new ArrayList<>();

    public BannerViewHolder(View itemView) {
        super(itemView);
        bannerView = (BannerView) itemView;
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        Banner banner = (Banner) item;
        bindBanner(banner, position);
    }

    protected void bindBanner(Banner item, int position) {
        Logger.d(BannerViewHolder.class.getSimpleName(), "onBind() called with: item = [" + item + "], position = [" + position + "]");
        item.moduleInfo.exposed();
        // The page listener is registered before the pages are built here, while the countdown
        // variant registers it after resuming.
        bannerView.setOnPageChangeListener(this);
        if (banner != item) {
            banner = item;
            holders.clear();
            int bannerSize = banner.bannerItems.size();
            //用数据填充一次，保证实际显示的页面大于2
            if (isDoubled(banner.bannerItems)) {
                bannerSize = bannerSize / 2;
            } else if (bannerSize == 2 || bannerSize == 3) {
                ArrayList<BannerItem> itemList = new ArrayList<>(banner.bannerItems);
                banner.bannerItems.addAll(itemList);
            }
            int addedSize = banner.bannerItems.size();
            List<View> viewList = new ArrayList<>(addedSize);
            for (int i = 0; i < addedSize; i++) {
                BannerItem bannerItem = banner.bannerItems.get(i);
                View itemView = createItemView(bannerItem, i);
                viewList.add(itemView);
            }

            bannerView.setData(viewList, bannerSize);
        } else {
            // holders and bannerItems share indices because createItemView added one holder per
            // entry, in order.
            for (int i = 0; i < holders.size(); i++) {
                BannerItemViewHolder viewHolder = holders.get(i);
                BannerItem banner = this.banner.bannerItems.get(i);
                viewHolder.bindItem(banner, i);
            }
        }
        bannerView.resume();
        if (getArchClickListener() != null && getArchClickListener() instanceof IBannerScroll) {
            IBannerScroll iBannerScroll = (IBannerScroll) getArchClickListener();
            bannerView.setIBannerScroll(iBannerScroll);
        }
    }

    @NonNull
    private View createItemView(BannerItem bannerItem, int i) {
        View itemView = LayoutInflater.from(bannerView.getContext()).inflate(R.layout.zx_book_list_banner_item, bannerView, false);
        BannerItemViewHolder viewHolder = new BannerItemViewHolder(itemView);
        // The listener is set before bindItem, because bindItem may start colour loading that
        // later reports page 0 through onClick.
        viewHolder.setArchClickListener(getArchClickListener());
        viewHolder.bindItem(bannerItem, i);
        holders.add(viewHolder);
        return itemView;
    }

    /** True for a list that an earlier bind filled twice over (2 or 3 items doubled in place). */
    static boolean isDoubled(List<?> list) {
        // Only sizes 4 and 6 can come from doubling 2 or 3 items; any other size is never treated
        // as doubled.
        int size = list.size();
        if (size != 4 && size != 6) {
            return false;
        }
        int half = size / 2;
        for (int i = 0; i < half; i++) {
            // Compares by reference: [a,b,a,b] is doubled, but equal copies that are different
            // objects are not.
            if (list.get(i) != list.get(i + half)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        Logger.d(BannerViewHolder.class.getSimpleName(), "onViewRecycled() called");
        bannerView.pause();
        for (BannerItemViewHolder holder : holders) {
            holder.onViewRecycled();
        }
        // Unregistering stops a recycled holder from receiving page events.
        bannerView.setOnPageChangeListener(null);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        BannerItem item = banner.bannerItems.get(position);
        item.itemInfo.exposed();
        // Unlike bindBanner, this does not check for a null listener; page 0's first selection is
        // reported from BannerItemViewHolder.applyColors instead.
        getArchClickListener().onClick(ArchClickListener.Action.BANNER_PAGE_SELECTED, item, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
