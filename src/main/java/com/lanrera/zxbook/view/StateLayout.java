/*
 * Overlays one placeholder panel (loading, error or empty) on top of the screen's content, or
 * hides itself to show the content. Each panel is inflated on first use and kept for reuse. Every
 * show method first calls clear() to drop the attached child, then adds its panel, becomes visible
 * and records a state code; showContent only clears. The darkMode flag is shared: setLightTheme
 * and setDarkTheme recolor panels that already exist, while the error panel reads darkMode when
 * first inflated and the loading panel reads it on every show. Retry and empty-panel clicks are
 * forwarded to listeners looked up at click time, and the setXxxView methods swap a panel's layout
 * before its next show.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.network.NetworkManager;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.StateView;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

public class StateLayout extends FrameLayout implements LoadingTransformer.LoadingView, StateView {
    /**
     * Read from the styled attributes; when non-empty, show2 writes it into the loading message on
     * every show.
     */
    String progressText;
    int progressTextColor;

    private View loadingView;
    private View errorView;
    private View emptyView;

    View emptyRoot;
    TextView emptyMessage, emptySummary;
    ImageView errorIcon;
    TextView errorMessage;
    TextView retryButton;
    /**
     * Resolved once at construction; dark text is used while darkMode is set, light text
     * otherwise.
     */
    private int lightTextColor, darkTextColor,
            whiteTextColor, dividerColor;
    private OnRetryClickListener retryListener;
    private OnEmptyViewClickListener emptyClickListener;
    WebPImageView loadingImage;
    TextView loadingMessage;

    /**
     * Toggled by setDarkTheme and setLightTheme; read when the error panel is first inflated and
     * on each show2.
     */
    boolean darkMode = false;
    // As in DefaultLoadingFooter: 1 loading, 2 error, 3 empty, 4 content.
    private int state = 4;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.stateLayoutStyle);
    }

    /**
     * Both shorter constructors end here, passing stateLayoutStyle as the default style attribute.
     */
    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * 设置网络错误点击重试按钮回调
     */
    public void setOnRetryClickListener(OnRetryClickListener thisListener) {
        retryListener = thisListener;
    }

    /**
     * 设置空白页被点击之后的事件监听器
     */
    public void setOnEmptyViewClickListener(OnEmptyViewClickListener listener) {
        this.emptyClickListener = listener;
    }

    private void initAttributes(AttributeSet attrs) {
        Context context = getContext();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Zx_StateLayout, R.attr.stateLayoutStyle, 0);
        progressText = a.getString(R.styleable.Zx_StateLayout_progressText);
        // 0x1CFFFFFF is only the fallback when the attribute is absent from both the XML and the
        // style.
        progressTextColor = a.getColor(R.styleable.Zx_StateLayout_progressTextColor, 0x1CFFFFFF);
        lightTextColor = ResourceUtil.getColor2(R.color.zx_color_black_20);
        darkTextColor = ResourceUtil.getColor2(R.color.zx_color_white_20);
        whiteTextColor = ResourceUtil.getColor2(R.color.zx_color_white_100);
        dividerColor = ResourceUtil.getColor2(R.color.zx_color_black_1a);
        a.recycle();
        // Starts hidden; it becomes visible only when a show method adds a panel.
        setVisibility(GONE);
    }

    /**
     * Removes every child, not only the panels, then hides and resets the state to the content
     * code, so each show method leaves at most one panel attached.
     */
    public void clear() {
        removeAllViews();
        setVisibility(GONE);
        state = 4;
    }

    @Override
    public void showContent() {
        clear();
    }

    @Override
    public void showLoading() {
        show2();
    }

    @Override
    public void showError() {
        showError(null);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Shows the error panel with the default message, exactly like showError().
     */
    @Override
    public void hideOnError() {
        showError(null);
    }

    /**
     * A null or empty message falls back by connectivity: for example, showError("") while offline
     * shows zx_network_exception, and while connected shows zx_error_message.
     */
    public void showError(String message) {
        clear();
        // Inflated with attachToRoot false so that addView below attaches it; theme colors are
        // applied only here, and later theme changes go through setDarkTheme or setLightTheme.
        if (errorView == null) {
            errorView = LayoutInflater.from(getContext()).inflate(R.layout.zx_error_view, this, false);
            errorMessage = errorView.findViewById(R.id.tv_error_message);
            retryButton = errorView.findViewById(R.id.tv_retry);
            errorIcon = errorView.findViewById(R.id.iv_error);
            if (darkMode) {
                applyDarkErrorColors();
            } else {
                applyLightErrorColors();
            }
        }
        if (TextUtils.isEmpty(message)) {
            if (NetworkManager.getInstance().isNetWorkConnected()) {
                errorMessage.setText(R.string.zx_error_message);
            } else {
                errorMessage.setText(R.string.zx_network_exception);
            }
        } else {
            errorMessage.setText(message);
        }
        // The lambda reads retryListener on each click, so a listener set after the panel is shown
        // still receives it.
        retryButton.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetryClick();
            }
        });
        addView(errorView);
        setVisibility(VISIBLE);
        state = 2;
    }

    public void showEmpty() {
        showEmptyMessage(null);
    }

    public void showEmptyMessage(String message) {
        showEmptyWithImage(0, message, 0);
    }

    /**
     * A resId or colorId of 0 keeps the layout's own image or text color.
     */
    public void showEmptyWithImage(int resId, String message, int colorId) {
        showEmptyDetail(resId, message, null, colorId);
    }

    /**
     * Example: showEmptyDetail(0, "No books", null, 0) keeps the image and colors, sets the
     * message to "No books" and hides the summary.
     */
    public void showEmptyDetail(int resId, String message, String subMessage, int colorId) {
        clear();
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getContext()).inflate(
                    R.layout.zx_common_empty_view, this, false);
        }

        // Looked up on every call because setEmptyView can replace emptyView, and these fields
        // must point into the current one.
        emptyMessage = emptyView.findViewById(R.id.tv_msg);
        emptySummary = emptyView.findViewById(R.id.tv_summary);
        emptyRoot = emptyView.findViewById(R.id.ll_empty_root);
        if (resId != 0) {
            ImageView emptyImg = emptyView.findViewById(R.id.empty_img);
            emptyImg.setImageResource(resId);
        }

        // Since the panel is reused, a null or empty message leaves whatever text an earlier call
        // set.
        if (!TextUtils.isEmpty(message)) {
            emptyMessage.setText(message);
        }
        if (!TextUtils.isEmpty(subMessage)) {
            emptySummary.setText(subMessage);
            emptySummary.setVisibility(VISIBLE);
        } else {
            emptySummary.setVisibility(GONE);
        }
        if (colorId != 0) {
            int color = ResourceUtil.getColor2(colorId);
            emptyMessage.setTextColor(color);
            emptySummary.setTextColor(color);
        }

        // The whole panel is clickable; the listener is read at click time.
        emptyView.setOnClickListener(v -> {
            if (emptyClickListener != null) {
                emptyClickListener.onEmptyViewClick();
            }
        });
        addView(emptyView);
        setVisibility(VISIBLE);
        state = 3;
    }

    /**
     * Restarts the loading animation through ImageUtils on every show, and reapplies the text
     * color for the current darkMode.
     */
    @Override
    public void show2() {
        clear();
        if (loadingView == null) {
            loadingView = LayoutInflater.from(getContext()).inflate(R.layout.zx_loading_view, this, false);
            loadingMessage = loadingView.findViewById(R.id.tv_loading_msg);
            loadingImage = loadingView.findViewById(R.id.wiv_loading);
        }

        loadingMessage.setTextColor(darkMode ? darkTextColor : lightTextColor);
        if (!TextUtils.isEmpty(progressText)) {
            loadingMessage.setText(progressText);
        }
        ImageUtils.loadWebpResource(loadingImage, R.drawable.zx_loading_webp);
        addView(loadingView);
        setVisibility(VISIBLE);
        state = 1;
    }

    @Override
    public void hide() {
        hideLoading();
    }

    /**
     * Does nothing until the loading panel has been inflated; otherwise it hides the whole layout
     * whichever panel is attached, stops the animation and resets the state to content.
     */
    public void hideLoading() {
        if (loadingView != null) {
            setVisibility(GONE);
            ImageUtils.stopWebp(loadingImage);
            removeView(loadingView);
            state = 4;
        }
    }

    /**
     * Same pattern as hideLoading: it only acts once the error panel exists.
     */
    public void hideError() {
        if (errorView != null) {
            removeView(errorView);
            setVisibility(GONE);
            state = 4;
        }
    }

    /**
     * Only recolors panels that already exist; none of them need to be attached.
     */
    public void setLightTheme() {
        darkMode = false;
        applyLightErrorColors();
        applyLightEmptyColors();
        applyLightLoadingColors();
    }

    /**
     * The retry button's selected flag follows the theme: false here, true in the dark variant.
     */
    private void applyLightErrorColors() {
        if (errorView != null) {
            errorIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.zx_icon_error_view));
            errorMessage.setTextColor(lightTextColor);
            retryButton.setTextColor(lightTextColor);
            retryButton.setSelected(false);
        }
    }

    public void setDarkTheme() {
        darkMode = true;
        applyDarkErrorColors();
        applyDarkEmptyColors();
        applyDarkLoadingColors();
    }

    private void applyDarkErrorColors() {
        if (errorView != null) {
            errorIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.zx_icon_error_view));
            errorMessage.setTextColor(darkTextColor);
            retryButton.setTextColor(darkTextColor);
            retryButton.setSelected(true);
        }
    }

    private void applyLightLoadingColors() {
        // findViewById returns null when a custom loading layout lacks tv_loading_msg, hence the
        // second check.
        if (loadingView != null && loadingMessage != null) {
            loadingMessage.setTextColor(lightTextColor);
        }
    }

    private void applyLightEmptyColors() {
        if (emptyView != null) {
            emptyMessage.setTextColor(lightTextColor);
            emptySummary.setTextColor(lightTextColor);
        }
    }

    private void applyDarkLoadingColors() {
        if (loadingView != null && loadingMessage != null) {
            loadingMessage.setTextColor(darkTextColor);
        }
    }

    private void applyDarkEmptyColors() {
        if (emptyView != null) {
            emptyMessage.setTextColor(darkTextColor);
            emptySummary.setTextColor(darkTextColor);
        }
    }

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public interface OnEmptyViewClickListener {
        void onEmptyViewClick();
    }

    //--------------------供外部定制view用的方法-------------------------------------

    /**
     * 供外部定制errorView用
     */
    public void setErrorView(int resId) {
        // Replaces the error view and looks up its message, retry button and icon.
        errorView = LayoutInflater.from(getContext()).inflate(resId, this, false);
        // Custom error layouts must use these ids, because showError and the theme methods use the
        // fields directly; since errorView is then non-null, showError never applies theme colors
        // to it, so call setDarkTheme or setLightTheme afterwards.
        errorMessage = errorView.findViewById(R.id.tv_error_message);
        retryButton = errorView.findViewById(R.id.tv_retry);
        errorIcon = errorView.findViewById(R.id.iv_error);
    }

    /**
     * 供外部定制loadingView用
     */
    public void setLoadingView(int resId) {
        // The layout must contain tv_loading_msg and wiv_loading, which show2 uses without
        // inflating again.
        loadingView = LayoutInflater.from(getContext()).inflate(resId, this, false);
        loadingMessage = loadingView.findViewById(R.id.tv_loading_msg);
        loadingImage = loadingView.findViewById(R.id.wiv_loading);
    }

    /**
     * 供外部定制emptyView用
     */
    public void setEmptyView(int resId) {
        // showEmptyDetail looks up views by id again, so the layout also needs ll_empty_root, and
        // empty_img whenever an image is passed.
        emptyView = LayoutInflater.from(getContext()).inflate(resId, this, false);
        emptyMessage = emptyView.findViewById(R.id.tv_msg);
        emptySummary = emptyView.findViewById(R.id.tv_summary);
    }

    /**
     * 供外部定制emptyView用
     */
    public void setEmptyDrawable(int resId) {
        // Searches this layout's current children, so the empty panel must already be attached by
        // a showEmpty call.
        ImageView emptyImg = findViewById(R.id.empty_img);
        emptyImg.setImageResource(resId);
    }

    public void setProgressText(int progressTextId) {
        // Changes only the current loading text; progressText is untouched, so a non-empty
        // progressText overrides this on the next show2.
        if (loadingMessage != null) {
            loadingMessage.setText(progressTextId);
        }
    }
}
