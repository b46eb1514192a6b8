package com.lanrera.zxbook.reader.exit;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.text.PaidOnlineBook;
import com.lanrera.zxbook.reader.model.text.PricedBook;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseException;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.RechargeActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.recommenddialog.RecommendDialogBean;
import com.lanrera.zxbook.view.widget.CommonDialog;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decides whether to show a promotional dialog when the reader exits, and handles that dialog's
 * follow-up actions. prepareDialog fetches dialog data on an IO thread into dialogBean.
 * checkAndShow later picks one candidate through selectDialogInfo, filtered by per-window show
 * counts in ExitCounter, the current chapter's subscription state and gift-chapter rules, and
 * shows at most one dialog per presenter. Dialog button callbacks route back here: tips open a
 * link or claim a new-user gift, and recharge starts a payment screen. onChargeFinished may then
 * buy gift chapters with the recharge package, and most steps send stats events.
 */
public class ReaderExitPresenter implements ExitDialogView {
    private final ReaderActivity activity;
    private final FragmentManager fragmentManager;
    private final ReaderPresenter readerPresenter;
    private ExitDialog exitDialog;
    /**
     * Set once a dialog is shown and never cleared here, so later checkAndShow calls return false
     * without selecting or reporting anything.
     */
    private boolean dialogShown = false;
    /**
     * Show counts per dialog key, persisted under the "reader_exit" storage key.
     */
    private ExitCounter counter;
    /**
     * Written on the IO thread by prepareDialog's callbacks and read by selectDialogInfo; null
     * until the first load completes.
     */
    private DialogBean dialogBean;
    private boolean balanceEnough;
    /**
     * selectDialogInfo considers the bean's recharge window only after enableRechargeWindow has
     * been called.
     */
    private boolean rechargeWindowEnabled = false;
    /**
     * The dialog whose recharge button started a payment, kept for onChargeFinished; it is not
     * cleared afterwards.
     */
    private DialogInfo pendingDialog;
    //兑换功能开关
    private boolean redeemEnabled;
    /**
     * Collects the purchase subscriptions started by buyWithRechargePackage.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public ReaderExitPresenter(ReaderActivity activity, ReaderPresenter readerPresenter) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        counter = new ExitCounter(activity, "reader_exit");
        this.readerPresenter = readerPresenter;
    }

    /**
     * Returns null when content is missing or its window type matches no ExitDialog.Type;
     * canShowDialog rejects null, so unknown types are never shown.
     */
    private static DialogInfo createDialogInfo(RecommendDialogBean.WindowContentBean content,
                                               boolean markExpose, boolean recharged) {
        if (content == null) {
            return null;
        }
        ExitDialog.Type type = ExitDialog.Type.getDialogType(content.windowType);
        if (type == null) {
            return null;
        }
        return new DialogInfo(content, markExpose, recharged);
    }

    public static boolean isRedeemEnabled() {
        // The three channels excluded in isRedeemChannel read REDEEM_MEIZU; every other channel
        // reads REDEEM_CBOOK.
        Config config = isRedeemChannel() ? Config.REDEEM_CBOOK : Config.REDEEM_MEIZU;
        return config.getBooleanValue();
    }

    private static boolean isRedeemChannel() {
        return !ChannelUtil.isMeizu()
                && !ChannelUtil.isHuawei()
                && !BuildFlags.isVivo;
    }

    @Override
    public void prepareDialog() {
        // loadDialogBean runs on an IO thread, and doOnNext and doOnError run there too. A failed
        // load sets dialogBean to DialogBean.EMPTY, so selectDialogInfo shows nothing.
        Observable.fromCallable(this::loadDialogBean)
                .subscribeOn(Schedulers.io())
                .doOnNext(this::setDialogBean)
                .doOnError(this::onDialogBeanError)
                .subscribe(new LoggingObserver<>());
    }

