/*
 * Recolors a bound list row for the light theme (0) or the dark theme (any other value) by walking
 * its view tree. It sets card backgrounds, the divider, arrow icons, and text colors swapped
 * through a fixed table. As a ViewHolderBinder, it is called by the adapter for each bound row;
 * nested RecyclerViews get this same binder on their ArchAdapter, so their rows are recolored when
 * they bind. The theme comes from BrowserThemeManager at construction or from setTheme, and rows
 * change only when rebound.
 */
package com.lanrera.zxbook.view;

import android.content.res.ColorStateList;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.ViewHolderBinder;
import com.lanrera.zxbook.book.widget.BookView;

import java.util.HashMap;
import java.util.Map;

public class ThemeColorUpdater implements ViewHolderBinder{

    /**
     * Maps each light-on-dark text color (key) to its dark-on-light counterpart (value); it is
     * static and filled once when the class loads.
     */
    private static Map<ColorStateList, ColorStateList> textColorMap = new HashMap<>();
    private static int lightCardColor = 0xffffffff;
    private static int darkCardColor = 0xff121212;
    private static int lightDividerColor = 0x1a000000;
    private static int darkDividerColor = 0x1affffff;

    static {
        textColorMap.put(ColorStateList.valueOf(AppUtils.getColor(R.color.zx_color_white_80)), ColorStateList.valueOf(AppUtils.getColor(R.color.zx_text_color_black_primary)));
        textColorMap.put(ColorStateList.valueOf(AppUtils.getColor(R.color.zx_color_white_60)), ColorStateList.valueOf(AppUtils.getColor(R.color.zx_text_color_black_secondary)));
        textColorMap.put(ColorStateList.valueOf(AppUtils.getColor(R.color.zx_color_white_40)), ColorStateList.valueOf(AppUtils.getColor(R.color.zx_text_color_black_tertiary)));
        textColorMap.put(ColorStateList.valueOf(AppUtils.getColor(R.color.zx_color_white_20)), ColorStateList.valueOf(AppUtils.getColor(R.color.zx_text_color_black_quaternary)));
    }

    /**
     * 0 means light and every other value means dark, as each comparison below shows.
     */
    private int theme;

    public ThemeColorUpdater() {
        this.theme = BrowserThemeManager.getTheme();
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    @Override
    public void bindViewHolder(ArchViewHolder viewHolder, int position) {
        updateColors(viewHolder.itemView);
    }

    /**
     * The card and divider checks run before the type branches, so a CardView, being a ViewGroup,
     * still has its children walked by the last branch.
     */
    private void updateColors(View itemView) {
        Logger.d("BrowserOnBindViewHolder", "updateColor: " + itemView);
        if (itemView instanceof CardView) {
            Logger.d("BrowserOnBindViewHolder", "updateColor: " + itemView);
            CardView card = (CardView) itemView;
            card.setCardBackgroundColor(theme == 0 ? lightCardColor : darkCardColor);
        }
        if(itemView.getId() == R.id.view_divider){
            itemView.setBackgroundColor(theme == 0 ? lightDividerColor: darkDividerColor);
        }
        if(itemView instanceof TextView){
            TextView tv = (TextView) itemView;
            updateTextColors(tv);
        }else if(itemView instanceof ImageView && itemView.getId() == R.id.iv_arrow){
            ((ImageView)itemView).setImageResource(theme == 0 ? R.drawable.zx_ic_arrow_right_16x16 : R.drawable.zx_ic_arrow_right_night_16x16);
        }else if(itemView instanceof RecyclerView){
            // Nested RecyclerViews must use an ArchAdapter; their rows are not walked here but
            // recolored through this binder as they bind.
            ArchAdapter adapter = (ArchAdapter)((RecyclerView)itemView).getAdapter();
            if(adapter !=null){
                adapter.setOnBindViewHolderListener(this);
            }
        }else if(itemView instanceof ViewGroup && !(itemView instanceof BookView)){
            ViewGroup group = (ViewGroup) itemView;
            int childCount = group.getChildCount();
            // Recursion skips BookView subtrees entirely.
            for(int i=0;i<childCount;i++){
                View child = group.getChildAt(i);
                updateColors(child);
            }
        }
    }

    /**
     * tv_rank is never recolored; example: in the light theme, text in zx_color_white_80 becomes
     * zx_text_color_black_primary, and in the dark theme the reverse.
     */
    private void updateTextColors(TextView tv) {
        if(tv == null || tv.getId() == R.id.tv_rank){
            return;
        }
        ColorStateList currentTextColor = tv.getTextColors();
        for(Map.Entry<ColorStateList, ColorStateList> entry : textColorMap.entrySet()){
            if(theme == 0){
                if(currentTextColor.equals(entry.getKey())){
                    tv.setTextColor(entry.getValue());
                }
            }else{
                if(currentTextColor.equals(entry.getValue())){
                    tv.setTextColor(entry.getKey());
                }
            }
        }
    }
}
