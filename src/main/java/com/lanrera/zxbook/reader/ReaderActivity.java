/*
 * Runs the reader screen: it opens a book from an intent, forwards lifecycle and input events to a
 * ReaderController, and manages the purchase and tip overlays around it. The static start methods
 * build the launch intent, or a VIEW intent with a jump URI when ReaderJumpHelper asks for one,
 * and log an open_reader stats event on an io thread. onCreate fixes orientation and fullscreen
 * flags, initData2 binds views, and initView wires a ReaderPresenter into the container, bookmark
 * and selection views before handleIntent opens the book. onActivityResult reloads or recycles the
 * book depending on the request code. A purchase callback stores a book ID that the next internal
 * handleIntent for that same book uses to force a page refresh.
 */
package com.lanrera.zxbook.reader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.entrance.FreeReadAwardView;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.reader.menu.SelectionMenu;
import com.lanrera.zxbook.reader.model.AbstractBook;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.purchase.PurchaseView;
import com.lanrera.zxbook.reader.purchase.PurchaseViewHelper;
import com.lanrera.zxbook.reader.welfare.FreeReadDialogHelper;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.tag.UserTagManager;
import com.lanrera.zxbook.utils.CtaHelper;
import com.lanrera.zxbook.utils.EmptySubscriber;
import com.lanrera.zxbook.utils.HighlightBuilder;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SharedPrefsUtil;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.widget.CommonDialog;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Listens for the free-read dialog result through onResult and for completed purchases through
 * onBookPurchased. The purchase listener is registered in onCreate and removed in onDestroy, so
 * the activity holds it for its whole lifetime.
 */
public class ReaderActivity extends ArchActivity implements FreeReadDialogHelper.ReceiveResultListener, PurchaseManager.PurchaseCompleteListener {
    private static final String TAG = "Reader";
    /**
     * Intent extra keys are written by startReader and read back in handleIntent and
     * loadBookTypeAndShowPop, so both sides must use the same constants.
     */
    private static final String EXTRA_BOOK_ID = "bookId";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_SHOW_FREE_READ = "showFreeRead";
    /**
     * Request codes are matched in onActivityResult; REQUEST_CODE_BOOK_DETAIL is also handed to
     * menuView so results from the detail page come back here.
     */
    private static final int REQUEST_CODE_DOWNLOAD_FRAGMENT = 999;
    private static final int REQUEST_CODE_RECHARGE_RESULT = 1000;
    private static final int REQUEST_CODE_WELFARE_RECHARGE_RESULT = 3003;
    private static final int REQUEST_CODE_NEW_WELFARE_RECHARGE_RESULT = 3004;

    private static final int REQUEST_CODE_BUY_PAY_RESULT = 3008;
    private static final int REQUEST_CODE_PAGE_TURN_RESULT = 3005;
    private static final int REQUEST_CODE_LOCK_SCREEN_RESULT = 3006;
    private static final int REQUEST_CODE_RECOMMENDED_DISCOUNT_RESULT = 3007;
    private static final int REQUEST_CODE_PAY_RESULT = 3444;
    private static final int REQUEST_CODE_PAY_FROM_DOWNLOAD_RESULT = 3302;
    private static final int REQUEST_CODE_BOOK_DETAIL = 3009;

    /**
     * Created only when CTA consent is missing; its dismissal decides whether the book opens or
     * the activity finishes.
     */
    private Dialog permissionDialog;
    /**
     * Non-null only while the storage-denied dialog exists; onResume uses that as the signal that
     * the user went to settings and may have granted permission.
     */
    private Dialog storagePermissionDialog;
    private ReaderController reader;
    /**
     * Created lazily by applyFullScreen and reused; showSystemUi and onDestroy remove it from
     * mainHandler so a late run cannot hide the bar.
     */
    private Runnable hideRunnable;
    /**
     * Holds an external-file VIEW intent while storage permission is pending, so it can be
     * replayed from onRequestPermissionsResult or onResume.
     */
    private Intent pendingIntent;
    private PurchaseView purchaseView;
    private View purchaseContainer;
    /**
     * Milliseconds to keep the navigation bar visible on the next applyFullScreen call; set to
     * 1000 after the page-turn settings result and reset to 0 once used.
     */
    private int pendingHideDelay = 0;
    private MenuView menuView;
    private ReaderView readerView;
    private ReaderContainer readerContainer;
    private ReaderContainerLayout readerContainerLayout;
    private BookmarkLayout bookmarkLayout;
    private BookmarkView bookmarkView;
    private SelectionMenu selectionMenu;
    private StateLayout stateLayout;
    /**
     * Bound to the main looper so the delayed navigation-bar hide runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ViewGroup adContainer;
    private FrameLayout bottomAdContainer;
    private FreeReadAwardView freeReadAwardView;
    /**
     * Cached by getPurchaseContainerClickListener so orientation changes reuse one listener
     * instance.
     */
    private View.OnClickListener purchaseContainerClickListener;
    /**
     * Created at most once per activity instance in handleIntent and released in onDestroy.
     */
    private FreeReadDialogHelper welfareDialog;

