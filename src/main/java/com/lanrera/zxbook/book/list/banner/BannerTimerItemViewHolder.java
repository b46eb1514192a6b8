/*
 * Binds one countdown page: book cover, name, description and a running timer tinted with the
 * item's first colour, over a rounded diagonal gradient. The gradient colours come from the
 * cover's dark muted palette swatch. They are computed on an IO thread on the first bind, then
 * cached on the item as backColors, so later binds draw the gradient at once. Clicks record
 * tracking and route to the item's link, and recycling stops the timer and clears the cover.
 */
package com.lanrera.zxbook.book.list.banner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.widget.BannerTimerView;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BannerTimerItemViewHolder extends ArchViewHolder implements View.OnClickListener {

    private BannerTimerItem bannerTimerItem;
    private BookView bookView;
    private TextView nameView;
    private TextView descView;
    private BannerTimerView timerView;
    private View container;


    public BannerTimerItemViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.rl_container);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        descView = itemView.findViewById(R.id.tv_desc);
        timerView = itemView.findViewById(R.id.banner_timer);
        itemView.setOnClickListener(this);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        BannerTimerItem bannerTimerItem = (BannerTimerItem) item;
        bindItem(bannerTimerItem, position);
    }

    protected void bindItem(BannerTimerItem item, int position) {
        this.bannerTimerItem = item;
        bookView.setImageUrl(bannerTimerItem.imageUrl);
        nameView.setText(bannerTimerItem.name);
        descView.setText(bannerTimerItem.desc);
        // colors must be non-null with at least one entry; nothing in this class derives it.
        timerView.setColor(item.colors[0]);
        timerView.setTime(item.endTime);
        // The timer restarts on every bind and is stopped only in onViewRecycled, so each bind
        // should be matched by a recycle.
        timerView.start();
        if (item.backColors == null) {
            loadBackgroundColors(item.imageUrl, item);
        } else {
            GradientDrawable drawable = createBackground();
            drawable.setColors(item.backColors);
            container.setBackground(drawable);
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        timerView.stop();
        bookView.clearCover();
    }

    @Override
    public void onClick(View v) {
        bannerTimerItem.itemInfo.clicked();
        Router.handleUri(v.getContext(), Uri.parse(bannerTimerItem.linkUrl));
    }

    private GradientDrawable createBackground() {
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setShape(GradientDrawable.RECTANGLE);
        backDrawable.setCornerRadius(ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_8));
        // The intrinsic size is taken from the item view's current size, which is 0 by 0 before
        // the view has been laid out.
        backDrawable.setSize(itemView.getWidth(), itemView.getHeight());
        backDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        backDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return backDrawable;
    }

    /**
     * Nothing keeps the returned subscription, so onViewRecycled does not cancel it; the result is
     * cached on the item passed in and reused by later binds.
     */
    public void loadBackgroundColors(final String imageUrl, final BannerTimerItem item) {
        Single.just(true).map(new Function<Boolean, Integer>() {
            @Override
            public Integer apply(Boolean aBoolean) throws Exception {
                Bitmap bitmap = Glide
                        .with(itemView.getContext())
                        .asBitmap()
                        .load(imageUrl)
                        .submit()
                        .get();
                // getDarkMutedSwatch() returns null when the image has no such swatch; the
                // exception then goes to the error consumer.
                int darkColor = Palette.from(bitmap)
                        .generate().getDarkMutedSwatch().getRgb();
                return darkColor;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer darkColor) throws Exception {
                        if (container != null) {
                            // The second stop is the same colour at 80% alpha; for example, an
                            // opaque 255 becomes 204, so the gradient fades toward the
                            // bottom-right.
                            int alpha = (int) (Color.alpha(darkColor) * 0.8f);
                            int red = Color.red(darkColor);
                            int green = Color.green(darkColor);
                            int blue = Color.blue(darkColor);
                            int darkColor2 = Color.argb(alpha, red, green, blue);
                            item.backColors = new int[]{darkColor, darkColor2};
                            GradientDrawable backDrawable = createBackground();
                            backDrawable.setColors(item.backColors);
                            container.setBackground(backDrawable);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any fetch or palette failure caches a fixed colour pair, so the next
                        // bind of this item draws it without retrying.
                        Logger.e("BannerTimerItemViewHolder", "updateTabBackground exception : " + throwable);
                        if (container != null) {
                            int color = Color.parseColor("#B9A088");
                            int color2 = Color.parseColor("#CDBCA7");
                            item.backColors = new int[]{color, color2};
                            GradientDrawable backDrawable = createBackground();
                            backDrawable.setColors(item.backColors);
                            container.setBackground(backDrawable);
                        }
                    }
                });
    }
}
