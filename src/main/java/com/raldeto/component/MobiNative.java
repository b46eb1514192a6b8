/*
 * Public native ad object that forwards renderer registration, requests, keywords and destroy to a
 * MobiNativeProxy created with the unit id and listener, passing false wherever the proxy takes a
 * local flag.
 */
package com.raldeto.component;

import android.content.Context;

import com.raldeto.export.MediaViewBinder;
import com.raldeto.export.MobiNatListener;
import com.raldeto.export.RequestParameters;
import com.raldeto.export.ViewBinder;
import com.raldeto.utils.Logger;

import java.util.EnumSet;
import java.util.Map;

public class MobiNative {
    private final MobiNativeProxy nativeProxy;

    public MobiNative(Context context, String adUnitId, MobiNatListener listener) {
        nativeProxy = new MobiNativeProxy(context, adUnitId, listener);
    }

    private void setStaticRenderer(final ViewBinder adRenderer) {
        nativeProxy.setStaticRenderer(adRenderer, false);
    }

    private void setVideoRenderer(final MediaViewBinder adRenderer) {
        nativeProxy.setVideoRenderer(adRenderer, false);
    }

    /**
     * Either binder may be null and is then skipped; static is registered before video, and each
     * registration picks the plugin or bundled path on its own inside the proxy.
     */
    public void registerRenderer(final ViewBinder staticAdRenderer,
                                 final MediaViewBinder videoAdRenderer) {
        if (null != staticAdRenderer) {
            setStaticRenderer(staticAdRenderer);
        }
        if (null != videoAdRenderer) {
            setVideoRenderer(videoAdRenderer);
        }
    }

    /**
     * 已废弃，仅输出日志
     */
    @Deprecated
    public void makeRequest(RequestParameters requestParameters) {
        // The parameters are ignored; only the no-argument makeRequest reaches the proxy.
        Logger.w("makeRequest(RequestParameters rp) function is deprecated");
    }

    /**
     * 发起广告请求
     */
    public void makeRequest() {
        nativeProxy.makeRequest(false);
    }

    @Deprecated
    public RequestParameters getDefaultParams() {
        // Seven assets are requested; the built parameters only go back to the caller, since
        // makeRequest with parameters just logs.
        final EnumSet<RequestParameters.NatiAsset> desiredAssets =
                EnumSet.of(RequestParameters.NatiAsset.TITLE,
                        RequestParameters.NatiAsset.TEXT,
                        RequestParameters.NatiAsset.ICON_IMAGE,
                        RequestParameters.NatiAsset.MAIN_IMAGE,
                        RequestParameters.NatiAsset.VIDEO,
                        RequestParameters.NatiAsset.CALL_TO_ACTION_TEXT,
                        RequestParameters.NatiAsset.SPONSORED);
        return new RequestParameters.Builder().desiredAssets(desiredAssets).build();
    }

    /**
     * 广告请求携带的用户标签
     *
     * @param userKeyWords key:用户数据名称
     */
    public void setUserDataKeyWords(final Map<String, String> userKeyWords) {
        // A null map is ignored and keywords stored earlier stay in the proxy.
        if (null == userKeyWords) {
            return;
        }
        nativeProxy.setUserDataKeyWords(userKeyWords);
    }

    public void destroy() {
        nativeProxy.destroy();
    }
}
