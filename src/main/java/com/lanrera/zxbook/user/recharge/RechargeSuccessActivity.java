/*
 * Shows the screen after a recharge. It first loads the coin balance in the background and shows
 * it. At data load it checks whether the current user has a bound account: unbound users get a
 * bind-account fragment in the module container and both action buttons are hidden, while bound
 * users get a four-column grid of recommended books loaded from the network. Every background call
 * runs on the io scheduler, delivers on the main thread, and is passed to addDisposable. Leaving
 * through the title back button or the system back key reloads the user and, if the account is
 * still unbound, asks for confirmation before finishing.
 */
package com.lanrera.zxbook.user.recharge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.common.account.BindAccountItemsFragment;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.guest.GuestManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.widget.CommonDialog;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RechargeSuccessActivity extends SwipeBackActivity {

    @BindView(R.id.title_view)
    CommonTitleView mTitleView;
    @BindView(R.id.coins_tip)
    TextView mCoinsTip;
    @BindView(R.id.btn_complete)
    TextView mBtnComplete;
    @BindView(R.id.btn_recharge_continue)
    TextView mBtnRechargeContinue;
    @BindView(R.id.module_tip)
    TextView mModuleTip;
    @BindView(R.id.module_container)
    FrameLayout mModuleContainer;
    @BindView(R.id.recommend_list)
    RecyclerView mRecommendList;

    /**
     * Opens the screen with a bare intent that carries no extras, because the page loads all of
     * its data itself.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, RechargeSuccessActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_recharge_success;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // getCoins is called synchronously inside loadCredits, so the lookup is moved to an io
        // thread. A failure is only logged, which leaves the balance tip unchanged.
        addDisposable(Observable.fromCallable(RechargeSuccessActivity::loadCredits)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCoinsBalance, this::onCreditsError));
        // Listeners are attached without waiting for the balance, so the buttons work before it
        // arrives.
        bindListeners();
    }

    /**
     * Runs on the io thread. It reads the current user id and asks PurchaseManager for that user's
     * coins. A thrown exception, or a null result (which RxJava 2 rejects), ends in
     * onCreditsError.
     */
    private static CreditsBean loadCredits() throws Exception {
        long userId = UserManager.getInstance().getUserId();
        return PurchaseManager.getInstance().getCoins(userId);
    }

    private void showCoinsBalance(CreditsBean bean) throws Exception {
        // totalAmount is formatted with %d, so it must be an integral type. For example, 120 is
        // shown as a balance of 120 coins.
        mCoinsTip.setText(String.format(Locale.CHINA, "当前余额：%d书币", bean.totalAmount));
    }

    private void onCreditsError(Throwable throwable) throws Exception {
        Logger.d(className, throwable);
    }

    /**
     * The title bar's back arrow takes the same path as the system back key, so both go through
     * the bind check.
     */
    private void onBackClick(View v){
        checkBindAccount();
    }

    private void bindListeners(){
        mTitleView.setBackListener(this::onBackClick);
        mBtnComplete.setOnClickListener(this::onCompleteClick);
        mBtnRechargeContinue.setOnClickListener(this::onContinueClick);
    }

    private void onCompleteClick(View v){
        finish();
    }

    private void onContinueClick(View v){
        // Finishes this screen before opening the recharge plan screen. The 6 and "normal"
        // arguments are passed through as they stand.
        finish();
        RechargePlanActivity.startFromContext((Context) this, 6, "normal");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. Finishing happens only in
        // onExitUserLoaded or through the dialog's positive button. If the user lookup fails, the
        // error is only logged and the screen stays open.
        checkBindAccount();
    }

    private void checkBindAccount(){
        // The user is reloaded on each exit attempt, so the check sees the account as it is when
        // leaving, not as it was when the page loaded.
        addDisposable(Observable.fromCallable(RechargeSuccessActivity::loadUserForBack)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onExitUserLoaded, this::onExitError));

    }

    /**
     * Same lookup as loadUserForPage. A thrown exception or a null user ends in onExitError.
     */
    private static User loadUserForBack() throws Exception{
        return UserManager.getInstance().getCurrentUser();
    }

    // Warn before leaving while the account is still unbound
    private void onExitUserLoaded(User user)throws Exception{
        if(!GuestManager.getInstance().hasBindAccount(user)){
            showBindDialog();
        }else{
            finish();
        }
    }

    private void onExitError(Throwable throwable) throws Exception{
        Logger.w(className, throwable);
    }

    /**
     * Both buttons report to onBindDialogClick, which decides whether the screen closes.
     */
    private void showBindDialog() {
        new CommonDialog.CommonDialogBuilder(this)
                .setMessage("绑定账号可以保证余额安全，确定不绑定吗？")
                .setPositiveTextColor(ResourceUtil.getColor2(R.color.zx_color_black_20))
                .setPositiveText(ResourceUtil.getString2(R.string.zx_confirm))
                .setNegativeTextColor(ResourceUtil.getColor2(R.color.zx_color_red_100))
                .setNegativeText(ResourceUtil.getString2(R.string.zx_cancel))
                .setButtonListener(this::onBindDialogClick)
                .create()
                .show();
    }

    private void onBindDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only the positive button finishes the screen. The negative button, or any other button
        // code, just closes the dialog and keeps the user on this page.
        if(which == DialogInterface.BUTTON_POSITIVE){
            finish();
        }
    }

    @Override
    public void initData() {
        // Runs at data load. The loaded user decides which of the two lower layouts the page
        // shows.
        addDisposable(Observable.fromCallable(RechargeSuccessActivity::loadUserForPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserLoaded, this::onUserError));
    }

    private static User loadUserForPage() throws Exception{
        return UserManager.getInstance().getCurrentUser();
    }

    // Unbound accounts get the bind-account entries, bound ones get recommendations
    private void onUserLoaded(User user) throws Exception{
        boolean hasBind = GuestManager.getInstance().hasBindAccount(user);
        FragmentManager fm = getSupportFragmentManager();
        if(!hasBind){
            // With both buttons hidden, an unbound user can leave only through the back paths and
            // the confirmation dialog.
            mBtnComplete.setVisibility(View.GONE);
            mBtnRechargeContinue.setVisibility(View.GONE);

            // The reward amount fills the tip. For example, 50 gives a tip saying binding earns 50
            // more coins.
            int maxCredits = GuestManager.getInstance().getMaxAwardCredits();
            mModuleTip.setText(String.format(Locale.CHINA, "绑定账号可再领%d书币", maxCredits));
            // The cast requires the container's layout params to support margins. The margins are
            // changed in place on the existing params object and take effect on the next layout
            // pass.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mModuleContainer.getLayoutParams();
            params.topMargin = DeviceUtils.dip2px(this, 40);
            params.leftMargin = DeviceUtils.dip2px(this, 24);
            params.rightMargin = DeviceUtils.dip2px(this, 24);

            // The bundle carries one string under "type" and is handed to the fragment through
            // ArchFragment.newInstance.
            Bundle bundle = new Bundle();
            bundle.putString("type", "type_pop");
            BindAccountItemsFragment bindFragment = ArchFragment.newInstance(bundle, BindAccountItemsFragment.class);
            // Allowing state loss lets the commit run even if the async result arrives after state
            // was saved; the fragment may then be lost on restore. One restored with the activity
            // is kept.
            if (fm.findFragmentById(R.id.module_container) == null) {
                fm.beginTransaction()
                        .add(R.id.module_container, bindFragment)
                        .commitAllowingStateLoss();
            }
        }else{
            // Bound users keep both buttons, and the heading is set before the list has loaded.
            mModuleTip.setText("根据你的喜好推荐");
            loadRecommend();
        }
    }

    private void onUserError(Throwable throwable) throws Exception{
        Logger.w(className, throwable);
    }

    /**
     * A request failure is only logged and leaves the list without an adapter. Results arrive on
     * the main thread.
     */
    private void loadRecommend(){
        addDisposable(ApiServiceFactory.getInstance().create(BookApiService.class)
                .getRechargeSuccessRecommend()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecommendLoaded, this::onRecommendError));
    }

    private void onRecommendError(Throwable throwable) throws Exception{
        Logger.d(className, throwable);
    }

    private void onRecommendLoaded(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> bean){
        List<HomePageBean.ModuleBean.ItemsBean> itemsBeans = bean.getValue();
        // A null or empty value returns before padding, adapter or layout manager are set, so
        // nothing appears under the heading.
        if (itemsBeans == null || itemsBeans.isEmpty()) {
            return;
        }

        // Padding is applied only once items exist, so an empty result adds no blank space.
        mRecommendList.setPadding(
                DeviceUtils.dip2px(this, 16),
                0,
                DeviceUtils.dip2px(this, 16),
                DeviceUtils.dip2px(this, 20)
        );
        // The item class is registered with its layout and holder before the adapter is built, so
        // the adapter can map RechargeSuccessRecommendItem to RechargeSuccessRecommendViewHolder.
        // Registration repeats on every successful load.
        ItemRegistry.getInstance().register(RechargeSuccessRecommendItem.class, R.layout.zx_item_recharge_success_recommend, RechargeSuccessRecommendViewHolder.class);
        List<RechargeSuccessRecommendItem> recommendItemList = buildRecommendItems(itemsBeans);
        ArchAdapter archAdapter = new ArchAdapter();
        archAdapter.replaceItems(recommendItemList);
        mRecommendList.setAdapter(archAdapter);

        // Four cells per row. Setting the layout manager after the adapter still works, because
        // RecyclerView does not lay out until both are present.
        mRecommendList.setLayoutManager(new GridLayoutManager(this, 4));
    }

    /**
     * Builds one grid item per bean and keeps their order. Name maps to name, coverUrl to imageUrl
     * and bookMark to tag, and linkUrl is a /bookdetail uri built by Router. For example, bookId
     * 1024 adds the query bookId=1024.
     */
    private List<RechargeSuccessRecommendItem> buildRecommendItems(List<HomePageBean.ModuleBean.ItemsBean> itemBeans) {
        List<RechargeSuccessRecommendItem> itemList = new ArrayList<>();
        for (HomePageBean.ModuleBean.ItemsBean itemBean : itemBeans) {
            RechargeSuccessRecommendItem itemData = new RechargeSuccessRecommendItem();
            itemData.name = itemBean.name;
            itemData.imageUrl = itemBean.coverUrl;
            itemData.tag = itemBean.bookMark;
            Uri bookUri = Router
                    .buildUri("/bookdetail")
                    .appendQueryParameter("bookId", String.valueOf(itemBean.bookId))
                    .build();
            itemData.linkUrl = bookUri.toString();
            itemList.add(itemData);
        }

        return itemList;
    }
}
