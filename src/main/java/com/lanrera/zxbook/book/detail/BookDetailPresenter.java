/*
 * Drives the book detail screen. Each public load or check method builds an RxJava chain that does
 * blocking work on the io scheduler, then switches to the main thread and hands the outcome to the
 * view. Every subscription is registered through view.addDisposable, so the view controls how long
 * it lives. The user field is refreshed by loadData and checkInBookshelf and read by getUserId, so
 * the bookshelf and purchase calls use whichever user was fetched last, or -1 before any fetch.
 * loadData also sets subsidySupported, which isSubsidySupported reports.
 */
package com.lanrera.zxbook.book.detail;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.ModuleInfo;
import com.lanrera.zxbook.base.stat.StatPageInfo;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.reader.entrance.ReadAwardApi;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BookDetailPresenter {

    /**
     * Receives every result. It is package-private and is assigned only in the constructor.
     */
    BookDetailContract.BookDetailView view;
    /**
     * Upper bound on the number of items requested for, and kept in, each recommendation list.
     */
    private final int recommendCount = 9;
    private final int defaultLimit = recommendCount + 2;
    /**
     * The user last read from UserManager. It is null when nobody is signed in, or before loadData
     * or checkInBookshelf has run.
     */
    private User user;
    /**
     * Written on the io thread inside loadData. It stays false until a non-null charge bean has
     * loaded.
     */
    private boolean subsidySupported;
    private BookApiService bookApi;

    public BookDetailPresenter(BookDetailContract.BookDetailView view) {
        this.view = view;
        // Built once per presenter and reused by loadRecommend and loadSameAuthor.
        bookApi = ApiServiceFactory.getInstance().create(BookApiService.class);
    }

    public boolean isSubsidySupported() {
        return subsidySupported;
    }

    /**
     * Loads the charge details for bookId, resolving the current user and VIP state first. A null
     * bean and any exception both end in hideOnError on the state view; otherwise the bean goes to
     * showChargeInfo.
     */
    public void loadData(final long bookId) {
        view.addDisposable(Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, BookDetailChargeBean>() {
                    @Override
                    public BookDetailChargeBean apply(Boolean isDetail) throws Exception {
                        user = UserManager.getInstance().getCurrentUser();
                        boolean isVip = false;
                        if (user != null) {
                            // With no signed-in user the VIP check is skipped and isVip stays
                            // false.
                            isVip = UserManager.getInstance().checkVipStatus(false, user.id);
                        }
                        view.showLoading(isVip);
                        BookDetailChargeBean bookDetailChargeBean = BookManager.getInstance().getBookDetailServiceFirst(bookId);
                        if (bookDetailChargeBean != null) {
                            // A missing user is passed to the cached user info lookup as id -1L.
                            subsidySupported = bookDetailChargeBean.supportSubsidy(UserManager.getInstance().getCachedUserInfo(user == null ? -1L : user.id));
                            // The ad award is offered only when the book supports task-based free
                            // reading and the user is not VIP. Here readAdAward is false, whereas
                            // loadAdAward passes true.
                            if (bookDetailChargeBean.supportTaskLimitFree() && !isVip) {
                                AdAwardBean awardBean = AdAwardManager.getInstance().getAwardInfo();
                                view.showAdAward(awardBean, false);
                            }
                        }
                        return bookDetailChargeBean;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookDetailChargeBean>() {
                    @Override
                    public void accept(BookDetailChargeBean bookDetailChargeBean) throws Exception {
                        if (bookDetailChargeBean == null) {
                            view.getStateView().hideOnError();
                        } else {
                            Logger.d("BookDetailPresenter", "load book: " + bookDetailChargeBean.toString());
                            view.showChargeInfo(bookDetailChargeBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("BookDetailPresenter", "loadData exception : " + throwable.toString());
                        view.getStateView().hideOnError();
                    }
                }));
    }

    /**
     * Fetches award info on the io thread and shows it with readAdAward set to true. Errors are
     * only logged, so the view gets no callback on failure.
     */
    public void loadAdAward() {
        view.addDisposable(Observable
            .fromCallable(
                new Callable<AdAwardBean>() {
                    @Override
                    public AdAwardBean call() throws Exception {
                        return fetchAdAward();
                    }
                }
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new Consumer<AdAwardBean>() {
                    @Override
                    public void accept(AdAwardBean result) throws Exception {
                        onAdAward(result);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        logAdAwardError(e);
                    }
                }
            )
        );
    }

    private static AdAwardBean fetchAdAward() throws Exception {
        return AdAwardManager.getInstance().getAwardInfo();
    }

    private void onAdAward(AdAwardBean result) throws Exception {
        view.showAdAward(result, true);
    }

    private static void logAdAwardError(Throwable e) throws Exception {
        Logger.e("BookDetailPresenter", e);
    }

    /**
     * Loads one chapter's text for the preview. subscribeOn sits after map but still moves the map
     * onto the io thread, because subscribeOn applies to the whole upstream. On any error the view
     * still gets showTryRead, with an empty content string.
     */
    public void loadTryRead(final long bookId, final String title, final long chapterId, final long extra) {
        view.addDisposable(Observable.just(true)
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        Logger.d("BookDetailPresenter", "loadTryReadContent: " + System.currentTimeMillis());
                        // The user id comes straight from UserManager, not from the cached user
                        // field. The chapterId parameter selects the content, while extra is what
                        // reaches showTryRead as its chapterId argument.
                        return BookManager.getInstance().getBookContent(UserManager.getInstance().getUserId(), bookId, chapterId, false).getContent();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        view.showTryRead(title, s, extra);
                        Logger.d("BookDetailPresenter", "loadTryReadContent: " + System.currentTimeMillis());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showTryRead(title, "", extra);
                        Logger.d("BookDetailPresenter", "accept: " + throwable);
                    }
                })
        );
    }

    /**
     * Requests guess-you-like books with recommendCount and 0, and converts each one into a
     * ListItem tagged with recommend module info. It stops at recommendCount, so 12 returned books
     * yield 9 items. A failed or empty result is turned into an exception so that the error
     * consumer runs and the view receives null.
     */
    public void loadRecommend(long bookId) {
        view.addDisposable(bookApi.getGuestYouLike(bookId, recommendCount, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> resultBean) throws Exception {
                        if (resultBean.isSuccess() && !resultBean.getValue().isEmpty()) {
                            List<HomePageBean.ModuleBean.ItemsBean> itemsBeans = resultBean.getValue();
                            List<ListItem> items = new ArrayList<>();
                            for (HomePageBean.ModuleBean.ItemsBean item : itemsBeans) {
                                // A fresh ModuleInfo is built for each item, so each item's
                                // hasExposed flag in ListItemViewHolder is tracked separately.
                                ModuleInfo moduleInfo = new ModuleInfo(new StatPageInfo("bookDetail"), 0L, "recommend", 0, "recommend");
                                ListItem listItem = new ListItem(item.coverUrl, item.bookId, item.name, moduleInfo);
                                items.add(listItem);
                                if (items.size() >= recommendCount) {
                                    break;
                                }
                            }
                            view.showRecommend(items);
                            return;
                        }
                        // Throwing inside the success consumer makes RxJava route the exception to
                        // the error consumer below.
                        throw new Exception(resultBean.getMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("BookDetailPresenter", "loadRecommend exception : " + throwable);
                        view.showRecommend(null);
                    }
                }));
    }

    /**
     * Follows loadRecommend step for step but calls getSameAuthor with an extra false argument.
     * Items get the same recommend module info, and any failure, including an empty list, gives
     * showSameAuthor null.
     */
    public void loadSameAuthor(long bookId) {
        view.addDisposable(bookApi.getSameAuthor(bookId, false, recommendCount, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> resultBean) throws Exception {
                        if (resultBean.isSuccess() && !resultBean.getValue().isEmpty()) {
                            List<HomePageBean.ModuleBean.ItemsBean> itemsBeans = resultBean.getValue();
                            List<ListItem> items = new ArrayList<>();
                            for (HomePageBean.ModuleBean.ItemsBean item : itemsBeans) {
                                ModuleInfo moduleInfo = new ModuleInfo(new StatPageInfo("bookDetail"), 0L, "recommend", 0, "recommend");
                                ListItem listItem = new ListItem(item.coverUrl, item.bookId, item.name, moduleInfo);
                                items.add(listItem);
                                if (items.size() >= recommendCount) {
                                    break;
                                }
                            }
                            view.showSameAuthor(items);
                            return;
                        }
                        throw new Exception(resultBean.getMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("BookDetailPresenter", "loadSameAuthorWorks exception : " + throwable);
                        view.showSameAuthor(null);
                    }
                }));
    }

    /**
     * Reloads the user field before querying, so the lookup uses the current user id, or -1 with
     * no user. Errors are only logged, so the view keeps whatever bookshelf state it last showed.
     */
    public void checkInBookshelf(final long bookId) {
        view.addDisposable(Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        user = UserManager.getInstance().getCurrentUser();
                        return BookShelfManager.getInstance().existsRecord(bookId, "", getUserId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        view.showInBookshelf(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.e("query book shelf exception : " + throwable);
                    }
                }));
    }

    /**
     * Inserts the record unless it already exists for the id from getUserId, which reflects the
     * user field as last loaded. The chain emits true only when an insert happened, and only then
     * is a toast shown confirming the book was added to the shelf.
     */
    public void addToBookshelf(final BookShelfRecord record) {
        view.addDisposable(Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        if (BookShelfManager.getInstance().existsRecord(record.bookId, "", getUserId())) {
                            return false;
                        }
                        BookShelfManager.getInstance().insertRecord(record, getUserId());
                        // Starts a second, independent subscription that refreshes the view's
                        // bookshelf indicator. Its result arrives separately from this chain's
                        // toast.
                        checkInBookshelf(record.bookId);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            ToastUtil.showShort("加入书架成功");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d("BookDetailPresenter", "add bookshelf throwable: " + throwable);
                    }
                }));
    }

    /**
     * Reads the whole-buy flag for the current user id and pushes it to showWholeBuy from
     * doOnNext, which runs on the main thread after observeOn.
     */
    public void checkWholeBuy(final long bookId) {
        view.addDisposable(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PurchaseManager.getPurchaseInfoServerFirst(getUserId(), bookId).isWholeBuy();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        view.showWholeBuy(aBoolean);
                    }
                })
                .subscribe());
    }

    /**
     * Flattens the catalog into a single chapter list. A bookId of 0 returns without touching the
     * view. A null catalog yields an empty list, and an exception yields showCatalog(null).
     */
    public void loadCatalog(final long bookId) {
        if (bookId == 0L) {
            return;
        }
        view.addDisposable(Observable.just(true)
                .map(new Function<Boolean, List<CatalogBean.ChapterBean>>() {
                    @Override
                    public List<CatalogBean.ChapterBean> apply(Boolean aBoolean) throws Exception {
                        Logger.d("BookDetailPresenter", "loadCatalog: " + System.currentTimeMillis());
                        List<CatalogBean.ChapterBean> chapters = new ArrayList<>();
                        CatalogBean catalogBean = BookManager.getInstance().getCatalog(bookId);
                        if (catalogBean == null) {
                            return chapters;
                        }
                        // Top-level chapters take precedence, and volumes are read only when
                        // chapters is null. For example, two volumes of 3 and 4 chapters give a
                        // 7-item list in volume order.
                        if (catalogBean.chapters != null) {
                            chapters.addAll(catalogBean.chapters);
                        } else if (catalogBean.volumes != null) {
                            int i = 0;
                            int size = catalogBean.volumes.size();
                            while (i < size) {
                                chapters.addAll(catalogBean.volumes.get(i).chapters);
                                i++;
                            }
                        }
                        return chapters;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CatalogBean.ChapterBean>>() {
                    @Override
                    public void accept(List<CatalogBean.ChapterBean> chapters) throws Exception {
                        Logger.d("BookDetailPresenter", "loadCatalog: " + System.currentTimeMillis());
                        view.showCatalog(chapters);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.d("BookDetailPresenter", "loadCatalog: " + throwable);
                        view.showCatalog(null);
                    }
                }));
    }

    /**
     * Creates a ReadAwardApi on each call and unwraps the response value. Failures are logged at
     * info level and shown as a null award.
     */
    public void loadFreeReadAward() {
        view.addDisposable(
                Observable
                        .just(true)
                        .map(new Function<Boolean, ReadAwardBean>() {
                            @Override
                            public ReadAwardBean apply(Boolean aBoolean) throws Exception {
                                return ApiServiceFactory.getInstance().create(ReadAwardApi.class).getFreeReadAwardBean().getValue();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<ReadAwardBean>() {
                                    @Override
                                    public void accept(ReadAwardBean readAwardBean) throws Exception {
                                        view.showReadAward(readAwardBean);
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        Logger.i("BookDetailPresenter", "loadFreeReadAward: ", throwable);
                                        view.showReadAward(null);
                                    }
                                }
                        ));
    }

    /**
     * -1 stands for no user. The value comes from the user field as last set, not from a fresh
     * lookup.
     */
    public long getUserId() {
        return user == null ? -1 : user.id;
    }

}
