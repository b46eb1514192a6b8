/*
 * Stamps each outgoing OkHttp request with device, app, channel, push, location and network
 * headers, then adds the user id and a bearer Authorization header. Three per-request control
 * headers (access_token, requires_user, base_url) are read from the incoming request, acted on and
 * stripped before the call goes down the chain. After the call, a 401 response is turned into an
 * UnauthorizedException instead of being returned, so callers above this interceptor see a failure
 * rather than a response.
 */
package com.lanrera.network.interceptor;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.NetworkManager;
import com.lanrera.network.NetworkType;
import com.lanrera.network.UnauthorizedException;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http公共头
 */
public class HttpCommonInterceptor implements Interceptor {

    /**
     * Used for the device lookups and the package name.
     */
    private Context mContext;
    /**
     * Source of ids, version data, push data, uid and the fallback access token.
     */
    private NetworkConfig mConfig;

    public HttpCommonInterceptor(Context context, NetworkConfig config) {
        mContext = context;
        mConfig = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Headers are set on a copy, so the original request can still be read below for its uid
        // and control headers.
        Request.Builder builder = request.newBuilder();

        //操作系统版本
        addNoNullHeader(builder, "os", DeviceUtils.getAndroidVersion());
        //分辨率
        addNoNullHeader(builder, "screen_size", DeviceUtils.getScreenSize(mContext));
        //语言
        addNoNullHeader(builder, "language", DeviceUtils.getSystemLanguage(mContext));
        //地区
        addNoNullHeader(builder, "locale", DeviceUtils.getLocaleStr(mContext));
        //手机imei
        addNoNullHeader(builder, "imei", DeviceUtils.getIMEI(mContext));
        //sn号
        addNoNullHeader(builder, "sn", DeviceUtils.getSN());
        //唯一标识
        addNoNullHeader(builder, "unique_id", mConfig.uniqueId());
        //android_id
        addNoNullHeader(builder, "android_id", mConfig.androidId());
        //应用唯一id
        addNoNullHeader(builder, "zx_udid", mConfig.getZxUdid());
        //机型
        addNoNullHeader(builder, "device_model", DeviceUtils.getDeviceModel());
        //应用包名
        String packageName = mContext.getPackageName();
        //当前应用版本
        addNoNullHeader(builder, "v", mConfig.versionName());
        //当前应用版本号
        addNoNullHeader(builder, "vc", String.valueOf(mConfig.versionCode()));
        //应用包名
        addNoNullHeader(builder, "package_name", packageName);
        //应用获取channel
        addNoNullHeader(builder, "app_channel", ChannelUtil.getAppChannel(mContext));
        addNoNullHeader(builder, "first_app_channel", ChannelUtil.getFirstAppChannel(mContext));
        //推送id//推送通道
        addNoNullHeader(builder, "push_id", mConfig.pushId());
        addNoNullHeader(builder, "push_type", mConfig.pushType());

        // Latitude and longitude are sent only when a location is available. With no location,
        // both headers are left out rather than sent empty.
        Location location = DeviceUtils.getLocation(mContext);
        if (location != null) {
            //纬度
            addNoNullHeader(builder, "location_latitude", String.valueOf(location.getLatitude()));
            //经度
            addNoNullHeader(builder, "location_longitude", String.valueOf(location.getLongitude()));
        }

        //网络状态
        NetworkManager networkManager = NetworkManager.getInstance();
        NetworkType networkType = networkManager.getNetworkType();
        // A null network type still yields an empty net header, through addNoNullHeader.
        addNoNullHeader(builder, "net", networkType == null ? null : networkType.name());
        //品牌
        addNoNullHeader(builder, "brand", DeviceUtils.getBrand().toLowerCase());

        //设置用户信息
        //uid
        String uid = request.header("uid");
        // A uid header already set on the request wins; otherwise the configured uid is used.
        if (uid == null) {
            uid = String.valueOf(mConfig.uid());
        }
        addNoNullHeader(builder, "uid", uid);
        //access_token
        String accessToken = request.header("access_token");
        // A per-request access_token overrides the configured one. It is removed so it never goes
        // out under its own name and travels only inside Authorization.
        if (accessToken == null) {
            accessToken = mConfig.accessToken();
        } else {
            builder.removeHeader("access_token");
        }
        // An empty or null token adds no Authorization header at all; a token abc becomes the
        // value "Bearer abc".
        if (!TextUtils.isEmpty(accessToken)) {
            addNoNullHeader(builder, "Authorization", "Bearer " + accessToken);
        }

        // The header's presence alone marks the request as needing a signed-in user. The check
        // runs after uid and token are resolved, and failing it throws before anything is sent.
        if (request.header("requires_user") != null) {
            builder.removeHeader("requires_user");
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
                throw new IllegalArgumentException("requires user, uid = " + uid + ", accessToken = " + accessToken);
            }
        }

        String baseUrlHeader = request.header("base_url");
        if (baseUrlHeader != null) {
            builder.removeHeader("base_url");
            Uri baseUrl = Uri.parse(baseUrlHeader);
            builder.url(request.url()
                    .newBuilder()
                    .scheme(baseUrl.getScheme())
                    .host(baseUrl.getHost())
                    .toString());

        }

        Response response = chain.proceed(builder.build());
        // For a 401 the response is never handed back; the exception replaces it.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new UnauthorizedException();
        }
        return response;
    }

    /**
     * Maps null to an empty string because OkHttp rejects null header values. header() also
     * replaces any earlier value of the same name, so every header here appears once.
     */
    private void addNoNullHeader(Request.Builder builder, String name, String value) {
        builder.header(name, value == null ? "" : value);
    }

}
