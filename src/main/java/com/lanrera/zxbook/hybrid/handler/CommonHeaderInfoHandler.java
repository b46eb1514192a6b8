/*
 * Builds a map of device, app, user and network details for the web page to send as request
 * headers. The map is put together on an io thread and delivered to the callback on the main
 * thread. Every value passes through addNoNullHeader, so a missing value shows up as an empty
 * string rather than null. On failure the page gets an empty map. Pending work is disposed with
 * the handler.
 */
package com.lanrera.zxbook.hybrid.handler;

import android.location.Location;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.NetworkManager;
import com.lanrera.network.NetworkType;
import com.lanrera.zxbook.base.push.PushManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.device.UniqueIdProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求头信息接口
 */
public class CommonHeaderInfoHandler extends BaseUrlHandler {

    /**
     * Holds the getHeaderInfo subscription so onDestroy can cancel a build that has not finished.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @HandlerMethod
    public void getHeaderInfo(@CallBack final HandlerMethodInfo.InvokeWebCallback callback) {
        // The value true only starts the chain. All header reads happen inside map, on the io
        // thread that subscribeOn picks.
        disposables.add(Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(Boolean ignore) throws Exception {
                        Map<String, String> map = new HashMap<>();
                        map.put("os", DeviceUtils.getAndroidVersion());
                        addNoNullHeader(map, "os", DeviceUtils.getAndroidVersion());                //Android版本
                        addNoNullHeader(map, "screen_size", DeviceUtils.getScreenSize(AppUtils.getContext()));
                        addNoNullHeader(map, "language", DeviceUtils.getSystemLanguage(AppUtils.getContext()));
                        addNoNullHeader(map, "locale", DeviceUtils.getLocaleStr(AppUtils.getContext()));
                        addNoNullHeader(map, "imei", DeviceUtils.getIMEI(AppUtils.getContext()));
                        addNoNullHeader(map, "sn", DeviceUtils.getSN());
                        addNoNullHeader(map, "unique_id", UniqueIdProvider.getUniqueId());
                        addNoNullHeader(map, "device_model", DeviceUtils.getDeviceModel());          //设备型号
                        // The package name is read from the application context, not from the web
                        // view.
                        String packageName = AppUtils.getContext().getPackageName();
                        addNoNullHeader(map, "v", "6.1.001");
                        addNoNullHeader(map, "vc", String.valueOf(6001001));
                        addNoNullHeader(map, "package_name", packageName);
                        addNoNullHeader(map, "app_channel", ChannelUtil.getAppChannel(AppUtils.getContext()));
                        addNoNullHeader(map, "first_app_channel", ChannelUtil.getFirstAppChannel(AppUtils.getContext()));
                        addNoNullHeader(map, "push_id", PushManager.getInstance().getPushId());        //推送Id
                        addNoNullHeader(map, "push_type", PushManager.getInstance().getPushType());  //推送类型
                        // When no location is available, both coordinate keys are left out
                        // entirely rather than set to empty strings.
                        Location location = DeviceUtils.getLocation(AppUtils.getContext());
                        if (location != null) {
                            addNoNullHeader(map, "location_latitude", String.valueOf(location.getLatitude())); //纬度
                            addNoNullHeader(map, "location_longitude", String.valueOf(location.getLongitude())); //经度
                        }
                        NetworkType networkType = NetworkManager.getInstance().getNetworkType();
                        // A null network type is passed as null, so addNoNullHeader sends an empty
                        // net value. Otherwise the enum constant's name is used.
                        addNoNullHeader(map, "net", networkType == null ? null : networkType.name());           //联网信息
                        addNoNullHeader(map, "brand", DeviceUtils.getBrand());                                  //品牌
                        // The long user id is turned into a string, so this header is always
                        // present.
                        addNoNullHeader(map, "uid", String.valueOf(UserManager.getInstance().getUserId()));
                        // String concatenation means this value is never null, so the empty-string
                        // fallback never applies to it.
                        addNoNullHeader(map, "Authorization", "Bearer " + UserManager.getInstance().getAccessToken());
                        return map;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        // The map arrives on the main thread and is handed to the web callback as
                        // it is.
                        callback.onResult(map);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.w("CommonHeaderInfoHandler", throwable);
                        // 异常要回调，但是不能回调 null
                        callback.onResult(new HashMap<String, String>());
                    }
                })
        );
    }

    /**
     * Turns null into an empty string so every header value is a string. A second call with the
     * same key replaces the earlier value.
     */
    private void addNoNullHeader(Map<String, String> map, String key, String value){
        map.put(key, value == null ? "" : value);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a header build that is still running from calling back into a destroyed
        // page.
        disposables.dispose();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.CommonHeaderInfoHandler";
    }
}
