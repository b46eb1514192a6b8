/*
 * Shows the screen that follows reading a book, either at the end of its chapters or when it can
 * no longer be read. start and startNoCopyright put the book id, name and a type string into the
 * Intent. initView reads them back, applies the current reader theme, fires a stats event and
 * calls loadRecommendations. That method runs up to two independent RxJava pipelines, each
 * registered with addDisposable. One builds a grid of up to three of the user's shelf books, and
 * only for the "ending" type. The other builds a grid of up to four books from getGuestYouLike,
 * for both types. Each pipeline shows its section on success and hides it on error.
 */
package com.lanrera.zxbook.reader.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.R2;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.detail.ListItem;
import com.lanrera.zxbook.book.detail.NoneLargeItem;
import com.lanrera.zxbook.book.detail.NoneMediumItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderTopBar;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.AverageGridItemDecoration;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 一本书读完后的推荐逻辑
 * 包括未版权和正常两种情况
 */
public class ReadRecommendActivity extends SwipeBackActivity {

    @BindView(R2.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R2.id.tv_to_book_shelf)
    TextView mTvToShelf;
    @BindView(R2.id.tv_recommend_more)
    TextView mTvRecommendMore;
    @BindView(R2.id.tv_shelf)
    TextView mTvShelf;
    @BindView(R2.id.iv_recommend_arrow_right)
    ImageView mIvRecommendArrowRight;
    @BindView(R2.id.tv_recommend)
    TextView mTvRecommend;
    @BindView(R2.id.ll_info)
    LinearLayout mLlInfo;
    @BindView(R2.id.ll_shelf_book)
    LinearLayout mLlShelfBook;
    @BindView(R2.id.ll_recommend_book)
    LinearLayout mLlRecommendBook;
    @BindView(R2.id.tv_main_info)
    TextView mTvMainInfo;
    @BindView(R2.id.tv_sub_info)
    TextView mTvSubInfo;
    @BindView(R2.id.iv_book_status)
    ImageView mIvBookStatus;
    @BindView(R2.id.top_bar)
    ReaderTopBar mTopBar;
    @BindView(R2.id.top_divider)
    View mTopDivider;
    @BindView(R2.id.listview_shelf)
    RecyclerView mListviewShelf;
    @BindView(R2.id.listview_recommend)
    RecyclerView mListviewRecommend;
    @BindView(R2.id.gobookstore)
    View mGoBookStore;

    /**
     * Replaced in initView by the "type" extra. If that extra is missing the value becomes null:
     * neither text branch runs and the shelf pipeline is skipped.
     */
    private String type = "ending";

    /**
     * Used as the column count of the shelf grid and also as the maximum number of shelf books
     * shown.
     */
    private final int shelfSpan = 3;
    /**
     * Used as the column count of the recommendation grid and also as the maximum number of
     * recommended books shown.
     */
    private final int recommendSpan = 4;

    String bookName;
    BookApiService bookApi;
    boolean bookFinished;
    long bookId;
    /**
     * Assigned on an io thread inside the shelf pipeline and read right after by getReaderUserId.
     */
    User user;

