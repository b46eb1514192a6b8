/*
 * Subclasses FragmentPagerItemAdapter with a protected constructor that passes null for both
 * manager and pages.
 */
package com.lanrera.zxbook.book.search;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

public class SearchResultViewPagerAdapter extends FragmentPagerItemAdapter {
    protected SearchResultViewPagerAdapter() {
        super(null, null);
    }
}
