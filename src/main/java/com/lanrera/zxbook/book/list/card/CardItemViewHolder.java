/*
 * Binds one book row on a card, showing its rank badge, cover, name and author, and opens the
 * book's link when tapped. CardViewHolder creates eight of these over fixed child views and calls
 * bindItem directly, passing the row's index within the card. Index 0, 1 and 2 get gold, silver
 * and bronze gradient badges built from one drawable this holder owns. Every later index gets a
 * plain red label. Each bind also reports an exposure, and each tap reports a click, through the
 * item's ItemInfo.
 */
package com.lanrera.zxbook.book.list.card;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.Router;

public class CardItemViewHolder extends ArchViewHolder implements View.OnClickListener {
    /**
     * Two gradient stops for the first-place badge; the silver and bronze arrays below serve
     * second and third place.
     */
    private static final int[] goldColors = new int[]{0xffffe645, 0xfff0be33};
    private static final int[] silverColors = new int[]{0xff9db5d1, 0xffbed5ed};
    private static final int[] bronzeColors = new int[]{0xffc19393, 0xffefcbcb};

    private TextView rankView;
    private BookView bookView;
    private TextView authorView;
    private TextView nameView;

    /**
     * One drawable per holder, recoloured on each bind instead of being loaded again.
     */
    private GradientDrawable rankDrawable;

    private CardItem currentItem;

    public CardItemViewHolder(View itemView) {
        super(itemView);
        bookView = itemView.findViewById(R.id.book_view);
        nameView = itemView.findViewById(R.id.tv_name);
        authorView = itemView.findViewById(R.id.tv_author);
        rankView = itemView.findViewById(R.id.tv_rank);

        itemView.setOnClickListener(this);
        // The cast requires zx_bg_rank to resolve to a GradientDrawable; any other drawable type
        // throws here.
        rankDrawable = (GradientDrawable) itemView.getResources().getDrawable(R.drawable.zx_bg_rank);
    }

    @Override
    protected void onBind(BaseItem data, int position) {
        bindItem((CardItem) data, position);
    }

    protected void bindItem(CardItem cardItem, int position) {
        cardItem.itemInfo.exposed();
        // Kept for onClick, so a tap opens the book that was bound last; a tap before any bind has
        // no item to use.
        currentItem = cardItem;
        // Every branch sets background, text colour and gravity, so a recycled row never keeps the
        // badge style of its previous rank.
        switch (position) {
            case 0:
                rankView.setBackground(applyGradient(goldColors));
                rankView.setTextColor(AppUtils.getColor(R.color.zx_color_black_40));
                rankView.setGravity(Gravity.CENTER);
                break;
            case 1:
                rankView.setBackground(applyGradient(silverColors));
                rankView.setTextColor(AppUtils.getColor(R.color.zx_color_black_40));
                rankView.setGravity(Gravity.CENTER);
                break;
            case 2:
                rankView.setBackground(applyGradient(bronzeColors));
                rankView.setTextColor(AppUtils.getColor(R.color.zx_color_black_40));
                rankView.setGravity(Gravity.CENTER);
                break;
            // Index 3 and above has no badge background, red text, and is aligned to the start.
            default:
                rankView.setBackground(null);
                rankView.setTextColor(AppUtils.getColor(R.color.zx_color_red_80));
                rankView.setGravity(Gravity.START);
                break;
        }
        // Ranks are one-based: index 0 shows "TOP 1" and index 7 shows "TOP 8".
        int rank = position + 1;
        rankView.setText("TOP " + rank);


        bookView.setImageUrl(cardItem.imageUrl);
        nameView.setText(cardItem.name);
        authorView.setText(cardItem.author);
    }

    private Drawable applyGradient(int[] colors) {
        rankDrawable.mutate();//mutate 创建一个新的Drawable 状态
        // The same instance is returned on every call, and only one rank view uses it, so each
        // bind simply overwrites the colours set by the bind before.
        rankDrawable.setColors(colors);
        return rankDrawable;
    }

    @Override
    public void onClick(View v) {
        currentItem.itemInfo.clicked();
        // Requires linkUrl to be non-null, since Uri.parse does not accept null.
        Router.handleUri(v.getContext(), Uri.parse(currentItem.linkUrl));
    }


}
