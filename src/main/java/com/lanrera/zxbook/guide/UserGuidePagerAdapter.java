/*
 * Supplies the guide's three image pages. Each page is a new full-size ImageView added to the
 * container, and that view is itself the key returned to the pager, so isViewFromObject compares
 * identity and destroyItem removes the same view.
 */
package com.lanrera.zxbook.guide;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrera.zxbook.R;

public class UserGuidePagerAdapter extends PagerAdapter {
    int[] guideImages = {R.drawable.zx_bg_welcome1,
            R.drawable.zx_bg_welcome2,
            R.drawable.zx_bg_welcome3};

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        // The position comes from the pager, which stays below getCount.
        imageView.setImageResource(guideImages[position]);
        container.addView(imageView, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return guideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
