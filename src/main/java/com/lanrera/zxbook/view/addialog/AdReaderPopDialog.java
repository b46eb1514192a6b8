/*
 * Shows a splash-style ad for a caller-chosen position inside a full-screen dimmed dialog,
 * optionally preloading it before the dialog is shown. Callers supply context with setAdParams,
 * may call initAdContainer to start loading into a detached FrameLayout, and then show the dialog;
 * onViewCreated then attaches that holder, dismisses, or loads straight into the layout frame. Ad
 * end and error events dismiss the dialog while autoDismiss is set and are forwarded to an
 * optional outside splash listener. Exposures for indexed strategy stages are recorded on the
 * supplied manager, and the request is released on destroy or through releaseResources.
 */
package com.lanrera.zxbook.view.addialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;
import com.lanrera.zxbook.reader.ad.strategy.AdStrategyLogger;
import com.lanrera.zxbook.reader.ad.AdStrategyManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.Book2;

import java.util.Map;

public class AdReaderPopDialog extends DialogFragment {
    private TextView loadingTipView;
    private FrameLayout adContainer;
    private ImageView closeButton;
    private AdRequest adRequest;
    /**
     * Set true in onCreate and false in onDestroy, so callbacks arriving before creation or after
     * destruction neither dismiss the dialog nor record an exposure.
     */
    private boolean autoDismiss;
    private Book2 readerModel;
    private AdStrategyBean.Strategy.Stage stage;
    private AdStrategyManager exposureTracker;
    private PositionCode positionCode;
    private AdRuleConfig adRuleConfig;
    private String pageName;
    private ZXSplashAdListener splashListener;
    /**
     * Detached frame created by initAdContainer; the ad can render into it before the dialog view
     * exists, and onViewCreated later adds it to adContainer.
     */
    private ViewGroup adHolder;
    private View.OnClickListener userCloseListener;
    /**
     * Set once onCreateView has bound the views; setLoadingState checks it so callbacks that
     * arrive earlier leave the unbound views alone.
     */
    private boolean viewCreated = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Zx_recommendDialog);
        // Parameters from setAdParams are plain fields and are not put in the saved state, so a
        // restored instance would lack them; it is closed at once and the case is logged.
        if (null != savedInstanceState) {
            AdStrategyLogger.error("AdReaderPopDialog onCreate savedInstanceState != null");
            dismiss();
        }
        autoDismiss = true;
    }

    /**
     * Must be called before any load, because loadAd reads the position code, rule config, page
     * name and stage from these fields.
     */
    public void setAdParams(Book2 readerModel, AdStrategyBean.Strategy.Stage stage, AdStrategyManager exposureTracker,
                            PositionCode positionCode, String pageName, AdRuleConfig adRuleConfig) {
        this.readerModel = readerModel;
        this.stage = stage;
        this.exposureTracker = exposureTracker;
        this.positionCode = positionCode;
        this.pageName = pageName;
        this.adRuleConfig = adRuleConfig;
    }

    /**
     * Requires setAdParams first; at this point adContainer is still null, so loadAd renders into
     * the new holder.
     */
    public void initAdContainer(Activity activity) {
        adHolder = new FrameLayout(activity);
        loadAd(activity);
    }

    /**
     * True when a load has started but nothing has been placed in the holder yet; for example,
     * right after initAdContainer returns and before any view renders, it is true.
     */
    public boolean isReadyToShow() {
        return hasAdRequest() && !hasAdView();
    }

    private boolean hasAdRequest() {
        return adRequest != null;
    }

    private boolean hasAdView() {
        // A null holder means initAdContainer was never called.
        return adHolder != null && adHolder.getChildCount() > 0;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zx_layout_ad_float_dialog, container, false);
        loadingTipView = view.findViewById(R.id.tv_loading_tip);
        closeButton = view.findViewById(R.id.iv_to_user_close);
        adContainer = view.findViewById(R.id.ad_container);
        viewCreated = true;
        // A caller-supplied close listener replaces the default dismiss entirely, so it must close
        // the dialog itself if that is wanted.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != userCloseListener) {
                    userCloseListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }

    public void setUserCloseListener(View.OnClickListener listener) {
        userCloseListener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = -1;
            params.height = -1;
            params.dimAmount = 0.4F;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.Zx_recommend_float_anmi_style);
        }
        getDialog().setCanceledOnTouchOutside(false);
        // Three cases: an ad already rendered into the holder is moved into the layout frame; a
        // request that exists but rendered nothing closes the dialog; with no request at all the
        // ad is loaded now, straight into the layout frame.
        if (hasAdView()) {
            adContainer.addView(adHolder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (hasAdRequest()) {
            dismiss();
        } else {
            loadAd(getActivity());
        }
        Logger.d("ZxAdLogger", "AdReaderPopDialog onViewCreated");
    }

    public void setSplashAdListener(ZXSplashAdListener listener) {
        splashListener = listener;
    }

    private void loadAd(Activity activity) {
        releaseAd();
        SplashAdConfig splashAdConfig = new SplashAdConfig();
        // Orientation follows the reader's landscape setting.
        splashAdConfig.setHorizontal(ReadingConfig.getInstance().isReaderLandscape());
        splashAdConfig.setTimeout(5000);
        splashAdConfig.setPositionCode(positionCode);
        splashAdConfig.setAdRuleConfig(adRuleConfig);
        EventBean eventBean = new EventBean.Builder().build();
        eventBean.mPageName = pageName;
        if (stage != null) {
            eventBean.adStrategyId = stage.strategyId;
            eventBean.adStage = stage.stageIndex;
            // The exposed count is sent only for indexed stages and is -1 otherwise; for example,
            // a stage with index false and hasExposed 3 sends -1.
            eventBean.adStageHasExposed = stage.index ? stage.hasExposed : -1;
            eventBean.adStageTotalExposed = stage.totalExposed;
        }
        // Before the dialog view exists, the ad is loaded into the detached holder.
        ViewGroup adContainer = this.adContainer == null ? adHolder : this.adContainer;
        splashAdConfig.setEventBean(eventBean);
        splashAdConfig.setContainer(adContainer);
        splashAdConfig.setActivity(activity);
        splashAdConfig.setExpectWidth(328);
        splashAdConfig.setExpectHeight(500);
        // Reports the container's current size; a holder or frame that has not been laid out yet
        // reports 0 for both.
        splashAdConfig.setAdViewWidth(adContainer.getWidth());
        splashAdConfig.setAdViewHeight(adContainer.getHeight());
        splashAdConfig.setListener(new ZXSplashAdListener() {
            @Override
            public void onAdRequestSuccess(AdRequest adRequest) {
                setLoadingState(false);
            }

            @Override
            public void onAdSkip() {
                // Each end event dismisses only while autoDismiss holds, then is forwarded to the
                // outside listener either way.
                if (autoDismiss) {
                    dismiss();
                }
                if (splashListener != null) {
                    splashListener.onAdSkip();
                }
            }

            @Override
            public void onAdTimeOver() {
                if (autoDismiss) {
                    dismiss();
                }
                if (splashListener != null) {
                    splashListener.onAdTimeOver();
                }
            }

            @Override
            public void onADDismissed() {
                if (autoDismiss) {
                    dismiss();
                }
                if (splashListener != null) {
                    splashListener.onADDismissed();
                }

            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdExposed() {
                Logger.d("ZxAdLogger", "AdReaderPopDialog loadAd onAdExposed");
                // Counts the exposure against the book only for indexed stages and only while
                // autoDismiss holds; exposureTracker must be set whenever such a stage is passed.
                if (autoDismiss && stage != null && stage.index) {
                    exposureTracker.recordExposure(readerModel);
                }
            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {
            }

            @Override
            public void onAdRequest() {
                setLoadingState(true);
            }

            @Override
            public void onSelfAdClicked(String s) {
            }

            @Override
            public void onAdRequestError(int i, String s, AdRequest adRequest) {
                setLoadingState(false);
                if (autoDismiss) {
                    dismiss();
                }
                if (splashListener != null) {
                    splashListener.onAdRequestError(i, s, adRequest);
                }
            }

        });
        adRequest = AdLoader.load(splashAdConfig);
    }

    /**
     * Loading shows the tip and hides the close button, with INVISIBLE keeping its space;
     * otherwise the reverse. Nothing changes before the views exist.
     */
    private void setLoadingState(boolean loading) {
        if (loading && viewCreated) {
            loadingTipView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
        } else if (viewCreated) {
            loadingTipView.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    private void releaseAd() {
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAd();
        // After this point, late ad callbacks no longer dismiss the dialog or record exposures.
        autoDismiss = false;
    }

    @Override
    public void dismiss() {
        try {
            // Any exception from dismissing is swallowed, so a dismiss from onCreate or from a
            // late ad callback cannot crash the host.
            dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Lets a caller drop the request, for example a preloaded one, without the fragment being
     * destroyed.
     */
    public void releaseResources() {
        releaseAd();
    }
}
