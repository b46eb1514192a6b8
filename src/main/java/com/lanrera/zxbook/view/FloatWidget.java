/*
 * Shows a floating corner widget in one of three forms: an image entry that either opens a
 * recommendation dialog or routes a URL, a two-cover book carousel, or feed ads shown one at a
 * time. loadWidgetInfo is the entry point: it stops if the user closed the widget earlier today,
 * starts RefreshHandler ticks that drive rotateAd when an ad configuration exists for the float
 * position, and otherwise fetches widget info and passes it to showWidget on the main thread. Each
 * show method clears the children and inflates its own layout, so later findViewById calls see
 * only the latest layout. The host must call onResume and onPause to start and stop the carousel,
 * the refresh timer and the ad tracker; closing stores today's day index so later loads are
 * skipped until the next local day.
 */
package com.lanrera.zxbook.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.AdRequestManager;
import com.lanrera.zxbook.base.config.AdConfig;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.common.widget.floatwindow.FloatWidgetBean;
import com.lanrera.zxbook.common.widget.floatwindow.FloatWindowService;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.device.DeviceInfo;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean.WindowContentBean.BooksBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FloatWidget extends RelativeLayout {
    /**
     * Set by showEntry and showBooks and read by the click handlers and stat builders; it stays
     * null on the ad path, so those handlers return early or add no URL fields.
     */
    FloatWidgetBean floatWidgetBean;
    /**
     * Set through setDialogListener; while null, a click on a dialog-type entry does nothing.
     */
    DialogListener dialogListener;
    /**
     * Views from the latest feed ad response; rotateAd shows one per refresh tick, in order.
     */
    private List<View> adViews = new ArrayList<>();
    private AdRequestManager adTracker = new AdRequestManager();
    /**
     * Index into adViews of the next ad to show; rotateAd resets it to 0 once it runs past the
     * end.
     */
    private int adIndex = 0;
    /**
     * The outgoing cover moves left by slideDistanceX and up by slideDistanceY; the incoming cover
     * starts from (+X, -Y) and ends at rest.
     */
    private final int slideDistanceX = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_81);
    private final int slideDistanceY = ResourceUtil.getDimensionPixelSize2(R.dimen.zx_distance_4);
    /**
     * Kept so the running carousel can be cancelled before a new one starts and on pause or
     * detach.
     */
    private AnimatorSet animatorSet;
    /**
     * Created only in showBooks, so startBookAnimation does nothing until the book layout has been
     * shown; it also carries the 5-second carousel repeat.
     */
    private Handler handler;
    /**
     * The tick interval is read from AdConfig once, when the widget is built.
     */
    private RefreshHandler refreshHandler = new RefreshHandler(this, AdConfig.AD_FLOAT_WIDGET_INTERVAL.getIntValue());

    public FloatWidget(Context context) {
        this(context, null);
    }

    public FloatWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A dialog-type bean takes its images from recommendImg and recommendClose, a jump-type bean
     * from img and close; any other type returns after inflating and storing the bean, leaving
     * visibility unchanged.
     */
    private void showEntry(Context context, FloatWidgetBean info) {
        removeAllViews();
        inflate(context, R.layout.zx_view_float_widget, this);
        ImageView close = findViewById(R.id.close);
        WebPImageView entry = findViewById(R.id.entryImg);

        // One listener serves both views; onWidgetClick tells them apart by view id.
        OnClickListener listener = v -> onWidgetClick(v);
        entry.setOnClickListener(listener);
        close.setOnClickListener(listener);

        this.floatWidgetBean = info;

        String imgUrl;
        String closeUrl;

        if (info.isDialog()) {
            imgUrl = info.recommendImg;
            closeUrl = info.recommendClose;
        } else if (info.isJump()) {
            imgUrl = info.img;
            closeUrl = info.close;
        } else {
            return;
        }

        // The entry view is a WebPImageView, so WebP URLs get the WebP loader and all others the
        // normal one.
        if (ImageUtils.isWebpUrl(imgUrl)) {
            ImageUtils.loadWebp(entry, imgUrl);
        } else {
            ImageUtils.loadImage(entry, imgUrl);
        }

        ImageUtils.loadImageWithPlaceholder(close, closeUrl, R.color.zx_transparent, R.drawable.zx_ic_close);
        setVisibility(VISIBLE);
    }

    /**
     * A close click sends the close stat with the books flag false and then closes; an entry click
     * goes to onEntryClick.
     */
    private void onWidgetClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            StatsUtils.dispatchEvent("click_close_float_windows", null, buildStatParams(false));
            closeWidget();
        } else if (id == R.id.entryImg) {
            onEntryClick();
        }
    }

    /**
     * Shows the first book on the left with its title and, when there is a second book, puts it on
     * the right and starts the carousel; with one book nothing moves, and with none the empty
     * layout is still made visible.
     */
    private void showBooks(Context context, FloatWidgetBean info) {
        removeAllViews();
        inflate(context, R.layout.zx_view_float_widget_books, this);
        ImageView close = findViewById(R.id.close);
        ImageView booksLeft = findViewById(R.id.iv_book);
        ImageView booksRight = findViewById(R.id.iv_book_next);
        TextView tvTitle = findViewById(R.id.tv_title);
        // A new Handler bound to this thread's looper replaces any earlier one.
        handler = new Handler();

        close.setOnClickListener(view -> onBooksCloseClick(view));
        this.floatWidgetBean = info;

        setVisibility(VISIBLE);
        if (!this.floatWidgetBean.books.isEmpty()) {
            BooksBean book0 = this.floatWidgetBean.books.get(0);
            ImageUtils.loadRoundedImage(getContext(), booksLeft, book0.coverUrl, 2);
            // The tag is what startBookAnimation and onSlideFinished read and rewrite; the click
            // listener opens the book captured here.
            booksLeft.setTag(book0);
            booksLeft.setOnClickListener(view -> onBookClick(book0, view));
            tvTitle.setText(book0.name);
        }

        // Only with at least two books is there a second cover to slide in, so only then is the
        // carousel started.
        if (this.floatWidgetBean.books.size() > 1) {
            BooksBean book1 = this.floatWidgetBean.books.get(1);
            ImageUtils.loadRoundedImage(getContext(), booksRight, book1.coverUrl, 2);
            booksRight.setTag(book1);
            booksRight.setOnClickListener(view -> onNextBookClick(book1, view));
            startBookAnimation();
        }
    }

    /**
     * The books layout reports its close with the books flag set to true.
     */
    private void onBooksCloseClick(View view) {
        StatsUtils.dispatchEvent("click_close_float_windows", null, buildStatParams(true));
        closeWidget();
    }

    private void onBookClick(BooksBean books, View view) {
        openBook(books.bookId);
    }

    private void onNextBookClick(BooksBean books, View view) {
        openBook(books.bookId);
    }

    /**
     * Replaces the current layout with the ad layout and puts the given ad view into its
     * container.
     */
    private void showAdView(View adView) {
        removeAllViews();
        inflate(getContext(), R.layout.zx_view_float_widget_ad, this);
        ImageView close = findViewById(R.id.close);
        FrameLayout layoutContainer = findViewById(R.id.fl_ad_container);
        layoutContainer.addView(adView);

        close.setOnClickListener(view -> onAdCloseClick(view));
        setVisibility(VISIBLE);
    }

    /**
     * Ad closes are reported with the books flag set to true, the same as the books layout.
     */
    private void onAdCloseClick(View view) {
        StatsUtils.dispatchEvent("click_close_float_windows", null, buildStatParams(true));
        closeWidget();
    }

    /**
     * Requests one feed ad for the float position with a 5000 ms timeout and one retry, sized to
     * the widget's current width and height. The context is cast to Activity, so the widget must
     * be created with an Activity context.
     */
    private void loadFeedAd() {
        FeedAdConfig config = new FeedAdConfig();
        config.setTimeout(5000);
        config.setEventBean(new EventBean.Builder().pageName("main").build());
        config.setActivity((Activity) getContext());
        config.setAdCount(1);
        config.setMaxRetryTimes(1);
        config.setPositionCode(PositionCode.ad_float_widget);

        // Before the first layout pass, getWidth and getHeight return 0.
        config.setAdViewWidth(getWidth());
        config.setAdViewHeight(getHeight());

        config.setListener(new ZXFeedAdListener() {
            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdFreeClicked() {

            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdStats(String event, Map<String, String> params) {

            }

            // A successful request is handed to adTracker as active, so it is paused, resumed and
            // released along with the widget.
            @Override
            public void onAdRequestSuccess(AdRequest request) {
                adTracker.activateRequest(request);
            }

            @Override
            public void onAdViewCreated(List<View> viewList, AdRequest request) {
                // A null or empty list leaves adViews as it was, so the next refresh tick runs
                // loadFeedAd again.
                if (viewList != null && !viewList.isEmpty()) {
                    adViews.clear();
                    adViews.addAll(viewList);
                    // Shows the first new ad at once instead of waiting for the next tick.
                    rotateAd();
                }
            }

            @Override
            public void onAdRequestError(int errorId, String errorMsg, AdRequest request) {
                // A failed request is reported to the tracker as closed.
                adTracker.onRequestClosed(request);
            }
        });
        // The request returned by AdLoader.load is stored in the tracker as pending until one of
        // the callbacks above fires.
        adTracker.setPendingRequest(AdLoader.load(config));
    }

    /**
     * Runs on each refresh tick and after each new ad batch. For example, with one ad view the
     * first tick shows view 0 and sets adIndex to 1; the next tick finds size 1 not greater than
     * 1, resets the index, clears the list and loads again, and the load callback shows the new
     * view 0.
     */
    void rotateAd() {
        // A close earlier today or a missing ad configuration clears the refresh handler's queue
        // and its scheduled flag.
        if (isClosedToday()) {
            refreshHandler.cancel();
            return;
        }
        if (!hasAdConfig()) {
            refreshHandler.cancel();
            return;
        }
        if (adViews.isEmpty()) {
            loadFeedAd();
            return;
        }
        int posterADViewCount = adViews.size();
        if (posterADViewCount > adIndex) {
            View holder = adViews.get(adIndex);
            showAdView(holder);
            adIndex++;
        } else {
            adIndex = 0;
            adViews.clear();
            loadFeedAd();
        }
    }

    /**
     * Sends the book click stat with the book id, then opens the reader on that book.
     */
    private void openBook(long bookId) {
        Map<String, String> map = new HashMap<>();
        map.put("book_id", String.valueOf(bookId));
        StatsUtils.dispatchEvent("click_float_windows_books", null, map);
        ReaderActivity.startByBookId(getContext(), bookId, 18);
    }

    /**
     * Each run slides the visible cover out and the parked cover in, then posts itself again after
     * 5000 ms. The whole slide takes 2000 ms, so it ends before the next run starts.
     */
    private void startBookAnimation() {
        // Stops when the host Activity has been destroyed.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
        }
        if (handler == null) {
            return;
        }
        cancelAnimations(animatorSet);
        ImageView booksLeft = findViewById(R.id.iv_book);
        ImageView booksRight = findViewById(R.id.iv_book_next);
        TextView tvTitle = findViewById(R.id.tv_title);

        ImageView in;
        ImageView out;
        // onSlideFinished parks the outgoing cover at +slideDistanceX, so the cover with a
        // positive X offset is the one waiting to come in. On the first run both are at 0, so the
        // right cover comes in and the left one goes out.
        if (booksLeft.getTranslationX() > 0) {
            in = booksLeft;
            out = booksRight;
        } else {
            in = booksRight;
            out = booksLeft;
        }

        BooksBean inBooks = (BooksBean) in.getTag();
        // An untagged incoming cover means no book to show; nothing is rescheduled and the
        // carousel stops.
        if (inBooks != null) {
            int slideX = slideDistanceX;
            int slideY = slideDistanceY;
            animatorSet = new AnimatorSet();
            // Timeline: the outgoing cover rises over 0-330 ms and then moves left over 330-1000
            // ms; the incoming cover moves in from the right over 1000-1670 ms and drops into
            // place over 1670-2000 ms.
            ObjectAnimator outXAnimator = ObjectAnimator.ofFloat(out, "TranslationX", 0, -slideX);
            outXAnimator.setDuration(670);
            outXAnimator.setInterpolator(new LinearInterpolator());
            outXAnimator.setStartDelay(330);
            ObjectAnimator outYAnimator = ObjectAnimator.ofFloat(out, "TranslationY", 0, -slideY);
            outYAnimator.setDuration(330);
            outYAnimator.setInterpolator(new LinearInterpolator());
            ObjectAnimator inXAnimator = ObjectAnimator.ofFloat(in, "TranslationX", slideX, 0);
            inXAnimator.setDuration(670);
            inXAnimator.setStartDelay(1000);
            inXAnimator.setInterpolator(new LinearInterpolator());
            ObjectAnimator inYAnimator = ObjectAnimator.ofFloat(in, "TranslationY", -slideY, 0);
            inYAnimator.setDuration(330);
            inYAnimator.setStartDelay(1670);
            inYAnimator.setInterpolator(new LinearInterpolator());
            // The last animator to finish resets the covers for the next run.
            inYAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onSlideFinished(in, out);
                }
            });

            animatorSet.playTogether(outXAnimator, outYAnimator, inXAnimator, inYAnimator);
            animatorSet.start();
            // The title changes to the incoming book as soon as the slide starts.
            tvTitle.setText(inBooks.name);
            // Clears earlier posts so only one repeat is ever pending.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> startBookAnimation(), 5000);
        }
    }

    /**
     * Restarts the carousel (which does nothing without the book layout), starts the refresh timer
     * if it is not flagged as scheduled, and resumes the ad tracker.
     */
    public void onResume() {
        startBookAnimation();
        refreshHandler.ensureScheduled();
        adTracker.onResume();
    }

    /**
     * Stops the carousel and its pending repeat, clears queued refresh ticks and pauses the ad
     * tracker.
     */
    public void onPause() {
        cancelAnimations(animatorSet);
        refreshHandler.cancel();
        adTracker.onPause();
    }

    /**
     * Sets the incoming cover at rest and parks the outgoing one at (+X, -Y), the start pose of
     * the incoming animators, then loads the book after the incoming one into the parked cover.
     * With books A, B and C: B slides in and C is loaded on the left; next C slides in, and
     * because C is the last book, A is loaded.
     */
    private void onSlideFinished(ImageView in, ImageView out) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity == null || activity.isDestroyed()) {
                return;
            }
        }
        if (in == null || out == null) {
            return;
        }

        out.setTranslationX(slideDistanceX);
        out.setTranslationY(-slideDistanceY);
        in.setTranslationY(0);
        in.setTranslationX(0);

        BooksBean inBooks = (BooksBean) in.getTag();
        if (inBooks != null) {
            // indexOf returns -1 for a tag not in the list, and -1 < size - 1 then selects get(0).
            int index = floatWidgetBean.books.indexOf(inBooks);
            BooksBean outBooks;
            if (index < floatWidgetBean.books.size() - 1) {
                outBooks = floatWidgetBean.books.get(index + 1);
            } else {
                outBooks = floatWidgetBean.books.get(0);
            }

            out.setTag(outBooks);
            ImageUtils.loadRoundedImage(getContext(), out, outBooks.coverUrl, 2);
        }
    }

    /**
     * Cancels the given set and removes every pending post on the carousel handler, which also
     * ends the 5-second loop.
     */
    private void cancelAnimations(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * When status is true and window content exists, asks the listener to show a dialog bean
     * wrapping that content, with no click stat; otherwise sends the click stat and routes the
     * entry URL.
     */
    private void onEntryClick() {
        if (floatWidgetBean == null) {
            return;
        }

        if (floatWidgetBean.status && floatWidgetBean.windowContent != null) {
            if (dialogListener != null) {
                RecommendDialogBean dialogBean = new RecommendDialogBean();
                dialogBean.hasWindow = true;
                dialogBean.windowContent = floatWidgetBean.windowContent;
                dialogListener.show(dialogBean);
            }
        } else {
            StatsUtils.dispatchEvent("click_float_windows", null, buildStatParams(false));
            openEntryUrl();
        }
    }

    /**
     * Always sets float_windows_books. When the bean has a URL, it adds that URL's path, and for
     * the path /website it also adds the url and title query parameters.
     */
    private HashMap<String, String> buildStatParams(boolean isBooks) {
        HashMap<String, String> statParams = new HashMap<>();
        statParams.put("float_windows_books", String.valueOf(isBooks));
        if (floatWidgetBean != null && floatWidgetBean.url != null) {
            Uri uri = Uri.parse(floatWidgetBean.url);
            if (uri == null) {
                return statParams;
            } else {
                String uriPath = uri.getPath();
                statParams.put("path", uri.getPath());
                if ("/website".equals(uriPath)) {
                    statParams.put("url", uri.getQueryParameter("url"));
                    statParams.put("title", uri.getQueryParameter("title"));
                }
            }
        }
        return statParams;
    }

    /**
     * Routes the URL only when the bean's isShow flag is true and a URL is present.
     */
    private void openEntryUrl() {
        if (floatWidgetBean == null || !floatWidgetBean.isShow) {
            return;
        }

        if (floatWidgetBean.url != null) {
            Router.handleUri(getContext(), Uri.parse(floatWidgetBean.url));
        }
    }

    /**
     * Hides the widget and saves today's day index, so loadWidgetInfo and rotateAd skip the widget
     * for the rest of the local day; it also stops the refresh timer and releases all ad requests.
     */
    private void closeWidget() {
        Logger.i("FloatWidget", "close float widget!");
        setVisibility(GONE);
        saveCloseDay();
        refreshHandler.cancel();
        adTracker.releaseAll();
    }

    /**
     * If the updated dialog window has the same type and uniqueKey as the window this widget
     * carries, the widget is hidden and its info is reloaded; null beans or contents are ignored.
     */
    public void onWindowUpdated(RecommendDialogBean dialogBean) {
        if (floatWidgetBean == null || dialogBean == null) {
            return;
        }

        RecommendDialogBean.WindowContentBean oldContent = floatWidgetBean.windowContent;
        RecommendDialogBean.WindowContentBean content = dialogBean.windowContent;

        if (oldContent == null || content == null) {
            return;
        }

        if (oldContent.windowType == content.windowType &&
                TextUtils.equals(oldContent.uniqueKey, content.uniqueKey)) {
            hideWidget();
            loadWidgetInfo();
        }
    }

    /**
     * Decides between the ad path and the server widget path in loadWidgetInfo.
     */
    public boolean hasAdConfig() {
        return AdRuleConfigManager.getInstance().getAdConfig(PositionCode.ad_float_widget) != null;
    }

    /**
     * A close earlier today only sends a stat. An ad configuration schedules a tick with zero
     * delay, so rotateAd loads the first ad right away. Otherwise the widget info is requested
     * with the device model value from DeviceInfo.
     */
    public void loadWidgetInfo() {
        if (isClosedToday()) {
            Logger.d("FloatWidget", "has close float widget today.");
            StatsUtils.dispatchEvent("closed_float_window", null, null);
            return;
        }
        if (hasAdConfig()) {
            refreshHandler.scheduleDelayed(0);
            return;
        }
        // The request runs on the io scheduler and its results are handled on the main thread,
        // where views can be changed.
        ApiServiceFactory.getInstance().create(FloatWindowService.class)
                .getFloatWidgetInfo(DeviceInfo.getFlymeModel())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> onInfoLoaded(result))
                .doOnError(e -> onInfoError(e))
                .doOnComplete(() -> onInfoComplete())
                .subscribe(result -> { }, e -> { });
    }

    /**
     * A null result or value leaves the widget as it is.
     */
    private void onInfoLoaded(HttpResultBean<FloatWidgetBean> result) throws Exception {
        if (result == null || result.getValue() == null) {
            return;
        }
        showWidget(result.getValue());
        Logger.i("FloatWidget", "load float widget finish!");
    }

    /**
     * Any request failure hides the widget.
     */
    private void onInfoError(Throwable e) throws Exception {
        setVisibility(GONE);
        Logger.i("FloatWidget", "error!", e);
    }

    private static void onInfoComplete() throws Exception {
        Logger.i("FloatWidget", "complete");
    }

    /**
     * Dialog and jump types use the entry layout and book types the books layout; any other type
     * hides the widget and sends no exposure stat.
     */
    private void showWidget(FloatWidgetBean info) {
        boolean showBooks;
        if (info.isDialog() || info.isJump()) {
            showEntry(getContext(), info);
            showBooks = false;
        } else if (info.isBooks()) {
            showBooks(getContext(), info);
            showBooks = true;
        } else {
            hideWidget();
            Logger.i("FloatWidget", "disable");
            return;
        }
        StatsUtils.dispatchEvent("exposed_float_window", null, buildStatParams(showBooks));
    }

    private void hideWidget() {
        setVisibility(GONE);
    }

    /**
     * Preferences are stored in a file named after the package; the default 0 never matches a
     * current day index.
     */
    private boolean isClosedToday() {
        SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        long closeDate = sp.getLong("float_last_close_day", 0);
        return closeDate == getTodayDate();
    }

    private void saveCloseDay() {
        SharedPreferences sp = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putLong("float_last_close_day", getTodayDate()).apply();
    }

    /**
     * 获取今日的日期
     */
    private long getTodayDate() {
        // Counts whole local days since the epoch by adding the zone's raw offset before dividing.
        // For example, with an offset of +8 h (28,800,000 ms), 57,600,000 ms UTC becomes
        // 86,400,000 ms, which is day 1, although UTC is still on day 0.
        long utcTime = System.currentTimeMillis();
        TimeZone timeZone = TimeZone.getDefault();
        long localTime = utcTime + timeZone.getRawOffset();
        return localTime / TimeUnit.DAYS.toMillis(1);
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Stops the carousel, releases ad requests and clears queued refresh ticks when the widget
     * leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimations(animatorSet);
        adTracker.releaseAll();
        if (refreshHandler != null) {
            refreshHandler.cancel();
        }
    }

    /**
     * Implemented by the host to show the recommendation dialog that onEntryClick builds.
     */
    public interface DialogListener {
        void show(RecommendDialogBean dialogBean);
    }

    /**
     * Runs ad refresh ticks on the looper of the thread that built the widget. It holds the widget
     * weakly so that queued messages do not keep the widget alive, and it keeps a flag so
     * ensureScheduled does not restart a cycle that is already running.
     */
    private static class RefreshHandler extends Handler {

        private int intervalMillis;
        private WeakReference<FloatWidget> widgetRef;
        private boolean scheduled;

        RefreshHandler(FloatWidget widget, int intervalMillis) {
            widgetRef = new WeakReference<>(widget);
            this.intervalMillis = intervalMillis;
            this.scheduled = false;
        }

        /**
         * Clearing the queue first leaves at most one pending tick.
         */
        void scheduleDelayed(long delayMillis) {
            scheduled = true;
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(0, delayMillis);
        }

        /**
         * Reads the interval from AdConfig again, and the first tick comes after a full interval.
         */
        void ensureScheduled() {
            if (!scheduled) {
                scheduleDelayed(AdConfig.AD_FLOAT_WIDGET_INTERVAL.getIntValue());
            }
        }

        void cancel() {
            removeCallbacksAndMessages(null);
            scheduled = false;
        }

        /**
         * After each rotateAd call, posts the next tick at the interval stored at construction;
         * once the widget has been collected, no further tick is posted.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FloatWidget widget = widgetRef.get();
            if (widget != null) {
                widget.rotateAd();
                sendEmptyMessageDelayed(0, intervalMillis);
            }
        }
    }
}
