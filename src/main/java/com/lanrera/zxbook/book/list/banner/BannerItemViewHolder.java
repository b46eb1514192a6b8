/*
 * Binds one image carousel page: it loads the image with rounded corners and sends clicks to the
 * item's link. It also derives a gradient colour pair from the image. That work runs on an IO
 * thread, which fetches the bitmap and picks the palette swatch covering the most pixels. The main
 * thread then clamps the colour's brightness and stores the pair on the item. Pending colour work
 * is cancelled when the view is recycled, and a failure stores a fixed grey pair instead.
 */
package com.lanrera.zxbook.book.list.banner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.common.router.Router;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class BannerItemViewHolder extends ArchViewHolder implements View.OnClickListener {

    private BannerItem bannerItem;
    private ImageView imageView;
    private CompositeDisposable disposables;

    public BannerItemViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_banner);
        imageView.setOnClickListener(this);
        disposables = new CompositeDisposable();
    }

    @Override
    public void onBind(BaseItem item, int position) {
        BannerItem bannerItem = (BannerItem) item;
        bindItem(bannerItem, position);
    }

    public void bindItem(BannerItem item, int position) {
        this.bannerItem = item;
        int round = 8;
        ImageUtils.loadRoundedImage(imageView.getContext(), imageView, item.imageUrl, R.drawable.zx_ic_bg_homepage_banner_default, round);
        // Colours are cached on the item, so later binds of the same item skip the bitmap fetch;
        // only the page at position 0 reports its colours to the listener once they arrive.
        if (item.colors == null) {
            loadColors(item.imageUrl, item, position == 0);
        }
    }

    @Override
    public void onViewRecycled() {
        ImageUtils.clearImage(imageView);
        // clear() cancels pending work but keeps the composite usable for the next bind.
        disposables.clear();
    }

    @Override
    public void onClick(View v) {
        // Expects itemInfo and linkUrl to be set; the click is recorded before the router opens
        // the link.
        bannerItem.itemInfo.clicked();
        Router.handleUri(v.getContext(), Uri.parse(bannerItem.linkUrl));
    }

    /**
     * The subscription goes into disposables so onViewRecycled can cancel it; the item passed in,
     * not the current field, receives the result.
     */
    void loadColors(String imageUrl, BannerItem item, boolean first) {
        disposables.add(Observable
                .fromCallable(() -> extractDominantColor(imageUrl))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> applyColors(item, first, integer), e -> applyFallbackColors(item, e))
        );
    }

    /**
     * Glide's submit().get() blocks until the bitmap is decoded, which is why this runs on the IO
     * scheduler.
     */
    private Integer extractDominantColor(String imageUrl) throws Exception {
        Bitmap bitmap = Glide
                .with(itemView.getContext())
                .asBitmap()
                .load(imageUrl)
                .submit()
                .get();
        // Keeps the swatch with the largest population, and a tie keeps the earlier swatch; with
        // no swatches the return throws and the error consumer stores the grey pair.
        Palette.Swatch bestSwatch = null;
        for (Palette.Swatch swatch : Palette.from(bitmap).generate().getSwatches()) {
            if (bestSwatch == null) {
                bestSwatch = swatch;
            } else {
                if (swatch.getPopulation() > bestSwatch.getPopulation()) {
                    bestSwatch = swatch;
                }
            }
        }
        return bestSwatch.getRgb();
    }

    private void applyColors(BannerItem item, boolean first, Integer color) throws Exception {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        // HSV value is clamped to 0.55–0.65 and the end colour is 0.2 brighter; for example, a
        // value of 0.9 gives a start of 0.65 and an end of 0.85, with hue and saturation
        // unchanged.
        if (hsv[2] < 0.55f) {
            hsv[2] = 0.55f;
        } else if (hsv[2] > 0.65f) {
            hsv[2] = 0.65f;
        }
        int startColor = Color.HSVToColor(hsv);
        hsv[2] += 0.2f;
        int endColor = Color.HSVToColor(hsv);
        item.colors = new int[]{startColor, endColor};

        // Only the first page reports here, so the listener gets its colours once they exist;
        // other pages are reported by BannerViewHolder.onPageSelected.
        if (first) {
            onClick(ArchClickListener.Action.BANNER_PAGE_SELECTED, item, 0);
        }
    }

    /**
     * Static and item-only: storing a colour pair even on failure keeps later binds from retrying
     * the fetch.
     */
    private static void applyFallbackColors(BannerItem item, Throwable e) throws Exception {
        Logger.e("BannerItemViewHolder", "updateTabBackground exception : " + e);
        int color1 = Color.parseColor("#D5D5D5");
        int color2 = Color.parseColor("#CCCCCC");
        item.colors = new int[]{color1, color2};
    }
}
