/*
 * Shows one or more book lists described by a link URL. start puts the URL in the intent, and
 * initData reads pageType, pageId and showType from its query and requests the page list. Each
 * list kept becomes a BookListFragment page in a ViewPager. Single-page mode (mShowType 1) hides
 * the tab strip and shows the list title in the title bar; tab mode (0) shows tabs and an empty
 * title. Every page selection logs a booklist exposure.
 */
package com.lanrera.zxbook.book.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.list.BaseItemMapper;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class PageListActivity extends SwipeBackActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "PageListActivity";
    @BindView(R.id.title_view)
    CommonTitleView mTitleView;
    @BindView(R.id.stl_tab)
    SmartTabLayout mStlTab;
    @BindView(R.id.state_layout)
    StateLayout mStateLayout;
    @BindView(R.id.view_page)
    ViewPager mViewPage;

    /**
     * 1 for single-page mode, 0 for tabs; initData can override the value from the URL after
     * seeing the response.
     */
    private int mShowType;
    /**
     * Page id from the link, 0 when absent or not a number; 0 lets single-page mode take the first
     * list.
     */
    private long mPageId;
    private String mPageType;
    private HomePageViewPagerAdapter mPagerAdapter;

    public static void start(Context context, String mLinkUrl) {
        Intent intent = new Intent(context, PageListActivity.class);
        intent.putExtra("linkUrl", mLinkUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_page_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mTitleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mStateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                initData();
            }
        });
        mStlTab.setCustomTabView(R.layout.zx_home_page_tab_item, R.id.tv_name);
        mStlTab.setOnPageChangeListener(this);
    }

    @Override
    public void initData() {
        mStateLayout.showLoading();
        // pageId falls back to 0. showType is read only when pageId is non-zero; otherwise
        // mShowType keeps its current value.
        String linkUrl = getIntent().getStringExtra("linkUrl");
        Uri uri = Uri.parse(linkUrl);
        mPageType = uri.getQueryParameter("pageType");
        mPageId = StringUtil.parseLong(uri.getQueryParameter("pageId"), 0);
        if (mPageId != 0) {
            mShowType = StringUtil.parseInt(uri.getQueryParameter("showType"), 0);
        }

        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class).getPageList(mPageId, mPageType, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean>() {
                    @Override
                    public void accept(HttpResultBean bean) throws Exception {
                        // Throwing here routes the failure to the error consumer below, which
                        // shows the error state.
                        if (!bean.isSuccess()) {
                            throw new Exception(bean.getMessage());
                        }

                        List<HomePageBean> items = (List<HomePageBean>) bean.getValue();
                        FragmentPagerItems.Creator adapter = FragmentPagerItems.with(PageListActivity.this);
                        int initialPage = 0;
                        //当展示为1页时，则无页标签
                        if (items.size() <= 1) {
                            mShowType = 1;
                        }
                        // Keeps only the first list whose id equals pageId, or the first list when
                        // pageId is 0, and shows its title. With ids 5, 7, 9 and pageId 7, only
                        // the list with id 7 is added. If no id matches, nothing is added and the
                        // empty state follows.
                        if (mShowType == 1) {
                            for (HomePageBean item : items) {
                                if (mPageId == 0 || mPageId == item.id) {
                                    Bundle bundle = BookListFragment.buildArguments(item, BaseItemMapper.mapHomePageByName(item, "booklist"));
                                    adapter.add(FragmentPagerItem.of(item.title, BookListFragment.class, bundle));
                                    mTitleView.setTitle(item.title);
                                } else {
                                    continue;
                                }
                                break;
                            }

                        } else {
                            // Adds every list; the initial page is the last list with modules, or
                            // 0 if none have them.
                            for (int i = 0; i < items.size(); i++) {
                                HomePageBean item = items.get(i);
                                Bundle bundle = BookListFragment.buildArguments(item, BaseItemMapper.mapHomePageByName(item, "booklist"));
                                adapter.add(FragmentPagerItem.of(item.title, BookListFragment.class, bundle));

                                if (item.modules != null) {
                                    initialPage = i;
                                }
                            }
                        }

                        mPagerAdapter = new HomePageViewPagerAdapter(getSupportFragmentManager(), adapter.create());
                        mViewPage.setAdapter(mPagerAdapter);

                        // The final layout follows the page count, not the requested mode: zero
                        // shows the empty state, and one hides the tabs.
                        int count = mPagerAdapter.getCount();
                        if (count == 0) {
                            mStateLayout.showEmpty();
                        } else if (count == 1) {
                            mShowType = 1;
                            mStateLayout.clear();
                            mStlTab.setVisibility(View.GONE);
                            mViewPage.setCurrentItem(initialPage);
                            // Setting the limit to the page count keeps every page alive off
                            // screen.
                            mViewPage.setOffscreenPageLimit(mPagerAdapter.getCount());
                        } else {
                            mShowType = 0;
                            mStateLayout.clear();
                            mStlTab.setVisibility(View.VISIBLE);
                            mTitleView.setTitle("");
                            mStlTab.setViewPager(mViewPage);
                            mViewPage.setCurrentItem(initialPage);
                            mViewPage.setOffscreenPageLimit(mPagerAdapter.getCount());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Catches errors from the request and from the success consumer alike.
                        mStateLayout.hideOnError();
                        Logger.e(TAG, "init data exception : " + throwable);
                    }
                })
        );
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mShowType == 0) {
            int childCount = mViewPage.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mStlTab.getTabAt(i);
                TextView name = view.findViewById(R.id.tv_name);
                name.setTextColor(getResources().getColor(i == position ? R.color.zx_color_red_100 : R.color.zx_color_black_33));
                name.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));
            }
        }
        reportPageStat();
    }

    /**
     * Logs the current page's title and the link's pageType under the booklist event; pageType is
     * stored as read, so it is null when the link has none.
     */
    private void reportPageStat() {
        if (mViewPage != null) {
            int currentItem = mViewPage.getCurrentItem();
            CharSequence pageTitle = mPagerAdapter.getPageTitle(currentItem);
            HashMap<String, String> props = new HashMap<>();
            props.put("title", pageTitle.toString());
            props.put("page_type", mPageType);
            StatsUtils.trackPageExposed("booklist", props);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
