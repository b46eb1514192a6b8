/*
 * A full-screen floating dialog fragment that shows one of three layouts, picked by the window
 * type inside a parcelable bean passed as an argument: a tappable image, a grid of up to three
 * preselected books, or a recharge offer with payment options. onViewCreated reads the bean,
 * bindData logs an exposure event, and showSection inflates and binds the ViewStub section for
 * that type. Adapter item clicks come back through onClick, which either moves the payment
 * selection or keeps selectedBooks in step with checked books. Results reach the host through
 * FloatDialogCallback, and async work is held in disposables until onDestroy disposes it and drops
 * the callback.
 */
package com.lanrera.zxbook.view.recommenddialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.PackageUtil;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchAdapter;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ItemRegistry;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.RechargeParam;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.widget.CommonDialog;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendFloatDialog extends DialogFragment implements ArchClickListener {
    private BooksSection booksSection;
    private ImageSection imageSection;
    private ChargeSection chargeSection;
    private FloatDialogCallback callback;
    /**
     * Checked books keyed by their adapter position; BooksSection.bind creates a fresh map, so it
     * stays null for every other window type.
     */
    private Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> selectedBooks;
    /**
     * Holds the login-check and recharge subscriptions so onDestroy can cancel any that are still
     * running.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Zx_recommendDialog);
        // Paired with onDialogDestroy in onDestroy, so the tracker sees one create and one destroy
        // per dialog instance.
        RecommendDialogTracker.onDialogCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.zx_layout_recommend_float_dialog, container, false);
        // Each section only wraps its stub here; nothing is inflated until showSection picks one,
        // so only the chosen layout is ever built.
        imageSection = new ImageSection((ViewStub) root.findViewById(R.id.vs_img));
        booksSection = new BooksSection((ViewStub) root.findViewById(R.id.vs_books));
        chargeSection =(ChargeSection)new ChargeSection((ViewStub)root.findViewById(R.id.vs_charge));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // Color 0 is fully transparent ARGB, so only the inflated layout is drawn over the 0.4
            // dim behind the window.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = 0.4f; //设置未拦截部分透明度
            window.setAttributes(params);
            window.setWindowAnimations(R.style.Zx_recommend_float_anmi_style);
        }
        // Outside taps never close the dialog; it closes only through a section's close button, a
        // completed action or a failed bind.
        getDialog().setCanceledOnTouchOutside(false);
        // The book item layout and view holder must be registered before BooksSection hands
        // BooksBean items to an ArchAdapter.
        ItemRegistry.getInstance().register(RecommendDialogBean.WindowContentBean.BooksBean.class, R.layout.zx_item_recmmend_float_book, FloatListViewHolder.class);
        final Bundle bundle = getArguments();
        if (bundle == null) {
            Logger.e("RecommendFloatDialog", "onViewCreated: args null!");
            // With no arguments there is nothing to bind, so the dialog removes itself without a
            // state-loss exception.
            dismiss();
            return;
        }
        RecommendDialogBean bean = (RecommendDialogBean) bundle.getParcelable("recommend_dialog_bean");
        if (bean == null) {
            Logger.e("RecommendFloatDialog", "onViewCreated: data null!!!");
            dismiss();
            return;
        }
        bindData(bean);
    }

    /**
     * The root argument is not used; the type alone selects the section, and unlisted types leave
     * the dialog with no section inflated.
     */
    private void showSection(View root, RecommendDialogBean bean, FloatDialogType type) {
        switch (type) {
            case CHARGE:
                chargeSection.inflate();
                chargeSection.bind(bean,type);
                break;
            case NEW_USES_GIFT:
            case PICTURE_SERVICE:
            case FREE:
            case SUBSIDY:
            case FREE_RECEIVE_SUCCESS:
                imageSection.inflate();
                imageSection.bind(bean, type);
                break;
            case RECOMMEND_BOOK:
                booksSection.inflate();
                booksSection.bind(bean, type);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(Action action, Object data, int position) {
        // Payment option taps come from ChargeSection's adapter; every other action is treated as
        // a book tap from BooksSection.
        if(action== Action.ITEM_RECHARGE_PLAN){
            if(data instanceof DialogChargeItem){
                chargeSection.selectItem((DialogChargeItem) data);
            }
        }else{
            // The item's selected flag decides the direction: checked adds its position, unchecked
            // removes it, and the containsKey checks make a repeated event for the same state a
            // no-op.
            RecommendDialogBean.WindowContentBean.BooksBean books = ((RecommendDialogBean.WindowContentBean.BooksBean) data);
            if (books.selected) {
                if (!selectedBooks.containsKey(position)) {
                    selectedBooks.put(position, books);
                }
            } else {
                if (selectedBooks.containsKey(position)) {
                    selectedBooks.remove(position);
                }
            }
        }
    }

    public void setCallBackFloatDialog(FloatDialogCallback callback) {
        this.callback = callback;
    }

    public void bindData(RecommendDialogBean bean) {
        // The window type string is turned into the enum constant of the same name, which then
        // drives both the section choice and the stat parameters.
        final FloatDialogType dialogType = FloatDialogType.valueOf(bean.windowContent.windowType);
        if (dialogType == null) {
            Logger.e("RecommendFloatDialog", "onViewCreated: dialogType null!!!");
            dismiss();
            return;
        }
        // A null view means there is nothing to inflate into yet, so binding is skipped without
        // dismissing.
        View root = getView();
        if (root == null) {
            return;
        }
        StatsUtils.logAndDispatchEvent("exposed_main_float_dialog", null, buildStatParams(bean));
        showSection(root, bean, dialogType);
    }

    /**
     * Shared by the exposure event and every click event, so all of them carry the same
     * dialog_type and window id pair.
     */
    private Map<String, String> buildStatParams(RecommendDialogBean bean) {
        final FloatDialogType dialogType = FloatDialogType.valueOf(bean.windowContent.windowType);
        Map<String, String> params = new HashMap<>();
        params.put("dialog_type", dialogType.getTypeStr());
        params.put("id", String.valueOf(bean.windowContent.id));
        return params;
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        // After the manager has saved its state, the add is skipped entirely; otherwise it is
        // committed allowing state loss, and any exception is only logged so the caller never
        // crashes.
        if (fm.isStateSaved()) {
            Logger.d("RecommendFloatDialog", "show: isStateSaved = true");
            return;
        }

        try {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.w("RecommendFloatDialog", "show error" + e);
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal in this class goes through here, including ones from async callbacks
        // that may land after state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending login checks or recharge results from touching a destroyed
        // dialog or calling the cleared callback.
        disposables.dispose();
        callback = null;
        RecommendDialogTracker.onDialogDestroy();
    }

    /**
     * Recharge offer: a tip line, a horizontal list of payment options with exactly one selected,
     * and a charge button that starts the purchase for the selected option.
     */
    private class ChargeSection extends StubSection {
        View closeView;
        TextView tipsView;
        View chargeButton;
        private List<DialogChargeItem> items;
        private DialogChargeItem selectedItem;
        private ArchAdapter adapter;

        public ChargeSection(ViewStub stub) {
            super(stub);
        }

        @Override
        View inflate() {
            super.inflate();
            closeView = rootView.findViewById(R.id.iv_close);
            closeView.setOnClickListener(this::onCloseClick);
            tipsView=(TextView)rootView.findViewById(R.id.tips);
            chargeButton = rootView.findViewById(R.id.btn_charge);
            return rootView;
        }

        private void onCloseClick(View view) {
            dismiss();
        }

        public void bind(RecommendDialogBean bean, FloatDialogType dialogType) {
            if (bean == null || bean.windowContent == null || bean.windowContent.ext == null) {
                dismiss();
                return;
            }
            // Registered before the adapter below is given DialogChargeItem entries, so it has a
            // layout and holder for them.
            ItemRegistry.getInstance().register(DialogChargeItem.class, R.layout.zx_item_recommend_dialog_charge, DialogChargeViewHolder.class);
            chargeButton.setOnClickListener(v -> onChargeClick(bean, v));
            // ext carries the recharge package as JSON; a missing ext or a parse that yields null
            // closes the dialog instead of showing an empty offer.
            RechargePlanBean.PackagesBean planBean = JsonUtil.fromJson(bean.windowContent.ext, RechargePlanBean.PackagesBean.class);
            if (planBean == null) {
                dismiss();
                return;
            }
            // Money is converted from the coin amount with coin2money and shown with the gift
            // credits, so the tip reads as "recharge this much, get this many bonus coins".
            tipsView.setText(String.format("充%s元赠%s书币",StringUtil.coin2money(planBean.money),planBean.creditsGift));
            int windowId = bean.windowContent.id;
            boolean supportWx = PayType.supportWechatPay();
            List<DialogChargeItem> items = new ArrayList<>();
            // The first option is added only when PayType reports support, while the second is
            // always added, so the list is never empty and items.get(0) exists: supported gives
            // two options with the first preselected, otherwise the single remaining option is
            // preselected.
            if (supportWx) {
                // The installed flag comes from a package check on the device and later decides
                // whether paying is allowed or an install prompt is shown.
                items.add(new DialogChargeItem(PayType.WX, "wxpay", "微信", "微信", PackageUtil.checkInstall(getContext(), "com.tencent.mm"), true,windowId,planBean));
            }
            items.add(new DialogChargeItem(PayType.ALI, "alipay", "支付宝", "支付宝", PackageUtil.checkInstall(getContext(), "com.eg.android.AlipayGphone"), false,windowId,planBean));
            selectedItem = items.get(0);
            selectedItem.mSelected = true;
            this.items = items;
            adapter = new ArchAdapter();
            adapter.setArchClickListener(RecommendFloatDialog.this);
            adapter.replaceItems(items);
            adapter.notifyDataSetChanged();
            // The list is looked up by the platform list id inside the charge layout, and is only
            // created after items and selection are in place.
            RecyclerView recyclerView = rootView.findViewById(android.R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
        }

        private void onChargeClick(RecommendDialogBean bean, View view) {
            StatsUtils.logAndDispatchEvent("click_main_recommend_dialog", null, buildStatParams(bean));
            pay(selectedItem);
        }

        void selectItem(DialogChargeItem dialogChargeItem) {
            for (DialogChargeItem item : items) {
                // Compares by reference, so exactly the tapped item ends up selected and all the
                // others are cleared.
                item.mSelected = dialogChargeItem == item;
            }
            selectedItem = dialogChargeItem;
            adapter.notifyDataSetChanged();
        }
        private void pay(DialogChargeItem chargeEntity) {
            if (chargeEntity == null) {
                return;
            }
            // When the app for the chosen option is missing, only the install prompt appears; the
            // mInstalled check below keeps the recharge from starting.
            if (!chargeEntity.mInstalled) {
                new CommonDialog.CommonDialogBuilder(getActivity())
                        .setTitle("请先安装" + chargeEntity.mTipsName)
                        .setPositiveText(R.string.zx_confirm)
                        .setPositiveTextColor(ResourceUtil.getColor2(R.color.zx_color_black_40))
                        .setButtonListener(this::dismissInstallDialog)
                        .show();
            }
            RechargePlanBean.PackagesBean rechargePackage = chargeEntity.getRechargePackage();
            if (rechargePackage != null && chargeEntity.mInstalled) {
                RechargeParam param = new RechargeParam(
                        chargeEntity.mPayType,
                        chargeEntity.mPaymentType,
                        rechargePackage.planId,
                        rechargePackage.id,
                        rechargePackage.money,
                        rechargePackage.credits,
                        rechargePackage.creditsGift,chargeEntity.getWindowId());
                // The loading transformer shows a "paying" dialog while the recharge runs, and a
                // true result closes this dialog; a false result leaves it open for another try.
                Disposable disposable = PurchaseManager.getInstance().recharge(param)
                        .compose(new LoadingTransformer<>(this::createLoadingDialog))
                        .doOnNext(this::onPaySuccess)
                        .subscribe();
                // Tracked so that leaving the screen mid-payment disposes the subscription in
                // onDestroy.
                disposables.add(disposable);
            }
        }
        private void dismissInstallDialog(DialogInterface dialog, int button) {
            dialog.dismiss();
        }

        private LoadingTransformer.LoadingView createLoadingDialog() {
            return new LoadingDialog(getContext(), "正在支付....");
        }

        private void onPaySuccess(Boolean b) throws Exception {
            if (b) {
                dismiss();
            }
        }
    }

    /**
     * Book recommendation: a three-column grid of the first three books, all checked at start,
     * with a confirm button that hands the checked set to the callback.
     */
    private class BooksSection extends StubSection {

        private ImageView closeView;

        public BooksSection(ViewStub stub) {
            super(stub);
        }

        @Override
        View inflate() {
            super.inflate();
            closeView = rootView.findViewById(R.id.iv_recommend_book_close);
            // Made visible explicitly after inflation so the book panel shows whatever visibility
            // the inflated layout declares.
            rootView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(this::onCloseClick);
            return rootView;
        }

        private void onCloseClick(View view) {
            dismiss();
        }

        public void bind(RecommendDialogBean bean, FloatDialogType dialogType) {
            final RecyclerView recyclerView = rootView.findViewById(R.id.rv_recommend);
            final TextView addBtn = rootView.findViewById(R.id.button_add);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            ArchAdapter adapter = new ArchAdapter();
            recyclerView.setAdapter(adapter);
            // A new map per bind, so selection state from an earlier bind never carries over.
            selectedBooks = new HashMap<>();
            List<RecommendDialogBean.WindowContentBean.BooksBean> books = new ArrayList<>();
            // Only indexes 0 to 2 are kept: with five books, positions 0, 1 and 2 are marked
            // selected, put in the map and shown, and books 3 and 4 are dropped.
            for (int i = 0; i < bean.windowContent.books.size(); i++) {
                if (i < 3) {
                    selectedBooks.put(i, bean.windowContent.books.get(i));
                    bean.windowContent.books.get(i).selected = true;
                    books.add(bean.windowContent.books.get(i));
                }
            }
            adapter.setArchClickListener(RecommendFloatDialog.this);
            adapter.replaceItems(books);
            adapter.notifyDataSetChanged();
            addBtn.setOnClickListener(v -> onConfirmClick(bean, v));
        }

        private void onConfirmClick(RecommendDialogBean bean, View view) {
            StatsUtils.logAndDispatchEvent("click_main_recommend_dialog", null, buildStatParams(bean));
            // The click is logged before the check, so a confirm with nothing checked is still
            // counted and only shows a toast.
            if (selectedBooks.size() == 0) {
                ToastUtil.showShort(getString(R.string.zx_please_select_recommend_book));
            } else {
                if (callback != null) {
                    // The map handed over is the same one onClick keeps updating, keyed by grid
                    // position.
                    callback.onBooksSelected(selectedBooks);
                }
                dismiss();
            }
        }
    }

    /**
     * Lazily inflates a ViewStub and keeps the resulting view in rootView, which subclasses read
     * after calling super.inflate().
     */
    private static abstract class StubSection {

        ViewStub stub;
        View rootView;

        public StubSection(ViewStub stub) {
            this.stub = stub;
        }

        // Inflates the stub on first use and reuses the inflated view afterwards
        View inflate() {
            if (stub.getParent() != null || rootView == null) {
                rootView = stub.inflate();
            }
            return rootView;
        }
    }

    /**
     * Image promotion shared by several window types: loads the window image and turns a tap
     * anywhere on it into a recommend action.
     */
    private class ImageSection extends StubSection {

        private ImageView imageView;
        private ImageView closeView;

        public ImageSection(ViewStub stub) {
            super(stub);
        }

        @Override
        View inflate() {
            super.inflate();
            closeView = rootView.findViewById(R.id.iv_to_user_close);
            imageView = rootView.findViewById(R.id.img_show_to_user);
            closeView.setOnClickListener(this::onCloseClick);
            return rootView;
        }

        private void onCloseClick(View view) {
            dismiss();
        }

        public void bind(RecommendDialogBean bean, FloatDialogType dialogType) {
            // Login state is read on an io thread and the result is handled on the main thread,
            // where views and the callback are touched.
            Disposable disposable = Observable.fromCallable(this::checkUserState)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext((b) -> onUserState(dialogType, bean, b))
                    .subscribe();
            disposables.add(disposable);
        }

        private Boolean checkUserState() throws Exception {
            return UserManager.getInstance().isLoggedIn();
        }

        private void onUserState(FloatDialogType dialogType, RecommendDialogBean bean, Boolean b) throws Exception {
            // A FREE window with a logged-in user never shows its image: it fires onFreeAction and
            // closes; every other case loads the image with a corner radius of 4 and makes the
            // whole section clickable.
            if (dialogType == FloatDialogType.FREE && b) {
                if (callback != null) {
                    callback.onFreeAction(dialogType, bean);
                }
                dismiss();
            } else {
                ImageUtils.loadRoundedImage(AppUtils.getContext(), imageView, bean.windowContent.img, 4);
                rootView.setOnClickListener(v -> onImageClick(dialogType, bean, v));
            }
        }

        private void onImageClick(FloatDialogType dialogType, RecommendDialogBean bean, View view) {
            // A FREE_RECEIVE_SUCCESS tap only closes the dialog; other types fire
            // onRecommendAction and log the click, but only when a callback is set.
            if (callback != null && dialogType != FloatDialogType.FREE_RECEIVE_SUCCESS) {
                callback.onRecommendAction(dialogType, bean);
                StatsUtils.logAndDispatchEvent("click_main_recommend_dialog", null, buildStatParams(bean));
            }
            dismiss();
        }
    }

    /**
     * Host-side hooks: image taps, confirmed book selections, and the automatic free action for
     * logged-in users.
     */
    public interface FloatDialogCallback {
        void onRecommendAction(FloatDialogType dialogType, RecommendDialogBean bean);

        void onBooksSelected(Map<Integer, RecommendDialogBean.WindowContentBean.BooksBean> books);

        void onFreeAction(FloatDialogType dialogType, RecommendDialogBean bean);
    }

}