    private DialogBean loadDialogBean() throws Exception {
        // 兑换开关和未购买未充值拦截
        redeemEnabled = ReaderExitService.checkRedeemEnabled();
        // Order matters: a user who has neither paid nor recharged always gets the new-user gift
        // request, even with a book open; only other users get the per-book window.
        if (redeemEnabled) {
            long userId = UserManager.getInstance().getUserId();
            UserInfo userInfo = UserManager.getInstance().getCachedUserInfo(userId);
            if (!PurchaseManager.getInstance().hasPaid(userId)
                    && !userInfo.hadRecharge) {
                //新用户请求
                return ReaderExitService.fetchNewUserGiftWindow();
            }
            if (readerPresenter.getBook() != null) {
                // 针对bookId请求
                return ReaderExitService.fetchBookExitWindow(readerPresenter.getBook().getBookId());
            }
        }
        // Reached when redeeming is off or no book is open.
        return DialogBean.EMPTY;
    }

    private void setDialogBean(DialogBean dialogBean) throws Exception {
        this.dialogBean = dialogBean;
    }

    private void onDialogBeanError(Throwable throwable) throws Exception {
        dialogBean = DialogBean.EMPTY;
    }

    public DialogInfo selectDialogInfo() {
        DialogBean dialogBean = this.dialogBean;
        if (DialogBean.isEmpty(dialogBean)) {
            return null;
        }

        DialogInfo dialogInfo = null;
        // When the user has recharged and a gift window exists, only that window is tried. If it
        // fails a check, or needs more gift chapters than countPaidChapters reports, null is
        // returned with no fallback to the plain windows. Example: a 5-chapter gift with 3 paid
        // chapters gives 5 <= 3 false, so nothing shows.
        if (dialogBean.hasRecharged && dialogBean.window != null && dialogBean.window.hasWindow) {
            // 有充值，优先显示礼包
            DialogInfo giftInfo = createDialogInfo(dialogBean.window.windowContent, dialogBean.markExpose(), true);
            if (canShowDialog(giftInfo) && !isGiftBlocked(giftInfo)) {
                if (giftInfo.getGiftChapters() <= readerPresenter.countPaidChapters()) {
                    return giftInfo;
                }
            }
        } else {
            boolean isBlocked = false;
            // Example: a recharge window worth 10 gift chapters with 4 paid chapters sets
            // isBlocked, which also suppresses the whole windows list below. A window that fails
            // canShowDialog only leaves dialogInfo null, so the list is still tried.
            if (rechargeWindowEnabled
                    && dialogBean.rechargeWindow != null
                    && dialogBean.rechargeWindow.hasWindow
                    && dialogBean.rechargeWindow.windowContent != null) {
                DialogInfo info = createDialogInfo(dialogBean.rechargeWindow.windowContent,
                        dialogBean.markExpose(), false);
                if (canShowDialog(info)) {
                    if (isGiftBlocked(info)) {
                        isBlocked = true;
                    } else if (info.getGiftChapters() > readerPresenter.countPaidChapters()) {
                        isBlocked = true;
                    } else {
                        dialogInfo = info;
                    }
                }
            }

            // The first window in list order that passes both checks wins; null windows and those
            // without hasWindow are skipped.
            if (!isBlocked && dialogInfo == null && dialogBean.windows != null) {
                // 没有充值直接显示弹框
                List<RecommendDialogBean> windows = dialogBean.windows;
                for (int i = 0; i < windows.size(); i++) {
                    RecommendDialogBean window = windows.get(i);
                    if (window == null || !window.hasWindow) {
                        continue;
                    }
                    DialogInfo windowInfo = createDialogInfo(window.windowContent, dialogBean.markExpose(), false);
                    if (canShowDialog(windowInfo) && !isGiftBlocked(windowInfo)) {
                        return windowInfo;
                    }
                }
            }
        }
        // Either the accepted recharge window or null.
        return dialogInfo;
    }

    @Override
    public void enableRechargeWindow() {
        rechargeWindowEnabled = true;
    }