    /**
     * Only this entry point puts "book_finished". Screens opened through startNoCopyright
     * therefore read it as false, and their stats event reports "updating".
     */
    public static void start(Activity context, long bookId, boolean bookFinished, String bookName) {
        Intent intent = new Intent(context, ReadRecommendActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("book_finished", bookFinished);
        intent.putExtra("bookName", bookName);
        intent.putExtra("type", "ending");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivityForResult(intent, 3005);
    }

    public static void startNoCopyright(Context context, long bookId, String bookName) {
        Intent intent = new Intent(context, ReadRecommendActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", bookName);
        intent.putExtra("type", "no_copyright");
        context.startActivity(intent);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // Swipe-to-go-back is enabled only when the current reader theme is a light theme.
        return ReadingConfig.getInstance().getTheme().isLightTheme();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_read_recommend;
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        // The annotated view fields stay null until this bind call runs, so initView's view code
        // relies on running after it.
        ButterKnife.bind(this);
        // Maps each item class to a layout and a holder class so that ArchAdapter can build rows
        // for NoneMediumItem and NoneLargeItem.
        ItemRegistry.getInstance()
                .register(NoneMediumItem.class, R.layout.zx_item_book_list_none_medium, ReadRecommendListItemHolder.class);
        ItemRegistry.getInstance()
                .register(NoneLargeItem.class, R.layout.zx_item_book_list_none_large, ReadRecommendListItemHolder.class);
    }

    @Override
    public void initView() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        bookApi = ApiServiceFactory.getInstance().create(BookApiService.class);
        Intent intent = getIntent();
        // A missing "bookId" extra gives 0. No shelf record is then filtered out as the current
        // book unless one has id 0.
        bookId = intent.getLongExtra("bookId", 0);
        bookFinished = intent.getBooleanExtra("book_finished", false);
        bookName = intent.getStringExtra("bookName");
        type = intent.getStringExtra("type");

        mTopBar.setTitle(bookName);
        // For no_copyright the shelf section is hidden and the book-store button shown.
        // mIvBookStatus is left with the image from the layout.
        if ("no_copyright".equals(type)) {
            mTvMainInfo.setText("本书暂不提供阅读");
            mTvSubInfo.setText("版权方已终止合作");
            mLlShelfBook.setVisibility(View.GONE);
            mGoBookStore.setVisibility(View.VISIBLE);
            mGoBookStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.startBookStore(ReadRecommendActivity.this);
                }
            });
        } else if ("ending".equals(type)) {
            if (bookFinished) {
                mTvMainInfo.setText("这本书已经读完啦");
                mTvSubInfo.setText("继续看看别的书吧");
                mIvBookStatus.setImageResource(theme.getBookEndRes());
            } else {
                mTvMainInfo.setText("最新章节已经看完啦");
                mTvSubInfo.setText("作者正在努力更新中");
                mIvBookStatus.setImageResource(theme.getReadEndRes());
            }
        }

        // Theme colours are applied whatever the type, after the branch-specific texts have been
        // set.
        mTvMainInfo.setTextColor(theme.getProgressColor());
        mTvSubInfo.setTextColor(theme.getSwitchColor());
        mTvShelf.setTextColor(theme.getProgressColor());
        mTvToShelf.setTextColor(theme.getSelectedIconColor());
        mLlRoot.setBackgroundColor(theme.getTitleColor());
        mTvRecommend.setTextColor(theme.getProgressColor());
        mTvRecommendMore.setTextColor(theme.getSelectedIconColor());
        mIvRecommendArrowRight.setImageResource(theme.getNextIconRes());
        mTopDivider.setBackgroundColor(theme.getBorderColor10());
        mTvToShelf.setBackgroundResource(theme.getRecommendToShelfRes());

        Window window = getWindow();
        // The theme's title colour paints both the window background and the navigation bar.
        // Whether the theme is a DayTheme is passed on for the icon colour.
        int navigationBarColor = theme.getTitleColor();
        window.getDecorView().setBackgroundColor(navigationBarColor);
        NavigationBarUtil.setNavigationBarColor(window, navigationBarColor);
        NavigationBarUtil.setNavigationBarIconColor(window, theme instanceof DayTheme);

        loadRecommendations();

        Map<String, String> params = new HashMap<>();
        // Fired on every initView. On the no_copyright path bookFinished is false, so the event
        // reports "updating".
        params.put("book_status", bookFinished ? "finished" : "updating");
        StatsUtils.dispatchEvent("page_exposed", "reader_end", params);
    }

    private void loadRecommendations() {
        if ("ending".equals(type)) {
            // Starting from just(true) on an io thread lets the user lookup and the shelf query
            // inside flatMap run off the main thread. The result is then mapped to grid items
            // before being switched back to the main thread.
            addDisposable(Observable.just(true)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Function<Boolean, ObservableSource<List<BookShelfRecord>>>() {
                        @Override
                        public ObservableSource<List<BookShelfRecord>> apply(Boolean aBoolean) throws Exception {
                            // The current user is read on the io thread so getReaderUserId can choose
                            // between the user id and -1 (no user).
                            user = UserManager.getInstance().getCurrentUser();
                            return BookShelfManager.getInstance().observeRecords(getReaderUserId());
                        }
                    })
                    .map(new Function<List<BookShelfRecord>, List<NoneLargeItem>>() {
                        @Override
                        public List<NoneLargeItem> apply(List<BookShelfRecord> bookShelfRecords) throws Exception {
                            List<NoneLargeItem> bookList = new ArrayList<>();
                            for (BookShelfRecord record : bookShelfRecords) {
                                // Records with both an empty name and an empty author are skipped,
                                // and so are records whose bookType is 0.
                                if (TextUtils.isEmpty(record.bookName) && TextUtils.isEmpty(record.auth)) {
                                    continue;
                                }
                                if (record.bookType == 0) {
                                    continue;
                                }
                                ModuleInfo info = new ModuleInfo(0L, "shelf", 0, "ReaderRecommendActivity", "shelf");
                                NoneLargeItem item = new NoneLargeItem(record.image, record.bookId, record.bookName, info);
                                bookList.add(item);
                            }
                            return bookList;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<NoneLargeItem>>() {
                        @Override
                        public void accept(List<NoneLargeItem> recordModels) throws Exception {
                            // An exception thrown in the success consumer is routed by RxJava to
                            // the error consumer below, which hides the shelf section and logs the
                            // message.
                            if (recordModels.size() == 0) {
                                throw new Exception("bookShelf records is empty");
                            }
                            // The current book is removed only after the empty check. If it was
                            // the only shelf book, the list becomes empty here and the else branch
                            // hides the section.
                            Iterator<NoneLargeItem> iterator = recordModels.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().bookId == bookId) {
                                    iterator.remove();
                                }
                            }
                            // limit = min(size, shelfSpan): five candidates show 3, two candidates
                            // show 2, and zero gives an empty adapter.
                            int limit = shelfSpan > recordModels.size() ? recordModels.size() : shelfSpan;
                            ArchAdapter adapter = new ArchAdapter();
                            adapter.addItems(recordModels.subList(0, limit));
                            if (adapter.getItemCount() > 0) {
                                mLlShelfBook.setVisibility(View.VISIBLE);
                                mListviewShelf.setAdapter(adapter);
                                adapter.setArchClickListener(new ArchClickListener() {
                                    @Override
                                    public void onClick(Action action, Object data, int position) {
                                        ListItem item = (ListItem) data;
                                        // Tapping a shelf book opens it in the reader by its id.
                                        ReaderActivity.startByBookId(ReadRecommendActivity.this, item.bookId, 5);
                                    }
                                });
                                mListviewShelf.setLayoutManager(new GridLayoutManager(ReadRecommendActivity.this, shelfSpan));
                                mListviewShelf.addItemDecoration(new AverageGridItemDecoration(
                                        (int) ResourceUtil.getDimension2(R.dimen.zx_distance_96), DisplayUtil.getScreenWidth(AppUtils.getContext()),
                                        (int) ResourceUtil.getDimension2(R.dimen.zx_distance_24)));
                            } else {
                                mLlShelfBook.setVisibility(View.GONE);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable ex) throws Exception {
                            mLlShelfBook.setVisibility(View.GONE);
                            Logger.e(className, "get shelf record exception : " + ex);
                        }
                    })
            );
        }

        // Runs for both types. A success with an empty value, or a failure flag, is thrown as an
        // exception, so the error consumer hides the section.
        addDisposable(bookApi.getGuestYouLike(bookId, 4, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> bean) throws Exception {
                        // A null value would throw a NullPointerException here, and that takes the
                        // same error path.
                        if (!bean.isSuccess() || bean.getValue().isEmpty()) {
                            throw new Exception(bean.getMessage());
                        }

                        List<NoneMediumItem> bookList = new ArrayList<>();
                        for (HomePageBean.ModuleBean.ItemsBean e : bean.getValue()) {
                            ModuleInfo info = new ModuleInfo(0, "recommend", 0, "ReaderRecommendActivity", "recommend");
                            NoneMediumItem item = new NoneMediumItem(e.coverUrl, e.bookId, e.name, e.bookMark, info);
                            bookList.add(item);
                        }

                        // limit = min(size, recommendSpan), so at most four of the returned books
                        // are shown.
                        int limit = recommendSpan > bookList.size() ? bookList.size() : recommendSpan;
                        ArchAdapter adapter = new ArchAdapter();
                        adapter.addItems(bookList.subList(0, limit));
                        mListviewRecommend.setAdapter(adapter);
                        adapter.setArchClickListener(new ArchClickListener() {
                            @Override
                            public void onClick(Action action, Object data, int position) {
                                ListItem item = (ListItem) data;
                                // Tapping a recommended book opens its detail page rather than the
                                // reader.
                                BookDetailActivity.start(ReadRecommendActivity.this, item.bookId, "ReadRecommendActivity");
                            }
                        });

                        mListviewRecommend.setLayoutManager(new GridLayoutManager(ReadRecommendActivity.this, recommendSpan));
                        mListviewRecommend.addItemDecoration(new AverageGridItemDecoration((int) ResourceUtil.getDimension2(R.dimen.zx_distance_84),
                                DisplayUtil.getScreenWidth(AppUtils.getContext()),
                                (int) ResourceUtil.getDimension2(R.dimen.zx_distance_24)));
                        // The section is shown only once the adapter, click listener and layout
                        // manager are all in place.
                        mLlRecommendBook.setVisibility(View.VISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("get recommend book exception : " + throwable);
                        mLlRecommendBook.setVisibility(View.GONE);
                    }
                })
        );
    }

    private long getReaderUserId() {
        // Returns -1 until the shelf pipeline has read a current user, and also when no user is
        // logged in.
        return null == user ? -1 : user.id;
    }

    @OnClick({R2.id.tv_to_book_shelf, R2.id.tv_recommend_more, R2.id.iv_recommend_arrow_right})
    public void onViewClicked(View view) {
        // Opens the shelf from the shelf button. Both the "more" text and its arrow open a titled
        // book list for this bookId.
        int i = view.getId();
        if (i == R.id.tv_to_book_shelf) {
            MainActivity.startBookShelf(this);
        } else if (i == R.id.tv_recommend_more || i == R.id.iv_recommend_arrow_right) {
            BookListFragment.startTitle(this, 6, bookId, 0, "看过本书的人也在看");
        }
    }

}
