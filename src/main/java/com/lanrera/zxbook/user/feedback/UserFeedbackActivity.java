/*
 * Feedback form screen: the user writes 20 to 200 characters of text and a contact of 5 to 50
 * characters, and may attach up to four images before submitting. startFeedback checks login off
 * the main thread and then either opens the form or runs the login flow first. Text watchers keep
 * a counter and the commit button's enabled state in step with the input, and submitFeedback
 * checks the limits again before sending text, contact and uploaded image URLs through
 * FeedbackManager. ImageUploadHelper does the picking and uploading, so the activity forwards
 * permission and activity results to it and releases it in onDestroy.
 */
package com.lanrera.zxbook.user.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFeedbackActivity extends SwipeBackActivity {

    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.listview_image)
    RecyclerView listviewImage;
    @BindView(R.id.et_contact)
    EditText etContact;
    @BindView(R.id.feedback_hint)
    TextView tvFeedbackHint;
    @BindView(R.id.ctv_feedback)
    CommonTitleView mCtvTitle;
    /**
     * Holds local image paths plus a trailing empty ImageBean that acts as the add tile.
     */
    private ImageAdapter imageAdapter;
    private LoadingDialog loadingDialog;
    private ImageUploadHelper imagePicker;
    /**
     * Uploaded image URLs in pick order, kept apart from the adapter's local paths and sent with
     * the feedback.
     */
    private List<String> selectedImages = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_user_feedback;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        loadingDialog = new LoadingDialog(this);
        imagePicker = new ImageUploadHelper(this);
        // The helper reports each pick result through onImagePicked.
        imagePicker.setUploadResultListener(this::onImagePicked);
        initTitle();
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: 15 characters show the below-20 hint in red, 120 show "120/200" in
                // grey, 230 show "230/200" in red.
                long length = editable.toString().length();
                if (length < 20) {
                    tvCount.setText(String.format(getResources().getString(R.string.zx_feedback_content_less_than), 20));
                    tvCount.setTextColor(getResources().getColor(R.color.zx_text_color_red));
                } else if (length > 200) {
                    tvCount.setText(String.format("%d/%d", length, 200));
                    tvCount.setTextColor(getResources().getColor(R.color.zx_text_color_red));
                } else {
                    tvCount.setTextColor(getResources().getColor(R.color.zx_text_color_black_20));
                    tvCount.setText(String.format("%d/%d", length, 200));
                }
                updateCommitButton();
            }
        });
        etContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCommitButton();
            }
        });

        initImageList();
    }

    /**
     * A true result means the helper has an uploaded URL and a local path ready; the URL goes to
     * the submit list and the path to the preview strip, while false adds nothing.
     */
    private void onImagePicked(boolean b) {
        if (b) {
            selectedImages.add(imagePicker.getImageUrl());
            addImage(imagePicker.getImagePath());
        }
    }

    @Override
    public void initData() {
        setHintText();
    }

    /**
     * Enables commit only when the text is 20 to 200 characters and the contact has at least 5;
     * the 50-character contact ceiling is checked only in submitFeedback.
     */
    private void updateCommitButton() {
        Editable e = etContent.getText();
        Editable c = etContact.getText();
        if (!TextUtils.isEmpty(e) && e.length() >= 20 && e.length() <= 200) {
            if (!TextUtils.isEmpty(c) && c.length() >= 5) {
                tvCommit.setEnabled(true);
            } else {
                tvCommit.setEnabled(false);
            }
        } else {
            tvCommit.setEnabled(false);
        }
    }

    private void setHintText() {
        tvFeedbackHint.setText(ResourceUtil.getFormattedString(R.string.zx_feedback_hint_, "123456789"));
    }

    private void initImageList() {
        imageAdapter = new ImageAdapter();
        // Starts the strip with only the add placeholder, which addImage later replaces.
        imageAdapter.addImage(new ImageBean());
        listviewImage.setAdapter(imageAdapter);
        listviewImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter.setOnItemClickListener(new ImageAdapter.ImageItemListener() {
            @Override
            public void onAddClick(int position) {
                imagePicker.requestPickImage();
            }

            @Override
            public void onRemoveClick(int position) {
                // Positions past the end of selectedImages are logged and ignored.
                if (position >= selectedImages.size()) {
                    Logger.d(className, "position out of size");
                } else {
                    selectedImages.remove(position);
                }
            }
        });
    }

    /**
     * The login check is mapped on the io scheduler and openOrLogin runs on that same thread;
     * errors reach LoggingObserver.
     */
    public static void startFeedback(final Activity activity, final String title) {
        Observable.just(true)
                .observeOn(Schedulers.io())
                .map((trigger) -> UserManager.getInstance().isLoggedIn())
                .doOnNext((loggedIn) -> openOrLogin(activity, loggedIn))
                .subscribe(new LoggingObserver());
    }

    private static void openOrLogin(final Activity activity, Boolean loggedIn) throws Exception {
        if (loggedIn) {
            openFeedbackPage(activity);
        } else {
            loginAndOpen(activity);
        }
    }

    /**
     * Opens the form with an empty title, going through the same login check.
     */
    public static void start(Activity activity) {
        startFeedback(activity, "");
    }

    @OnClick({R.id.tv_commit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_commit:
                String context = etContent.getText().toString();
                String conteat = etContact.getText().toString();
                submitFeedback(context, conteat, selectedImages);
                break;
        }
        // The event is tracked for every click handled here, after the switch.
        StatsUtils.trackEventOnPage("commit_feedback", "feedback");
    }

    /**
     * Records a login click, starts the login flow and hands its user id to onLoginResult.
     */
    private static void loginAndOpen(Activity activity) {
        StatsUtils.logAndDispatchEvent("login_click", "feedback", new HashMap<>());
        UserManager.getInstance().loginForUserId(activity)
                .doOnNext(
                        (userId) -> onLoginResult(activity, userId)
                ).subscribe(new LoggingObserver());
    }

    /**
     * For a real id it opens the form and records success; otherwise it records the failure with
     * the login type and shows a long toast.
     */
    private static void onLoginResult(Activity activity, Long userId) throws Exception {
        // -1 means the login did not succeed
        if (userId != -1L) {
            openFeedbackPage(activity);
            logLoginSuccess();
        } else {
            logLoginFail();
        }
    }

    private void showToast(String string) {
        ToastUtil.showShort(string);
    }

    /**
     * Picker results are forwarded so ImageUploadHelper can finish a pick it started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    private void addImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // replace the trailing placeholder, then append a new one while there is room
        imageAdapter.images.remove(imageAdapter.images.size() - 1);
        imageAdapter.images.add(new ImageBean(imagePath));
        // Trace from [add]: one image gives [img, add], three give [img, img, img, add], and the
        // fourth gives four images with no add tile, so the strip caps at four.
        if (imageAdapter.images.size() < 4) {
            imageAdapter.images.add(new ImageBean());
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Forwarded so the helper can continue a pick that was waiting on permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Both loading helpers do nothing if initViews has not yet created the dialog.
     */
    private void showLoading(int message) {
        if (loadingDialog != null) {
            loadingDialog.showMessage(message);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private static void logLoginFail() {
        Map<String, String> params = new HashMap<>();
        params.put("login_type", UserManager.getInstance().getLoginTypeName());
        StatsUtils.logAndDispatchEvent("login_fail", "feedback", params);
        ToastUtil.showLong(R.string.zx_toast_login_fail);
    }

    private static void logLoginSuccess() {
        Map<String, String> params = new HashMap<>();
        params.put("login_type", UserManager.getInstance().getLoginTypeName());
        StatsUtils.logAndDispatchEvent("login_success", "feedback", params);
    }

    private static void openFeedbackPage(Activity activity) {
        activity.startActivity(new Intent(activity, UserFeedbackActivity.class));
    }

    private void initTitle() {
        mCtvTitle.setTitle(ResourceUtil.getString2(R.string.zx_feedback_title));
        mCtvTitle.setBackListener(this::onBackClicked);
    }

    private void onBackClicked(View v) {
        finish();
    }


    /**
     * Checks run in a fixed order and stop at the first failure with a toast: text over 200,
     * contact over 50, contact under 5, text under 20. Only when all pass does the loading dialog
     * show and the request go out with the current image URL list.
     */
    private void submitFeedback(String text, String contact, List<String> images) {
        if (text.length() > 200) {
            showToast(String.format(ResourceUtil.getString2(R.string.zx_feedback_content_more_than), 200));
            return;
        } else {

            if (contact.length() > 50) {
                showToast(String.format(getResources().getString(R.string.zx_feedback_contact_warning), 50));
                return;
            } else if (contact.length() < 5) {
                showToast(String.format(getString(R.string.zx_feedback_contact_less_than), 5));
                return;
            } else if (text.length() < 20) {
                showToast(String.format(ResourceUtil.getString2(R.string.zx_feedback_content_less_than), 20));
                return;
            }
        }
        showLoading(R.string.zx_loading_commit);
        // The request is tied to the activity's disposables, and its result is handled on the main
        // thread.
        addDisposable(FeedbackManager.getInstance().commitFeedback(text, contact, images).observeOn(AndroidSchedulers.mainThread())
                .subscribe((bean) -> onSubmitResult(bean), (e) -> onSubmitError(e)));
    }

    /**
     * On success it tells FeedbackManager to refresh lists, shows a toast and closes the screen.
     * The result value is read as a numeric log id for a follow-up log upload, and if it does not
     * parse the error is logged and the screen still closes. On failure the server message is
     * shown and the form stays open.
     */
    private void onSubmitResult(HttpResultBean bean) throws Exception {
        hideLoading();
        if (bean.isSuccess()) {
            FeedbackManager.getInstance().notifyFeedListRefresh();
            showToast(getString(R.string.zx_feedback_commit_success));
            String resultValue = (String) bean.getValue();
            try {
                long logId = Long.valueOf(resultValue);
                FeedbackManager.getInstance().sendLogFeedback(logId).subscribe(new LoggingObserver());
            } catch (Exception e) {
                Logger.e(className, e);
            }

            finish();
        } else {
            showToast(bean.getMessage());
            Logger.e("feedback error : " + bean.getMessage());
        }
    }

    /**
     * Stream errors dismiss the dialog and show a generic failure toast, leaving the input in
     * place for another try.
     */
    private void onSubmitError(Throwable throwable) throws Exception {
        hideLoading();
        Logger.e("feedback exception : " + throwable.toString());
        showToast(getString(R.string.zx_feedback_commit_fail));
    }

    /**
     * Dismisses any loading dialog, then releases the picker and drops the reference to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        imagePicker.release();
        imagePicker = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatsUtils.trackPageExposedSimple("feedback");
    }
}