    @Override
    public void setBalanceEnough(boolean balanceEnough) {
        this.balanceEnough = balanceEnough;
    }

    @Override
    public void reshowDialog() {
        //充值完成后应该刷新弹框数据，触发recommend_buy接口，以刷新 红包-阅读币按钮 数据
        prepareDialog();
    }

    @Override
    public boolean checkAndShow() {
        if (dialogShown) {
            return false;
        }

        Map<String, String> params = new HashMap<>();
        params.put("redeem", String.valueOf(redeemEnabled));
        // preview records whether the current chapter is subscribed.
        params.put("preview", String.valueOf(isSubscribed(readerPresenter)));

        // With enough balance no dialog is tried, and dialogShown stays false, so a later call can
        // still show one.
        if (balanceEnough) {
            params.put("balance_enough", String.valueOf(balanceEnough));
        } else {
            DialogInfo dialogInfo = showPendingDialog();
            // Only a non-null selection counts as shown; the extra keys describe that dialog.
            dialogShown = dialogInfo != null;
            if (dialogShown) {
                params.put("had_recharge", String.valueOf(dialogInfo.isRecharged()));
                params.put("key", String.valueOf(dialogInfo.mKey));
                params.put("type", String.valueOf(dialogInfo.mType));
                params.put("window_id", String.valueOf(dialogInfo.getId()));
            }
            params.put("shown", String.valueOf(dialogShown));
        }
        // Sent on every call that gets past the dialogShown guard.
        StatsUtils.dispatchEvent("redeem_dialog_check", "reader", params);
        return dialogShown;
    }

    private boolean isSubscribed(ReaderPresenter readerPresenter) {
        Book2 book = readerPresenter.getBook();
        Chapter chapter = book == null ? null : book.currentChapter();
        // Only priced chapters can be subscribed; a missing book or chapter reports false.
        if (chapter instanceof PricedBook) {
            return ((PricedBook) chapter).isSubscribed();
        }
        return false;
    }

    private DialogInfo showPendingDialog() {
        DialogInfo dialogInfo = selectDialogInfo();
        if (dialogInfo == null) {
            return null;
        }

        // The count rises as soon as the dialog is created, before the user acts. For example, a
        // window already shown twice is checked with count 2 on the next selection.
        exitDialog = ExitDialog.newInstance(getFragmentManager(), dialogInfo);
        exitDialog.setListener(this);
        counter.increment(dialogInfo.mKey);
        dialogInfo.markRedeemSpecialIfPossible(false);
        return dialogInfo;
    }

    private boolean canShowDialog(DialogInfo dialogInfo) {
        if (dialogInfo == null) {
            return false;
        }
        String key = dialogInfo.mKey;
        int count = counter.getCount(key);
        // canShow decides from the persisted display count whether this window may appear again.
        if (!dialogInfo.canShow(count)) {
            return false;
        }
        Book2 book = readerPresenter.getBook();
        Chapter textChapter = book == null ? null : book.currentChapter();
        if (!(textChapter instanceof PricedBook)) {
            return false;
        }
        PricedBook pricedChapter = (PricedBook) textChapter;
        // The chapter must be both loaded and subscribed, otherwise the window is rejected.
        if (!textChapter.isLoaded() || !pricedChapter.isSubscribed()) {
            return false;
        }
        // Side effect: only an accepted window gets the current chapter name.
        dialogInfo.setChapter(textChapter.getChapterName());
        return true;
    }