    /**
     * Opens an online book; with a null position the reader picks the start point itself.
     */
    public static void startByBookId(Context context, long bookId, int source) {
        startWithPosition(context, bookId, null, null, source);
    }

    /**
     * Passes bookId 0 because handleIntent treats any non-empty path as a local book and ignores
     * the ID.
     */
    public static void startByPath(Context context, String path, int source) {
        startWithPosition(context, 0, path, null, source);
    }

    /**
     * Only chapterId is set; paragraph, element and char indices keep their ReadPosition defaults.
     */
    public static void startAtChapter(Context context, long bookId, long chapterId, int source) {
        ReadPosition position = new ReadPosition();
        position.chapterId = chapterId;
        startWithPosition(context, bookId, null, position, source);
    }

    public static void startByPathAtChapter(Context context, String path, long chapterId, int source) {
        ReadPosition position = new ReadPosition();
        position.chapterId = chapterId;
        startWithPosition(context, 0, path, position, source);
    }

    /**
     * Always passes false for needNotify, so these entry points never request the free-read
     * dialog.
     */
    public static void startWithPosition(Context context, long bookId, String path, ReadPosition position, int source) {
        startReader(context, bookId, path, position, source, false);
    }

    /**
     * Reports the page view on every start, including returns from other screens, and then resumes
     * reader playback state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        reportReaderPageView();
        reader.performStart();
        readerView.setStart(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        readerView.setStart(true);
    }

    /**
     * Clears any text selection so the selection menu is not left open when the user comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        reader.clearSelection();
        readerView.setStart(false);
    }

    private void reportReaderPageView() {
        StatsUtils.trackPageExposedSimple("reader");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_reader_activity;
    }

    /**
     * Orientation is requested before super.onCreate so the first layout uses the configured
     * orientation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyOrientation();
        Logger.d(TAG, "onCreate saveInstanceState " + savedInstanceState);

        // When the activity is restored from saved state, the launch position is removed from the
        // intent so handleIntent does not jump back to it.
        if (null != savedInstanceState && getIntent() != null) {
            getIntent().removeExtra(ReaderActivity.EXTRA_POSITION);
        }
        super.onCreate(savedInstanceState);
        applyFullScreenLayout();
        // Paired with removePurchaseCompleteListener in onDestroy.
        PurchaseManager.getInstance().addPurchaseCompleteListener(this);
    }

    /**
     * 应用横竖屏设置
     */
    private void applyOrientation() {
        ReadingConfig readingConfig = ReadingConfig.getInstance();
        if (readingConfig.isReaderLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Flags are ORed into the current system UI visibility, so flags set earlier are kept.
     */
    private void applyFullScreenLayout() {
        // 设置一些全屏相关的flag
        int uiFlag = getWindow().getDecorView().getSystemUiVisibility();
        uiFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiFlag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiFlag);

        // From API 28 the window may draw into the display cutout along the short edges; older
        // versions instead OR an extra raw flag bit into the decor view visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params= getWindow().getAttributes();
            // 设置页面全屏显示
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        } else {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x80);
        }
    }

    /**
     * Chooses the start path from the from value. An empty value starts at the given position,
     * "sdk" may merge the position with the local reading record, and "sdk_bill_free_read" may ask
     * for the free-read dialog. Any other value starts nothing.
     */
    public static void startFromSdk(final Context context, final long bookId, long chapterId, int paragraphIndex, int elementIndex, int charIndex, final int source, final String from) {
        ReadPosition position = new ReadPosition();
        position.chapterId = chapterId;
        position.paragraphIndex = paragraphIndex;
        position.elementIndex = elementIndex;
        position.charIndex = charIndex;
        if (TextUtils.isEmpty(from)) {
            startWithPosition(context, bookId, null, position, source);
        } else {
            switch (from) {
                case "sdk":
                    // Source 7 skips the reading-record comparison and uses the passed position as
                    // is.
                    if (source == 7) {
                        startWithPosition(context, bookId, null, position, source);
                    } else {
                        // The record lookup and the launch run on an io thread; the Boolean result
                        // only completes the Single and is discarded.
                        Single.just(position)
                                .map((Function<ReadPosition, Boolean>) sdkPosition -> {
                                            // 取本地阅读记录，与传入位置比较取最新
                                            ReadPosition resultPosition;
                                            // Looks up the record by current user ID and book ID
                                            // with an empty third argument, the same lookup
                                            // startReader uses.
                                            ReadingRecord readingRecord = ReadingRecordManager.getInstance().findRecord(UserManager.getInstance().getUserId(), bookId, "");
                                            if (readingRecord != null) {
                                                ReadPosition localPosition = new ReadPosition();
                                                localPosition.chapterId = readingRecord.chapterId;
                                                localPosition.paragraphIndex = readingRecord.paragraphIndex;
                                                localPosition.elementIndex = readingRecord.elementIndex;
                                                localPosition.charIndex = readingRecord.charIndex;
                                                // ReadPosition.getLastPosition picks between the SDK
                                                // position and the locally saved one; the log
                                                // records all three positions for comparison.
                                                resultPosition = ReadPosition.getLastPosition(sdkPosition, localPosition);
                                                Logger.d(TAG, "start from sdk position : " + sdkPosition + " localPosition : " + localPosition + " finalPosition : " + resultPosition);
                                            } else {
                                                resultPosition = sdkPosition;
                                            }
                                            startWithPosition(context, bookId, null, resultPosition, source);
                                            return true;
                                        }
                                 ).subscribeOn(Schedulers.io())
                                .subscribe(new EmptySubscriber<Boolean>());
                    }
                    break;
                case "sdk_bill_free_read":
                    // The dialog flag is only set when ReaderJumpHelper reports the dialog is
                    // needed; otherwise this behaves like an empty from.
                    if (ReaderJumpHelper.isNeedShowFreeReadDialog()) {
                        startReader(context, bookId, null, position, source, true);
                    } else {
                        startWithPosition(context, bookId, null, position, source);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 首次进入时展示阅读引导图
     **/
    private void reportShowPopTipsGuide() {
        ImageView guideImg = findViewById(R.id.iv_guide);
        SharedPreferences preferences = getSharedPreferences("reader_guide", Context.MODE_PRIVATE);
        boolean config = preferences.getBoolean("show", true);
        if (config) {
            guideImg.setImageResource(R.drawable.zx_reader_guide);
            guideImg.setVisibility(View.VISIBLE);
            guideImg.setOnClickListener(v -> v.setVisibility(View.GONE));
            preferences.edit().putBoolean("show", false).apply();
        } else {
            guideImg.setVisibility(View.GONE);
        }
    }


    /**
     * 启动阅读器
     *
     * @param context    context
     * @param bookId     id
     * @param path       book file path for local book
     * @param position   position
     * @param source     source
     * @param needNotify 是否展示免费阅读弹窗
     */
    public static void startReader(Context context, long bookId, String path, ReadPosition position, int source, boolean needNotify) {
        MemoryUtil.logMemory("before reader start");
        // Decides between handing off through a VIEW URI and opening this activity directly.
        boolean needJump = ReaderJumpHelper.isNeedJump();
        if (needJump) {
            //确保阅读器已安装
            if (ReaderJumpHelper.goToMarketIfNotInstalled(context)) {
                return;
            }

            //需要跳转
            Single.just(true)
                    .map((Function<Boolean, Boolean>) first -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        Logger.d(TAG, "start reader activity jump bookId : " + bookId + " uid : " + UserManager.getInstance().getUserId());
                        // Without an explicit position, the saved reading record supplies one. If
                        // there is no record, all four indices are -1.
                        if (position == null) {
                            // 取本地阅读记录
                            ReadingRecord readingRecord = ReadingRecordManager.getInstance().findRecord(UserManager.getInstance().getUserId(), bookId, "");
                            if (readingRecord != null) {
                                Logger.d(TAG, "position null, start reader activity jump readingRecord : " + readingRecord);
                                uri = ReaderJumpHelper.getJumpUri(bookId, readingRecord.chapterId, readingRecord.paragraphIndex, readingRecord.elementIndex, readingRecord.charIndex, source);
                            } else {
                                uri = ReaderJumpHelper.getJumpUri(bookId, -1, -1, -1, -1, source);
                                Logger.d(TAG, "start reader activity jump readingRecord : " + readingRecord);
                            }
                        } else {
                            Logger.d(TAG, "position not null, " + position);
                            uri = ReaderJumpHelper.getJumpUri(bookId, position.chapterId, position.paragraphIndex, position.elementIndex, position.charIndex, source);
                        }
                        intent.setData(uri);

                        // When nothing can handle the jump URI, the reader falls back to opening
                        // this activity with the original book ID, path and position.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        } else {
                            Logger.e(TAG, "reader jump error");
                            // 跳转出错，兜底
                            intent = new Intent(context, ReaderActivity.class);
                            intent.putExtra(EXTRA_BOOK_ID, bookId);
                            intent.putExtra(EXTRA_PATH, path);
                            intent.putExtra(EXTRA_POSITION, position);
                            context.startActivity(intent);

                        }
                        return true;
                    }).subscribeOn(Schedulers.io())
                    .subscribe(new EmptySubscriber<Boolean>());
        } else {
            //不需要跳转，直接打开阅读器
            Intent intent = new Intent(context, ReaderActivity.class);
            intent.putExtra(EXTRA_BOOK_ID, bookId);
            intent.putExtra(EXTRA_PATH, path);
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra(EXTRA_SHOW_FREE_READ, needNotify);
            context.startActivity(intent);

        }
        // Runs for both the direct and the jump path. local_book is true when path is non-empty,
        // book_id is added only for online books, and type is 0 when no book detail is found.
        Observable.fromCallable((Callable<Long>) () -> UserManager.getInstance().getUserId())
                .map((Function<Long, Long>) uid -> {
                    boolean isLocalBook = !TextUtils.isEmpty(path);
                    Map<String, String> params = new HashMap<>();
                    params.put("local_book", String.valueOf(isLocalBook));
                    params.put("source", String.valueOf(source));
                    params.put("jump_from_sdk", String.valueOf(needJump));
                    params.put("user_label", String.valueOf(UserManager.getInstance().getCachedUserInfo(uid).userLabel));
                    int bookType = 0;
                    BookDetailChargeBean chargeBean = BookManager.getInstance().getBookDetailByPolicy(bookId, true);
                    if (chargeBean != null) {
                        bookType = chargeBean.getBookType();
                    }
                    if (!isLocalBook) {
                        params.put("book_id", String.valueOf(bookId));
                    }
                    params.put("type", String.valueOf(bookType));
                    StatsUtils.dispatchEvent("open_reader", "reader", params);
                    return uid;
                }).subscribeOn(Schedulers.io())
                .subscribe(new LoggingObserver<Long>());
    }

    /**
     * Binds every view field that initView and updateLayoutForOrientation read. The guide, pop
     * tips and purchase container layout are then set up from those fields.
     */
    @Override
    public void initData2(Bundle savedInstanceState) {
        purchaseView = findViewById(R.id.purchaseView);
        purchaseContainer = findViewById(R.id.purchaseContainer);
        readerView = findViewById(R.id.readerView);
        menuView = findViewById(R.id.menuView);
        menuView.setBookDetailRequestCode(REQUEST_CODE_BOOK_DETAIL);
        readerContainerLayout = findViewById(R.id.readerContainerLayout);
        bookmarkLayout = findViewById(R.id.bookmarkLayout);
        bookmarkView = findViewById(R.id.bookmarkView);
        selectionMenu = findViewById(R.id.selectionMenu);
        stateLayout = findViewById(R.id.stateLayout);
        readerContainer = findViewById(R.id.readerContainer);
        adContainer = findViewById(R.id.adContainer);
        bottomAdContainer = findViewById(R.id.fl_bottom_ad);
        freeReadAwardView = findViewById(R.id.free_read_award_anim);
        reportShowPopTipsGuide();
        loadBookTypeAndShowPop();
        updateLayoutForOrientation();
    }

    /**
     * Local and external books have no book ID (0), so no pop tip is shown for them. The book type
     * is fetched on io and handed to showPopTips on the main thread. Errors are only logged, and
     * the subscription is disposed with the activity.
     */
    private void loadBookTypeAndShowPop() {
        long bookId = getIntent().getLongExtra(EXTRA_BOOK_ID, 0);
        if (bookId == 0) {
            return;
        }

        addDisposable(Observable.fromCallable((Callable<Integer>) () -> {
            BookDetailChargeBean chargeBean = BookManager.getInstance().getBookDetailByPolicy(bookId, true);
            if (chargeBean == null) {
                return 0;
            }

            return chargeBean.getBookType();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showPopTips, throwable -> {
                    Logger.e(TAG, throwable);
                }));
    }

    /**
     * Seconds left on the confirm button; reset to 10 each time the pop tip is shown.
     */
    private int subsidyCountdown;

    /**
     * Type 0 hides any pop tip. Type 1 uses the show_subsidy_pop flag and the subsidy tip text,
     * and type 2 uses show_free_pop and the free tip text. Each type's pop shows once, because its
     * flag is cleared right after the countdown starts.
     */
    private void showPopTips(int type) {
        if (type == 0) {
            View subsidy = findViewById(R.id.pop_subsidy);
            if (subsidy != null) {
                subsidy.setVisibility(View.GONE);
            }
            return;
        }

        String config = null;
        if (type == 1) {
            config = "show_subsidy_pop";
        } else if (type == 2) {
            config = "show_free_pop";
        }

        View subsidyPopView = null;
        ViewStub viewStub = findViewById(R.id.vs_pop_tips);
        // A ViewStub loses its parent once inflated, so a second call finds the already inflated
        // view by its ID instead.
        if (viewStub != null && viewStub.getParent() != null) {
            subsidyPopView = viewStub.inflate();
        } else {
            // 已经 inflate 过
            subsidyPopView = findViewById(R.id.pop_subsidy);
        }

        // Setting a click listener makes the pop clickable, so taps on it are consumed instead of
        // reaching the reader beneath.
        subsidyPopView.setOnClickListener(v -> onPopTipClick(v));
        if (SharedPrefsUtil.getBoolean(config, true)) {
            subsidyPopView.setVisibility(View.VISIBLE);

            TextView tipContent = subsidyPopView.findViewById(R.id.tip_content);
            Config.FreeTips freeTips = Config.FREE_TIPS.getObjectValue(Config.FreeTips.class);
            Config.FreeTips.Tip tip = freeTips.subsidy;
            if (type == 2) {
                tip = freeTips.free;
            }
            tipContent.setText(
                    HighlightBuilder.span(tip.summary).setForegroundColor(ResourceUtil.getColor2(R.color.zx_color_black_40))
                            .append(tip.highlight).setForegroundColor(ResourceUtil.getColor2(R.color.zx_color_red_100)).build());

            Chronometer btnConfirm = subsidyPopView.findViewById(R.id.btn_confirm);
            View finalSubsidyPopView = subsidyPopView;
            btnConfirm.setOnClickListener(v -> {
                btnConfirm.stop();
                finalSubsidyPopView.setVisibility(View.GONE);
            });
            subsidyCountdown = 10;
            // Each tick shows the current count and then decrements it. Ticks display 10 down to
            // 1, and the tick that finds 0 stops the chronometer and hides the pop.
            btnConfirm.setOnChronometerTickListener(chronometer -> {
                if (subsidyCountdown <= 0) {

                    chronometer.stop();
                    finalSubsidyPopView.setVisibility(View.GONE);
                    return;
                }
                chronometer.setText(String.format(Locale.CHINA, "我知道了(%ds)", subsidyCountdown));
                subsidyCountdown--;
            });
            btnConfirm.start();
            SharedPrefsUtil.putBoolean2(config, false);
        } else {
            subsidyPopView.setVisibility(View.GONE);
        }
    }

    /**
     * The single ReaderPresenter becomes the reader shared by the activity and the container,
     * bookmark and selection views. The container layout forwards events to bookmarkLayout,
     * readerView and bookmarkView.
     */
    @Override
    public void initView() {
        ReaderPresenter readerPresenter = new ReaderPresenter(this, readerView, stateLayout);
        readerPresenter.setMenuView(menuView);
        readerPresenter.setPurchaseView(purchaseView);
        readerPresenter.setSelectionMenu(selectionMenu);
        readerPresenter.setAdContainer(adContainer);
        readerPresenter.setBottomAdContainer(bottomAdContainer);
        readerPresenter.setReaderContainer(readerContainer);
        readerPresenter.setFreeReadAwardView(freeReadAwardView);
        reader = readerPresenter;
        readerContainerLayout.setReader(reader);
        bookmarkLayout.setReader(reader);
        bookmarkView.setReader(reader);
        selectionMenu.setReader(reader);

        readerContainerLayout.addListener(bookmarkLayout);
        readerContainerLayout.addListener(readerView);
        readerContainerLayout.addListener(bookmarkView);

        // The book is opened only after CTA consent. If consent is missing, the dialog's dismissal
        // either opens the intent or finishes the activity.
        if (CtaHelper.getInstance().isPermissionGranted()) {
            handleIntent(getIntent());
        } else {
            permissionDialog = CtaHelper.getInstance().createDialog(ReaderActivity.this);
            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    boolean hasPermission = CtaHelper.getInstance().isPermissionGranted();
                    Logger.d(TAG, "onDismiss: hasPermission = " + hasPermission);
                    if (hasPermission) {
                        handleIntent(getIntent());
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * The same reader instance is reused, and handleIntent swaps in the book from the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * A VIEW action opens an external file through a resolved path; anything else opens a book
     * from the extras. pendingIntent is cleared first so a stale intent cannot be replayed later.
     */
    private void handleIntent(Intent intent) {
        pendingIntent = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // 打开外部文件
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                pendingIntent = intent;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345);
                return;
            }
            Uri uri = intent.getData();
            // 获取文件路径
            String path = FileUtil.getPathFromUri(ReaderActivity.this, uri);
            Logger.d(TAG, "handleIntent: external path = " + path + " data = " + uri);
            // Path resolution falls back from the content resolver to the FileProvider path, and
            // then to the raw URI string. If the URI is null and both lookups fail, path stays
            // null.
            if (path == null) {
                // fileProvider获取路径
                path = FileUtil.getFileProviderPathFromUri(this, uri);
            }
            if (path == null && uri != null) {
                path = uri.toString();
            }

            LocalBook book = new LocalBook(path);
            reader.setBook(book, null);
            UserTagManager.getInstance().recordUserBehavior2("local_read");
            StatsUtils.trackAppFileSchemeStart();
        } else {
            // 打开内部数据
            long bookId = intent.getLongExtra(EXTRA_BOOK_ID, 0);
            String path = intent.getStringExtra(EXTRA_PATH);
            ReadPosition position = (ReadPosition) intent.getSerializableExtra(EXTRA_POSITION);
            Logger.d(TAG, "handleIntent: internal bookId = " + bookId + ", position = " + position);
            AbstractBook book;
            // An empty path means an online book identified by bookId (0 if the extra is missing);
            // the position extra may be null.
            if (TextUtils.isEmpty(path)) {
                book = new PaidOnlineBook(bookId);
                UserTagManager.getInstance().recordUserBehavior2("online_read");
            } else {
                book = new LocalBook(path);
                UserTagManager.getInstance().recordUserBehavior2("local_read");
            }
            // This check must run before setBook, while reader still holds the previous book,
            // so it can compare that book with the one now being opened.
            resetBookOnNewIntent(book);
            reader.setBook(book, position);
            boolean showFreeRead = intent.getBooleanExtra(EXTRA_SHOW_FREE_READ, false);
            if (showFreeRead) {
                Logger.d(TAG, "handleIntent showFreeReadDialog");
                // The null check limits the free-read dialog to one per activity instance. Its
                // result comes back through onResult.
                if (welfareDialog == null) {
                    welfareDialog = new FreeReadDialogHelper();
                    welfareDialog.showFreeReadDialog(this);
                    welfareDialog.setCallback(this);
                }
            }
        }
    }

    /**
     * Reloads the current book only when the free-read service was granted; a false result changes
     * nothing.
     */
    @Override
    public void onResult(boolean hasFreeReadService) {
        if (hasFreeReadService) {
            if (reader != null) {
                reader.reloadBook();
            }
        }
    }


    /**
     * Handles only request code 12345 from handleIntent. A grant replays pendingIntent; a denial
     * shows a non-cancelable dialog where Cancel finishes the activity and Settings tries the
     * application list, falling back to general settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12345) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        handleIntent(pendingIntent);
                    } else {
                        storagePermissionDialog = new CommonDialog.CommonDialogBuilder(ReaderActivity.this)
                                .setMessage(R.string.zx_external_storage_tips)
                                .setTitle(R.string.zx_tips)
                                .setPositiveButtonColor(getResources().getColor(R.color.zx_theme_color))
                                .setNegativeButton(R.string.zx_cancel)
                                .setPositiveButton(R.string.zx_settings)
                                .setOnClickListener((dialog, which) -> {
                                    switch (which) {

                                        case Dialog.BUTTON_NEGATIVE:
                                            finish();
                                            break;
                                        case Dialog.BUTTON_POSITIVE:
                                            if (!tryStartActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))) {
                                                tryStartActivity(new Intent(Settings.ACTION_SETTINGS));
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        reader.performResume();

        // A non-null storagePermissionDialog together with a granted permission means the user
        // granted it in settings, so the dialog is closed and the parked intent is opened.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && storagePermissionDialog != null) {
            // 从设置页面返回时
            storagePermissionDialog.dismiss();
            storagePermissionDialog = null;
            handleIntent(pendingIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        reader.performPause();
    }

    /**
     * ReadingConfig's display metrics are refreshed before the layout update because
     * updateLayoutForOrientation reads the screen size from it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ReadingConfig readingConfig = ReadingConfig.getInstance();
        readingConfig.updateDisplayMetrics(displayMetrics);

        updateLayoutForOrientation();
    }

    /**
     * Orientation comes from ReadingConfig rather than the current configuration. In landscape on
     * a 2340x1080 screen, the container is 1170 wide with a 1170 start margin, covering the right
     * half. In portrait, it takes the shorter side with no margin.
     */
    private void updateLayoutForOrientation() {
        Size screenSize = ReadingConfig.getInstance().getScreenSize();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) purchaseContainer.getLayoutParams();
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            int containerWidth = Math.max(screenSize.getWidth(), screenSize.getHeight()) / 2;
            params.setMarginStart(containerWidth);
            params.width = containerWidth;

            // In landscape the container consumes its own taps silently; in portrait it is made
            // non-clickable so touches pass through.
            purchaseContainer.setOnClickListener(getPurchaseContainerClickListener());
            purchaseContainer.setSoundEffectsEnabled(false);
        } else {
            params.setMarginStart(0);
            params.width = Math.min(screenSize.getWidth(), screenSize.getHeight());

            purchaseContainer.setOnClickListener(null);
            purchaseContainer.setClickable(false);
        }
        purchaseContainer.setLayoutParams(params); // 即使params发生改变，仍然要显式的设置此LayoutParams
        purchaseView.updateLayoutMargins();
    }

    /**
     * Intentionally empty; registering a listener is what makes the container swallow taps.
     */
    private static void onPurchaseContainerClick(View v) {
        // do nothing
    }

    private View.OnClickListener getPurchaseContainerClickListener() {
        if (purchaseContainerClickListener == null) {
            purchaseContainerClickListener = v -> onPurchaseContainerClick(v);
        }
        return purchaseContainerClickListener;
    }

    /**
     * The reader sees every focus change first. On regaining focus, fullscreen is reapplied unless
     * the menu is open, because the menu keeps the system bars visible.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        reader.onWindowFocusChanged(hasFocus);

        //焦点回到阅读器界面
        if (hasFocus) {
            if (!menuView.isShowing()) {
                applyFullScreen();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the reader handles the back press, the back key is swallowed and the activity stays
        // open.
        if (reader.onBackPressed()) {
            return;
        }
        // The book is closed before super.onBackPressed finishes the activity.
        reader.closeBook();
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy");

        // Removing all callbacks and messages also cancels a pending delayed hide of the
        // navigation bar.
        reader.performDestroy();
        mainHandler.removeCallbacksAndMessages(null);
        hideRunnable = null;

        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            permissionDialog = null;
        }
        if (storagePermissionDialog != null) {
            storagePermissionDialog.dismiss();
            storagePermissionDialog = null;
        }

        // welfareDialog is released but not cleared, since the activity is ending anyway.
        if (welfareDialog != null) {
            welfareDialog.release();
        }

        // Resets the chapter count kept by ReaderJumpHelper each time the reader is destroyed.
        ReaderJumpHelper.resetReadChapterCount();
        PurchaseManager.getInstance().removePurchaseCompleteListener(this);
    }

    private static void onPopTipClick(View v) {
        // swallows the click
    }


    /**
     * Any exception from startActivity, such as a missing settings screen, returns false so the
     * caller can try another intent.
     */
    public boolean tryStartActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected boolean isStatusBarDarkText() {
        return false;
    }

    /**
     * The download-fragment case returns early and skips super.onActivityResult; every other
     * request code falls through to it. Several cases act only on a result code of 1001 or 3301
     * and ignore other codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        switch (requestCode) {
            case REQUEST_CODE_DOWNLOAD_FRAGMENT:
                if (resultCode == RESULT_OK) {
                    if (reader != null) {
                        reader.reloadBook();
                    }
                }
                return;

            case REQUEST_CODE_PAY_FROM_DOWNLOAD_RESULT:
                //从书籍下载组件购买成功
                if (resultCode == 3301) {
                    //resultCode固定3301
                    Logger.i(TAG, "buy in download, reload current book!");
                    reader.reloadBook();
                }
                break;

            case REQUEST_CODE_PAY_RESULT:
                if (resultCode == 3301) {
                    //resultCode固定3301
                    Logger.i(TAG, "buy in catalog, reload current book!");
                    reader.reloadBook();
                }
                break;

            // The welfare stats event carries new_user in every outcome. The book is bought only
            // when the result is 1001 and the reader is a ReaderPresenter, as set in initView.
            case REQUEST_CODE_WELFARE_RECHARGE_RESULT:
                Map<String, String> params=new HashMap<>();
                Long uid=reader.getProgress();
                boolean newUser=UserManager.getInstance().getCachedUserInfo(uid).newUser;
                params.put("new_user",String.valueOf(newUser));
                if (resultCode == 1001) {
                    Logger.i(TAG, "recharge buy welfare success!");
                    if (reader instanceof ReaderPresenter) {
                        ((ReaderPresenter)reader).buyWelfareBook();
                        StatsUtils.dispatchEvent("welfare_recharge_success","reader",params);
                    } else {
                        Logger.e(TAG, "onActivityResult: recharge but not CBookReader!" + reader);
                        params.put("error", "unknown");
                        StatsUtils.dispatchEvent("welfare_recharge_error","reader",params);
                    }
                } else {
                    Logger.i(TAG, "recharge buy welfare fail!");
                    params.put("error", String.valueOf(resultCode));
                    StatsUtils.dispatchEvent("welfare_recharge_error","reader",params);
                }
                break;
            case REQUEST_CODE_NEW_WELFARE_RECHARGE_RESULT:
                Map<String, String> params1=new HashMap<>();
                if (resultCode == 1001) {
                    reader.recycle();
                    Logger.i(TAG, "recharge new welfare success!");
                    StatsUtils.dispatchEvent("welfare_new_recharge_success","reader",params1);
                } else {
                    Logger.i(TAG, "recharge new welfare fail!");
                    params1.put("error", String.valueOf(resultCode));
                    StatsUtils.dispatchEvent("welfare_new_recharge_error","reader",params1);
                }
                break;
            case REQUEST_CODE_RECHARGE_RESULT:
                if (resultCode == 1001) {
                    reader.recycle();
                }
                break;
            case REQUEST_CODE_BUY_PAY_RESULT:
                if (resultCode == 1001) {
                    reader.recycle();
                    Map<String, String> params2 = new HashMap<>();
                    String purchaseType = PurchaseViewHelper.getPurchaseText().title;
                    params2.put("type", purchaseType);
                    StatsUtils.dispatchEvent("reader_purchase_recharge_and_buy_success", "reader", params2);
                }
                break;
            // Set regardless of result code, so the next applyFullScreen keeps the navigation bar
            // visible for one second.
            case REQUEST_CODE_PAGE_TURN_RESULT:
                pendingHideDelay = 1000;
                break;
            case REQUEST_CODE_LOCK_SCREEN_RESULT:
                // Any result other than 1001, including a cancel, disables text selection.
                reader.setSelectionEnabled(resultCode == 1001);
                break;
            case REQUEST_CODE_RECOMMENDED_DISCOUNT_RESULT:
                if (resultCode == 1001) {
                    if (reader instanceof ReaderPresenter) {
                        ((ReaderPresenter)reader).onRecommendDiscountCharged();
                    } else {
                        Log.e(TAG, "onActivityResult: onChapterPurchased but not CBookReader.");
                    }
                } else {
                    Logger.i(TAG, "onActivityResult: buy recommend discount fail");
                }
                break;
            case REQUEST_CODE_BOOK_DETAIL:
                if (resultCode == RESULT_OK) {
                    Logger.d(TAG, "onActivityResult: bookDetail purchase success");
                    if (reader != null) {
                        reader.reloadBook();
                    }
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * readerView gets the first chance at key events; unhandled keys go to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (readerView.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (readerView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no pending delay, the bar hides at once and the reader restores state. Otherwise the
     * bar is shown, the hide is posted after the delay, and the delay is reset to 0, so only this
     * one call is delayed. After a page-turn result, for example, the bar stays visible for 1000
     * ms.
     */
    public void applyFullScreen() {
        if (pendingHideDelay == 0) {
            NavigationBarUtil.hideNavigationBar(this);
            reader.restoreState();
        } else {
            NavigationBarUtil.showNavigationBar(this);
            if (hideRunnable == null) {
                hideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        NavigationBarUtil.hideNavigationBar(ReaderActivity.this);
                        reader.restoreState();
                    }
                };
            }
            mainHandler.postDelayed(hideRunnable, pendingHideDelay);
            pendingHideDelay = 0;
        }
    }

    /**
     * Cancels any pending delayed hide so it cannot hide the bar shown here; saveState pairs with
     * the restoreState done when fullscreen returns.
     */
    public void showSystemUi() {
        if (hideRunnable != null) {
            mainHandler.removeCallbacks(hideRunnable);
        }
        NavigationBarUtil.showNavigationBar(this);
        reader.saveState();
    }

    public boolean isMenuShowing() {
        return menuView.isShowing();
    }

    @Override
    public boolean isImmersiveEnabled() {
        return false;
    }

    /**
     * 0 means no purchase is pending. It is set only for the book currently open and cleared by
     * resetBookOnNewIntent.
     */
    private long purchasedBookId;

    @Override
    public void onBookPurchased(Long bookId) {
        // The null check is needed because assigning to the long field unboxes bookId.
        if (bookId == null) {
            return;
        }

        if (reader != null && reader.getBook() != null && reader.getBook().getBookId() == bookId) {
            Logger.e(TAG, "handle book purchase success, bookId = " + bookId);
            this.purchasedBookId = bookId;
        }
    }

    /**
     * Acts only when a purchase is pending. If the new book equals the open one and has the
     * purchased ID, the reader refreshes the page. The flag is cleared in every case, so only the
     * first handleIntent after the purchase sees it.
     */
    private void resetBookOnNewIntent(Book2 book2) {
        if (purchasedBookId > 0) {
            boolean isSameBook = reader != null && reader.getBook() != null && reader.getBook().equals(book2);
            if (isSameBook && purchasedBookId == book2.getBookId()) {
                Logger.e(TAG, "resetBookOnNewIntent match success, bookId = " + purchasedBookId);
                ReaderController readerController = reader;
                readerController.onPageChange();
            }
            purchasedBookId = 0;
        }
    }
}
