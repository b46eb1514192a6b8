/*
 * Binds a RankBookItem to one rank list row. onBind casts the item and calls bindItem. bindItem
 * fills the cover, name and description, builds a joined author line, shows a rank icon for the
 * first five positions and sets the corner-mark tag through showTag and findTagDrawable. A click
 * on the row goes up as RANK_ITEM_CLICK through the inherited onClick. Each holder owns one tag
 * background that is recolored on every bind, and onViewRecycled clears the cover image.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.book.widget.BookView;

import java.util.Map;

public class RankBookViewHolder extends ArchViewHolder {
    @BindView(R.id.iv_cover)
    ImageView ivCover;

    @BindView(R.id.tv_name)
    TextView tvBookName;

    @BindView(R.id.tv_author)
    TextView tvAuthor;

    @BindView(R.id.tv_desc)
    TextView tvDesc;

    @BindView(R.id.tv_tag)
    TextView mTvTag;

    @BindView(R.id.iv_rank)
    ImageView ivRank;
    /**
     * One icon each for positions 0 to 4, so the position < 5 check below keeps the index inside
     * this array.
     */
    private int[] rankIcons = new int[]{R.drawable.zx_icon_rank_top1, R.drawable.zx_icon_rank_top2, R.drawable.zx_icon_rank_top3, R.drawable.zx_icon_rank_top4, R.drawable.zx_icon_rank_top5};
    /**
     * Shared by every bind of this holder and recolored by findTagDrawable rather than being
     * created per item.
     */
    private final GradientDrawable tagBackground;

    @Override
    protected void onBind(BaseItem baseItem, int position) {
        bindItem((RankBookItem) baseItem, position);
    }

    public RankBookViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The resource must inflate to a GradientDrawable, otherwise this cast throws when the
        // holder is created.
        tagBackground = (GradientDrawable) itemView.getContext().getResources().getDrawable(R.drawable.zx_book_view_tag_bg);
    }

    protected void bindItem(RankBookItem item, int position) {
        showTag(item.cornerMarkTip);
        // The two sizes are given in dip and converted to pixels for the current screen density.
        ImageUtils.loadRadiusImage(ivCover, item.coverUrl, 0, DeviceUtils.dip2px(AppUtils.getContext(), 0.5f),
                DeviceUtils.dip2px(AppUtils.getContext(), 4.0f));
        tvBookName.setText(item.bookName);
        tvDesc.setText(item.desc);
        // Category and word count are each added only when non-empty, so author "A", category
        // "Fantasy" and an empty word count give "A·Fantasy".
        String tvAuthorText = item.author;
        if (!TextUtils.isEmpty(item.mainCategoryName)) {
            tvAuthorText += "·";
            tvAuthorText += item.mainCategoryName;
        }
        if (!TextUtils.isEmpty(item.wordCount)) {
            tvAuthorText += "·";
            tvAuthorText += item.wordCount;
        }
        tvAuthor.setText(tvAuthorText);

        // Rows at index 5 or later hide the icon, so a recycled view never keeps the icon from an
        // earlier row.
        if (position < 5) {
            ivRank.setVisibility(View.VISIBLE);
            ivRank.setImageResource(rankIcons[position]);
        } else {
            ivRank.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so that it captures this row's item and position,
        // not those of the row the view showed before.
        itemView.setOnClickListener(v -> onItemClick(item, position, v));
    }

    private void onItemClick(RankBookItem item, int position, View v) {
        onClick(ArchClickListener.Action.RANK_ITEM_CLICK, item, position);
    }

    @Override
    public void onViewRecycled() {
        // Clearing here keeps a recycled view from briefly showing the previous book's cover.
        ImageUtils.clearImage(ivCover);
    }

    /**
     * The text is set even when there is no match, but then the view is GONE and has no
     * background.
     */
    public void showTag(String tips) {
        Drawable drawable = findTagDrawable(tips);
        mTvTag.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        mTvTag.setText(tips);
        mTvTag.setBackground(drawable);
    }

    /**
     * Returns the shared background colored for the first map entry, in iteration order, whose key
     * is a substring of tips, or null for an empty tip or no match.
     */
    private Drawable findTagDrawable(String tips) {
        if (TextUtils.isEmpty(tips))
            return null;
        for (Map.Entry<String, int[]> item : BookView.TAG_COLORS.entrySet()) {
            String tag = item.getKey();
            int[] colors = item.getValue();
            if (tips.contains(tag)) {
                // mutate() gives this drawable its own state, so setColors does not change other
                // drawables built from the same resource.
                tagBackground.mutate();
                tagBackground.setColors(colors);
                return tagBackground;
            }
        }
        return null;
    }

}