    private boolean isGiftBlocked(DialogInfo info) {
        Book2 book = readerPresenter.getBook();
        // Without a book every window counts as blocked.
        if (book == null) {
            return true;
        }

        if (!(book instanceof PaidOnlineBook)) {
            return false;
        }

        // For a paid online book, isByBook decides the outcome. When it is true, any window
        // offering one or more gift chapters is blocked, while windows with zero gift chapters
        // pass.
        boolean isBuyByChapter = ((PaidOnlineBook) book).isByBook();
        return isBuyByChapter && info.getGiftChapters() > 0;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public void dismiss() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onTipsClick(DialogInfo dialogInfo) {
        String url = dialogInfo.mUrl;
        // NEW_USER_GIFT with a URL routes there and closes. Without a URL it claims the gift and
        // leaves the dialog open until onGiftReceived closes it.
        if (dialogInfo.mType == ExitDialog.Type.NEW_USER_GIFT) {
            if (!TextUtils.isEmpty(url)) {
                Router.handleUri(activity, Uri.parse(url));
                exitDialog.dismiss();
            } else {
                receiveGift();
            }
        } else if (dialogInfo.mType == ExitDialog.Type.FREE_LIST) {
            Router.handleUri(activity, Uri.parse(url));
            dialogInfo.markRedeemSpecialIfPossible(true);
            exitDialog.dismiss();
        } else if (dialogInfo.mType == ExitDialog.Type.WELFARE) {
            if (!TextUtils.isEmpty(url)) {
                Router.handleUri(activity, Uri.parse(url));
            } else {
                // WELFARE without a URL opens the main screen instead.
                MainActivity.start(activity);
            }
            exitDialog.dismiss();
        } else {
            // Any other type just closes, with no click event.
            exitDialog.dismiss();
            return;
        }

        // The click event covers only the three handled types.
        Map<String, String> params = new HashMap<>();
        params.put("key", dialogInfo.mKey);
        params.put("type", String.valueOf(dialogInfo.mType));
        params.put("window_id", String.valueOf(dialogInfo.getId()));
        StatsUtils.dispatchEvent("redeem_tips_page_click", "reader", params);
    }

    private void receiveGift() {
        // Claims the gift on an IO thread while a loading dialog wraps the stream. An error shows
        // a failure toast, and the returned value goes to onGiftReceived.
        Observable.<Integer>fromCallable(ReaderExitService::receiveNewUserGift)
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<>(this::createLoadingDialog))
                .doOnError(ReaderExitPresenter::showReceiveError)
                .doOnNext(this::onGiftReceived)
                .subscribe(new LoggingObserver<>());
    }

    private LoadingTransformer.LoadingView createLoadingDialog() {
        return new LoadingDialog(activity, "正在领取..");
    }

    private static void showReceiveError(Throwable throwable) throws Exception {
        ToastUtil.showShort("领取失败");
    }

    private void onGiftReceived(Integer coins) throws Exception {
        // 0 means the gift failed; any other value is the user's coin total with the gift.
        if (coins != 0) {
            // On failure the dialog stays open, so the user can press the button again.
            exitDialog.dismiss();
            readerPresenter.setBalance(coins);
            ToastUtil.showShort("领取成功");
        } else {
            ToastUtil.showShort("领取失败");
        }
    }

    @Override
    public void onRechargeClick(DialogInfo dialogInfo, PayType type) {
        RechargePlanBean.PackagesBean packagesBean = dialogInfo.mPackagesBean;
        // Windows without a package have nothing to buy, so the click is ignored.
        if (packagesBean == null) {
            return;
        }
        String packageName = null;
        // Only WX and ALI name an app package to check; other pay types skip the install check.
        if (PayType.WX == type) {
            packageName = "com.tencent.mm";
        } else if (PayType.ALI == type) {
            packageName = "com.eg.android.AlipayGphone";
        }

        // A missing app shows a notice and returns before pendingDialog is set, so
        // onChargeFinished cannot act on this click.
        if (!TextUtils.isEmpty(packageName) && !PackageUtil.checkInstall(activity, packageName)) {
            new CommonDialog.CommonDialogBuilder(activity)
                    .setTitle("请先安装应用")
                    .setPositiveText(R.string.zx_confirm)
                    .setPositiveTextColor(ResourceUtil.getColor2(R.color.zx_color_black_40))
                    .setButtonListener((di, i) -> onInstallDialogClick(di, i))
                    .show();
            return;
        }

        // Set before the recharge screen starts, because onChargeFinished reads it.
        pendingDialog = dialogInfo;
        // The window id travels with the recharge parameters as well as into stats.
        RechargeParam param = new RechargeParam(type, type.getPayType(),
                packagesBean.planId, packagesBean.id,
                packagesBean.money, packagesBean.credits, packagesBean.creditsGift, dialogInfo.getId());
        RechargeActivity.start(activity, param, 3006);
        Map<String, String> params = new HashMap<>();
        params.put("key", dialogInfo.mKey);
        params.put("type", String.valueOf(dialogInfo.mType));
        params.put("window_id", String.valueOf(dialogInfo.getId()));
        params.put("package_id", String.valueOf(packagesBean.id));
        params.put("plan_id", String.valueOf(packagesBean.planId));
        StatsUtils.dispatchEvent("redeem_click_recharge", "reader", params);
    }

