/*
 * Hosts a drawer with three swipeable tabs (bookmarks, notes and catalog) that share one argument
 * bundle. The static start methods pack the book id, name, file path, current chapter and display
 * options into an intent, and hand the Book2 to CatalogFragment. onCreate reads those extras plus
 * the orientation and theme from the reading config. initData2 then builds the pager, tab colors,
 * immersive window flags and cutout padding. The catalog is the last page, and the drawer layout
 * is enabled only while it is shown. Back and the right-side space close the drawer, and the
 * drawer's finish listener ends the activity.
 */
package com.lanrera.zxbook.book.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.reader.bookmark.BookmarkFragment;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.NightTheme2;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.note.NoteListFragment;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.widget.ZXDrawerlayout;

import java.util.List;

public class ReaderCatalogActivity extends ArchActivity {
    private static final String TAG = "ReaderCatalogActivity";
    @BindView(R.id.smart_tab_layout)
    SmartTabLayout mSmartTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.ll_content)
    LinearLayout mLlContent;
    @BindView(R.id.drawer_layout)
    ZXDrawerlayout mDrawerLayout;
    /**
     * Values copied from the intent in onCreate and forwarded to each tab fragment as arguments.
     */
    private long bookId;
    private long chapterId;
    private String bookName;
    private int catalogTheme;
    private String path;
    private ReaderTheme theme;
    private int wordCount;
    /**
     * Number of pager tabs, set in initData2; until then it stays 0, which makes updateTabTitles
     * ignore every index.
     */
    private int pageCount;
    private int source;
    private boolean subsidyBook;


    /**
     * Uses startForResult when given an Activity so a result can come back; any other Context
     * falls back to a plain start, which is logged as an error.
     */
    public static void start(Context context, long currentChapterId, int type, int words, int source, Book2 book, boolean showBookmarkFragment, int fromPage) {
        if (context instanceof Activity) {
            startForResult((Activity) context, currentChapterId, type, words, source, book, showBookmarkFragment, fromPage);
        } else {
            Logger.e(TAG, "startForResult: context not a activity, replace with start");
            startWithContext(context, currentChapterId, type, words, source, book, showBookmarkFragment, fromPage);
        }
    }

    private static void startWithContext(Context context, long currentChapterId, int type, int words, int source, Book2 book, boolean showBookmarkFragment, int fromPage) {
        Intent intent = createIntent(context, currentChapterId, type, words, source, book, showBookmarkFragment, fromPage);
        // The Book2 goes to CatalogFragment through a static call before launch, since the intent
        // carries only its id, name and file path.
        CatalogFragment.setReaderBook(book);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, long currentChapterId, int type, int words, int source, Book2 book, boolean showBookmarkFragment, int fromPage) {
        Intent intent = createIntent(context, currentChapterId, type, words, source, book, showBookmarkFragment, fromPage);
        CatalogFragment.setReaderBook(book);
        // The caller receives the result under request code 3444.
        context.startActivityForResult(intent, 3444);
    }

    /**
     * The catalog type is stored under "catalogTheme" and fromPage under "type". book must be
     * non-null, since its getters are called directly. No "subsidy_book" extra is added here, so
     * onCreate reads false for launches made through these methods.
     */
    private static Intent createIntent(Context context, long currentChapterId, int type, int words, int source, Book2 book, boolean showBookmarkFragment, int fromPage) {
        Intent intent = new Intent(context, ReaderCatalogActivity.class);
        intent.putExtra("bookId", book.getBookId());
        intent.putExtra("chapterId", currentChapterId);
        intent.putExtra("bookName", book.getName());
        intent.putExtra("catalogTheme", type);
        intent.putExtra("path", book.getBookFilePath());
        intent.putExtra("words", words);
        intent.putExtra("source", source);
        intent.putExtra("bookmark", showBookmarkFragment);
        intent.putExtra("type", fromPage);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_reader_catalog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate so the screen matches the reader's
        // landscape or portrait setting.
        boolean isLandscape = ReadingConfig.getInstance().isReaderLandscape();
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = getIntent();
        bookId = intent.getLongExtra("bookId", 0);
        // Missing extras default to book 0, chapter -1 and source 0.
        chapterId = intent.getLongExtra("chapterId", -1);
        bookName = intent.getStringExtra("bookName");
        source = intent.getIntExtra("source", 0);
        subsidyBook = intent.getBooleanExtra("subsidy_book", false);
        // An empty or missing book name is replaced by the localized catalog title.
        if (TextUtils.isEmpty(bookName)) {
            bookName = this.getString(R.string.zx_catalog);
        }
        // The catalog type defaults to 1 when the extra is absent.
        catalogTheme = intent.getIntExtra("catalogTheme", 1);
        theme = ReadingConfig.getInstance().getTheme();
        path = intent.getStringExtra("path");
        wordCount = intent.getIntExtra("words", 0);
        // All fields are filled before super.onCreate, so they are already set during whatever
        // setup the base class runs there.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData2(Bundle bundle) {
        // Adds the hide-navigation, fullscreen-layout and sticky-immersive flags to whatever flags
        // the decor view already has.
        int uiVisibility = getWindow().getDecorView().getSystemUiVisibility();
        int flags = uiVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        // On Android P and later the window is laid out into the short-edge cutout; older versions
        // instead OR an extra bit into the system UI visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attr);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x80);
        }
        mSmartTabLayout.setCustomTabView(R.layout.zx_reader_catalog_top_tab_view, R.id.tab_title);
        // This listener on the tab layout keeps the tab title colors in step with the selected
        // page.
        mSmartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Logger.d(TAG, "onPageScrolled: ");
            }

            @Override
            public void onPageSelected(int pageIndex) {
                updateTabTitles(pageIndex);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The background and navigation bar follow the reader theme. NightTheme2 gets a black bar
        // and every other theme a white one, and the icon-color flag is true for every theme
        // except NightTheme2.
        mLlContent.setBackgroundColor(theme.getPageBackgroundColor());
        Window window = getWindow();
        NavigationBarUtil.setNavigationBarColor(window, theme instanceof NightTheme2 ? Color.BLACK : Color.WHITE);
        NavigationBarUtil.setNavigationBarIconColor(window, !(theme instanceof NightTheme2));
        // One bundle is shared by all three fragments, so each receives identical arguments.
        Bundle args = new Bundle();
        args.putLong("bookId", bookId);
        args.putLong("chapterId", chapterId);
        args.putString("bookName", bookName);
        args.putInt("source", source);
        args.putInt("catalogTheme", catalogTheme);
        args.putString("path", path);
        args.putInt("words", wordCount);
        args.putBoolean("subsidy_book", subsidyBook);
        // This page order fixes the indices used below: bookmark is 0, note is 1 and catalog is 2,
        // giving a pageCount of 3.
        FragmentPagerItems pages = new FragmentPagerItems(this);
        pages.add(FragmentPagerItem.of(ResourceUtil.getString2(R.string.zx_bookmark), BookmarkFragment.class, args));
        pages.add(FragmentPagerItem.of(ResourceUtil.getString2(R.string.zx_note), NoteListFragment.class, args));
        pages.add(FragmentPagerItem.of(ResourceUtil.getString2(R.string.zx_catalog), CatalogFragment.class, args));
        pageCount = pages.size();
        FragmentPagerItemAdapter mAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        mViewPager.setAdapter(mAdapter);
        mSmartTabLayout.setViewPager(mViewPager);

        Intent intent = getIntent();
        boolean showBookmarkFragment = intent.getBooleanExtra("bookmark", false);
        // Opens on the bookmark tab when the "bookmark" extra is true, otherwise on the catalog.
        // Titles are colored directly because selecting the page the pager already shows raises no
        // onPageSelected.
        updateTabTitles(showBookmarkFragment ? 0 : 2);
        mViewPager.setCurrentItem(showBookmarkFragment ? 0 : 2);
        // The drawer is enabled only on the last page, which with three pages is index 2.
        mDrawerLayout.setEnabled(mViewPager.getCurrentItem() == pageCount - 1);
        // A limit of 2 keeps all three fragments alive while swiping between them.
        mViewPager.setOffscreenPageLimit(2);
        // This second pager listener, added alongside the tab layout's, keeps the drawer's enabled
        // state in step with the page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mDrawerLayout.setEnabled(position == pageCount - 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tapping the space beside the panel closes the drawer; finish is called directly only
        // when the drawer field is null.
        findViewById(R.id.right_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer();
                } else {
                    finish();
                }
            }
        });

        // The activity ends when the drawer calls its finish listener.
        mDrawerLayout.setOnFinishListener(new ZXDrawerlayout.FinishListener() {
            @Override
            public void onFinish() {
                finish();
            }
        });

        final View rootView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Posting defers the check until the decor view is attached, when getRootWindowInsets
            // can return insets rather than null.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    WindowInsets windowInsets = rootView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            List<Rect> rects = displayCutout.getBoundingRects();
                            // Padding is added only when the cutout has at least one bounding
                            // rect. Its size is the status bar height, applied on the left in
                            // landscape and on top in portrait.
                            if (rects != null && rects.size() > 0) {
                                int margin = StatusBarUtils.getStatusBarHeight(ReaderCatalogActivity.this);
                                if (ReadingConfig.getInstance().isReaderLandscape()) {
                                    mLlContent.setPadding(margin, 0, 0, 0);
                                } else {
                                    mLlContent.setPadding(0, margin, 0, 0);
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * 更新tab标题颜色
     */
    private void updateTabTitles(int index) {
        if (mSmartTabLayout == null) {
            Logger.w(TAG, "smartTabLayout is null");
            return;
        }
        // Out-of-range indices are ignored; with a pageCount of 3, index 3 or -1 returns without
        // recoloring.
        if (pageCount < 0 || index < 0 || index >= pageCount) {
            return;
        }
        for (int tabPosition = 0; tabPosition < pageCount; tabPosition++) {

            View view = mSmartTabLayout.getTabAt(tabPosition);
            if (view != null) {
                /**
                 * TODO：改用ViewPager的OnPageChangeListener的onPageSelected回调来刷新，
                 * 这里可能会出现以下值为null的情况
                 */
                TextView titleTv = (TextView) view.findViewById(R.id.tab_title);
                if (titleTv != null) {
                    // The selected tab gets the theme highlight color and every other tab the
                    // subtitle color; tabs or titles not yet created are skipped with a log entry.
                    titleTv.setTextColor(index == tabPosition ? theme.getHighlightColor() : theme.getSubtitleColor());
                } else {
                    Logger.d("onPageSelected --- titleTv is null in tab position " + tabPosition);
                }
            } else {
                Logger.d("onPageSelected --- view is null " + tabPosition);
            }
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public boolean isStatusBarTransparent() {
        // Returns false so the base class treats this screen's status bar as not transparent.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer rather than finishing directly; the finish comes later through
        // the drawer's FinishListener.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer();
        } else {
            finish();
        }
    }
}
