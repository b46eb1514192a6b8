/*
 * Binds a category card: its name, up to two sub-category labels and up to two book covers. Each
 * has click handlers that route links through Router. Tapping the card opens its own link, each
 * sub-category label opens its own link, and openLink ignores empty links and logs routing
 * failures.
 */
package com.lanrera.zxbook.book.bookstore.category;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.common.router.Router;

public class BookCategoryViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_category_name)
    TextView categoryNameTv;
    @BindView(R.id.tv_sub_category_1)
    TextView subCategory1Tv;
    @BindView(R.id.tv_sub_category_2)
    TextView subCategory2Tv;
    @BindView(R.id.iv_book_first)
    ImageView ivFirstBook;
    @BindView(R.id.iv_book_second)
    ImageView ivSecondBook;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindItem((BookCategoryItem) item, position);
    }

    public BookCategoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    protected void bindItem(final BookCategoryItem item, int position) {
        // A card without sub-categories, or with a null first one, returns before any view or
        // listener is set, so the views keep what an earlier bind left.
        if (item.mSubItems == null || item.mSubItems.isEmpty()) {
            Logger.w("subItems is empty");
            return;
        }
        BookCategoryItem.SubCategoryItem subItem = item.mSubItems.get(0);
        if (subItem == null) {
            Logger.w("subItem is null");
            return;
        }
        subCategory1Tv.setText(subItem.title);
        // Setting the size on every bind keeps the name at 14 sp, whatever earlier binds did.
        categoryNameTv.setTextSize(14);
        categoryNameTv.setText(item.name);
        // The second sub-category is set only when present and cleared otherwise.
        if (item.mSubItems.size() >= 2) {
            BookCategoryItem.SubCategoryItem item2 = item.mSubItems.get(1);
            subCategory2Tv.setText(item2.title);
            subCategory2Tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link is read from the list when tapped, not captured at bind time.
                    openLink(itemView.getContext(), item.mSubItems.get(1).linkUrl);
                }
            });
        } else {
            subCategory2Tv.setText("");
            subCategory2Tv.setOnClickListener(null);
        }
        if (item.mBookItems == null || item.mBookItems.isEmpty()) {
            Logger.w("bookItems is empty");
        } else {
            // Both covers pass the same dip-converted 0.5 and 4 values; only the first also passes
            // a color resource.
            ImageUtils.loadRadiusImage(ivFirstBook, item.mBookItems.get(0).coverUrl, 1,
                    DeviceUtils.dip2px(AppUtils.getContext(), 0.5f), R.color.zx_color_black_10,
                    DeviceUtils.dip2px(AppUtils.getContext(), 4));
            // With a single book the second cover is not loaded here.
            if (item.mBookItems.size() > 1) {
                ImageUtils.loadRadiusImage(ivSecondBook, item.mBookItems.get(1).coverUrl, 1,
                        DeviceUtils.dip2px(AppUtils.getContext(), 0.5f), DeviceUtils.dip2px(AppUtils.getContext(), 4));
            }
        }
        // The whole card opens the card's own link, while the sub-category labels have their own
        // listeners, so taps on them open the sub-category links instead.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(itemView.getContext(), item.linkUrl);
            }
        });
        subCategory1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(itemView.getContext(), item.mSubItems.get(0).linkUrl);
            }
        });
    }

    private void openLink(Context context, String link) {
        // TextUtils.isEmpty covers both null and "", so neither is routed.
        if (TextUtils.isEmpty(link)) {
            Logger.w("BookCategoryViewHolder", "bookCategoryItem.linkUrl is null");
            return;
        }
        // Parse and routing exceptions are logged so a bad link does not crash the tap.
        try {
            Router.handleUri(context, Uri.parse(link));
        } catch (Exception e) {
            Logger.w("BookCategoryViewHolder", e);
        }
    }

    @Override
    public void onViewRecycled() {
        // Both covers are cleared when the holder is recycled.
        ImageUtils.clearImage(ivFirstBook);
        ImageUtils.clearImage(ivSecondBook);
    }
}