    private static void onInstallDialogClick(DialogInterface dialog, int which) {
        // Any button just closes the notice.
        dialog.dismiss();
    }

    /**
     * Book state is read from readerPresenter when needed, so the book passed in is ignored.
     */
    @Override
    public void setBook(Book2 book) {
        // do nothing
    }

    @Override
    public void onChargeFinished(boolean success) {
        // The dialog closes only on success; a failed recharge leaves it open.
        if (success) {
            exitDialog.dismiss();
        }
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(success));
        DialogInfo dialogInfo = pendingDialog;
        // Without a pending dialog, only the result is reported.
        if (dialogInfo == null) {
            Logger.e("ExitReaderPresenter", "chargeFinished: dialog is null!!!");
        } else {
            RechargePlanBean.PackagesBean packagesBean = dialogInfo.mPackagesBean;
            // A successful recharge of a package that carries gift chapters immediately buys them
            // for the current chapter.
            if (success && packagesBean.giftChapters != 0) {
                buyWithRechargePackage(packagesBean, dialogInfo.getId());
            }
            params.put("key", dialogInfo.mKey);
            params.put("type", String.valueOf(dialogInfo.mType));
            params.put("window_id", String.valueOf(dialogInfo.getId()));
            params.put("plan_id", String.valueOf(packagesBean.planId));
            params.put("package_id", String.valueOf(packagesBean.id));
            params.put("chapters_number", String.valueOf(packagesBean.giftChapters));
        }
        // Sent for both outcomes.
        StatsUtils.dispatchEvent("redeem_recharge_finish", "reader", params);
    }

    /**
     * 充值成功，调用购买接口进行购买
     */
    private void buyWithRechargePackage(RechargePlanBean.PackagesBean packagesBean, int windowId) {
        // Buying needs a paid online book whose current chapter is priced and whose buying is not
        // disabled. Otherwise the method returns silently, or with the configured tip.
        Book2 book = readerPresenter.getBook();
        if (!(book instanceof PaidOnlineBook)) {
            return;
        }

        PaidOnlineBook paidOnlineBook = (PaidOnlineBook) book;
        Chapter textChapter = paidOnlineBook.currentChapter();
        if (!(textChapter instanceof PricedBook)) {
            return;
        }

        PricedBook pricedChapter = (PricedBook) textChapter;
        if (paidOnlineBook.isBuyDisable()) {
            ToastUtil.showShort(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }

        // These params are shared by the success and error events.
        HashMap<String, String> params = new HashMap<>();
        params.put("money", String.valueOf(packagesBean.money));
        params.put("value", String.valueOf(packagesBean.giftChapters));
        params.put("window_id", String.valueOf(windowId));
        params.put("package_id", String.valueOf(packagesBean.id));
        params.put("plan_id", String.valueOf(packagesBean.planId));
        boolean newUser = UserManager.getInstance().getCachedUserInfo(readerPresenter.getProgress()).newUser;
        params.put("new_user", String.valueOf(newUser));
        // The purchase and onRedeemPurchased run on the IO thread inside the loading dialog from
        // createPurchasingDialog. Success then goes to onPurchaseSuccess, and any error, including
        // a PurchaseException thrown in onRedeemPurchased, goes to onPurchaseError.
        Disposable disposable = Observable.fromCallable(() -> purchaseRedeemWelfare(paidOnlineBook, pricedChapter, packagesBean))
                .subscribeOn(Schedulers.io())
                .doOnNext(this::onRedeemPurchased)
                .compose(new LoadingTransformer<>(this::createPurchasingDialog))
                .subscribe(purchaseResult -> onPurchaseSuccess(params, purchaseResult),
                        throwable -> onPurchaseError(params, packagesBean, windowId, throwable)
                );
        disposables.add(disposable);
    }

    private static PurchaseResult purchaseRedeemWelfare(PaidOnlineBook paidOnlineBook, PricedBook pricedChapter, RechargePlanBean.PackagesBean packagesBean) throws Exception {
        // Buys for the current chapter using the package's money and id.
        return PurchaseManager.getInstance().buyRedeemWelfare2(paidOnlineBook.getBookId(),
                pricedChapter.getChapterId(), packagesBean.money, packagesBean.id);
    }

    private void onRedeemPurchased(PurchaseResult result) throws Exception {
        //加入书架
        readerPresenter.addToShelf("buy_by_chapter");
        // Coins are saved before the success check, so the balance updates even when the purchase
        // reports failure.
        PurchaseManager.getInstance().saveUserCoins(result.remainingCredits, readerPresenter.getProgress());
        if (result.success) {
            Logger.i("ExitReaderPresenter", "buyRedeemWelfare:  success!");
        } else {
            // Throwing here sends an unsuccessful result down the onPurchaseError path.
            throw new PurchaseException(1002, result);
        }
    }

    private LoadingTransformer.LoadingView createPurchasingDialog() {
        return new LoadingDialog(activity, AppUtils.getContext().getString(R.string.zx_purchasing));
    }

    private void onPurchaseSuccess(HashMap<String, String> params, PurchaseResult purchaseResult) throws Exception {
        // Hands back to the reader presenter before the success event is sent.
        readerPresenter.dismissConfirmAndReopen();
        StatsUtils.dispatchEvent("redeem_welfare_buy_success", "reader", params);
    }

    private void onPurchaseError(HashMap<String, String> params, RechargePlanBean.PackagesBean packagesBean, int windowId, Throwable throwable) throws Exception {
        // Logs and reports the failure, then offers to retry the same purchase.
        Logger.e("ExitReaderPresenter", "buyRedeemWelfare error!: ", throwable);
        StatsUtils.dispatchEvent("redeem_welfare_buy_error", "reader", params);
        showPurchaseRetry(packagesBean, windowId);
    }

    private void showPurchaseRetry(RechargePlanBean.PackagesBean packagesBean, int windowId) {
        // Back press and outside touches cannot cancel it, so it closes only through a button.
        new CommonDialog.CommonDialogBuilder(activity)
                .setMessage(R.string.zx_welfare_retry)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveTextColor(activity.getResources().getColor(R.color.zx_theme_color))
                .setPositiveText(R.string.zx_retry)
                .setButtonListener((di, i) -> onRetryClick(packagesBean, windowId, di, i))
                .show();
    }

    private void onRetryClick(RechargePlanBean.PackagesBean packagesBean, int windowId, DialogInterface di, int i) {
        // Only the positive button retries. It repeats the full buy with the same package and
        // window id, and each retry adds a new subscription to disposables.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            buyWithRechargePackage(packagesBean, windowId);
            di.dismiss();
        }
    }

    @Override
    public void reportBalanceCheck(boolean enough) {
        // Reports the balance check together with the current redeem flag, regardless of dialog
        // state.
        Map<String, String> params = new HashMap<>();
        params.put("balance_enough", String.valueOf(enough));
        params.put("redeem", String.valueOf(redeemEnabled));
        StatsUtils.dispatchEvent("reader_exit", "reader", params);
    }
}
