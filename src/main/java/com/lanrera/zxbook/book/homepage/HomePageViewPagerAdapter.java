/*
 * Pager adapter over a FragmentPagerItems list that creates each page fragment on first request
 * and keeps it in a cache keyed by position. getItem therefore returns the same instance for a
 * position on later calls. HomePageFragment and PageListActivity rely on this to reach page
 * fragments directly. Titles and page widths come from the matching FragmentPagerItem, and page
 * state handling follows FragmentStatePagerAdapter.
 */
package com.lanrera.zxbook.book.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class HomePageViewPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentPagerItems mPageItems;
    /**
     * Created fragments by position, sized to the page count; this class never removes entries, so
     * they last for the adapter's lifetime.
     */
    private final SparseArrayCompat<Fragment> mFragmentCache;

    public HomePageViewPagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm);
        mPageItems = pages;
        mFragmentCache = new SparseArrayCompat<>(mPageItems.size());
    }

    @Override
    public int getCount() {
        return mPageItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = getCachedFragment(position);
        if (fragment != null) {
            return fragment;
        }

        // Builds the fragment from the item's class and arguments, using the items' context.
        fragment = getPageItem(position).instantiate(
                mPageItems.getContext(), position);

        mFragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getPageItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        // Fraction of the pager width this page takes, as given by its item.
        return getPageItem(position).getWidth();
    }

    private Fragment getCachedFragment(int position) {
        return mFragmentCache.get(position);
    }

    private FragmentPagerItem getPageItem(int position) {
        return mPageItems.get(position);
    }

}
