/*
 * Singleton that runs shares through ShareSDK's OnekeyShare and passes each outcome to the
 * registered callbacks. init must run first: it creates the main-thread Handler that every notify
 * method and handleH5Share post through, and it registers platform settings with ShareSDK. share
 * checks that the target client is installed and that the platform is supported. It sends WECHAT
 * and WECHAT_MOMENTS straight to OnekeyShare, while for QQ and QZONE any image URL or bitmap is
 * first saved to a local file on an IO thread. Other helpers parse share requests from web pages,
 * build book share links and decide which page types may be shared.
 */
package com.lanrera.zxbook.common.share;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.common.BuildFlags;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareManager {

    private static final String TAG = "ShareManager";

    /**
     * Created eagerly when the class loads; every caller of getInstance gets this same instance.
     */
    private static ShareManager INSTANCE = new ShareManager();
    /**
     * A Handler on the main looper, created in init and null until then; every notify method and
     * handleH5Share post through it.
     */
    private Handler handler;
    /**
     * Filled by addCallback. As a HashSet, it keeps one entry when the same callback is added
     * twice, and callbacks are notified in no set order.
     */
    private Set<ShareCallback> callbacks = new HashSet<>();
    /**
     * Holds at most one web-share listener; setting a new one replaces the old.
     */
    private H5ShareListener h5Listener;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        handler = new Handler(Looper.getMainLooper());

        HashMap<String, Object> hashMap = new HashMap<>();
        //todo for sdk 打包时填入分享appid未支持
        hashMap.put("AppId", "ZX_NOT_SUPPORT");
        hashMap.put("AppSecret", "ZX_NOT_SUPPORT");
        ShareSDK.setPlatformDevInfo("", hashMap);
        ShareSDK.setPlatformDevInfo("", hashMap);


        //todo for sdk 打包时填入分享Id未支持
        HashMap<String, Object> qqHashMap = new HashMap<>();
        qqHashMap.put("AppId", "ZX_NOT_SUPPORT");
        qqHashMap.put("AppKey", "ZX_NOT_SUPPORT");
        ShareSDK.setPlatformDevInfo("", qqHashMap);
        ShareSDK.setPlatformDevInfo("", qqHashMap);

        // 提交隐私协议同意状态
        MobSDK.submitPolicyGrantResult(true, null);
    }

    public void setH5Listener(H5ShareListener listener) {
        h5Listener = listener;
    }

    public void handleH5Share(String jsonString) {
        // Parsing runs on the calling thread; if it yields null, or no listener is set, the
        // request is dropped without any notice.
        final ShareInfoH5 shareInfoH5 = JsonUtil.fromJson(jsonString, ShareInfoH5.class);
        if (h5Listener != null && shareInfoH5 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read again inside the runnable because clearH5Listener may
                    // run between posting and execution; if it has been cleared, the parsed data
                    // is discarded.
                    H5ShareListener listener = h5Listener;
                    if (listener != null) {
                        listener.onH5Share(shareInfoH5);
                    }
                }
            });
        }
    }

    public void clearH5Listener() {
        h5Listener = null;
    }

    public void removeCallback(ShareCallback callback) {
        callbacks.remove(callback);
    }

    public void addCallback(ShareCallback callback) {
        callbacks.add(callback);
    }

    public void share(final ShareInfo shareInfo) {
        Logger.d(TAG, "share: " + shareInfo.toString());
        // An uninstalled client only shows a toast; no callback is notified, so listeners see no
        // outcome for this call.
        if (!isPlatformAvailable(shareInfo.getSharePlatform())) {
            showNotInstalledToast(shareInfo.getSharePlatform());
            return;
        }
        SharePlatform sharePlatform = shareInfo.getSharePlatform();
        final String platform = getPlatformName(sharePlatform);
        if (platform == null) {
            return;
        }
        // WECHAT and WECHAT_MOMENTS pass their image fields to OnekeyShare as given; QQ and QZONE
        // first go through shareWithImage, which turns the image into a file path.
        switch (sharePlatform) {
            case WECHAT_MOMENTS:
            case WECHAT:
                shareViaOneKey(shareInfo, platform);
                break;
            case QQ:
            case QZONE:
                shareWithImage(shareInfo, platform);
                break;
            default:
                return;
        }

    }

    /**
     * Runs prepareImages on an IO thread, then shares on the main thread. An exception thrown
     * while loading or saving goes to the error consumer, which reports a failure instead of
     * sharing.
     */
    private void shareWithImage(final ShareInfo shareInfo, final String platform) {
        //将网络图片或位图保存到本地文件后再分享
        Single.just(shareInfo).map(new Function<ShareInfo, ShareInfo>() {
            @Override
            public ShareInfo apply(@NonNull ShareInfo info) throws Exception {
                return prepareImages(info);
            }

            public ShareInfo prepareImages(ShareInfo info) throws Exception {
                if (!TextUtils.isEmpty(info.getImgUrl())) {

                    Bitmap bitmap = ImageUtils.loadRoundedBitmap(AppUtils.getContext(), info.getImgUrl(), 0);
                    File file = saveBitmap(bitmap);
                    // If saving fails, the URL stays set, and OnekeyShare is given the remote
                    // image instead.
                    if (file != null && file.exists()) {
                        info.setImgPath(file.getPath());
                        info.setImgUrl(null);
                    }
                }
                // When both a URL and a bitmap are set, the bitmap is saved second, and its path
                // replaces the one saved from the URL.
                if (info.getBitmap() != null) {
                    File file = saveBitmap(info.getBitmap());
                    if (file != null && file.exists()) {
                        info.setImgPath(file.getPath());
                        info.setBitmap(null);
                    }
                }
                return info;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ShareInfo>() {
            @Override
            public void accept(@NonNull ShareInfo info) throws Exception {
                onSuccess(info);
            }

            public void onSuccess(ShareInfo info) throws Exception {
                shareViaOneKey(info, platform);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable e) throws Exception {
                onFailure(e);
            }

            public void onFailure(Throwable e) throws Exception {
                notifyFailure(shareInfo, e);
                Logger.i(TAG, "shareQQ: ", e);
            }
        });
    }

    private void shareViaOneKey(final ShareInfo shareInfo, String shareTo) {
        Logger.d(TAG, "share: " + JsonUtil.toJson(shareInfo));
        OnekeyShare oks = new OnekeyShare();
        //不显示分享结果提示
        oks.setDisappearShareToast(true);
        oks.setPlatform(shareTo);
        // Each field is passed only when it is present, so null and empty strings both leave it
        // out.
        if (!TextUtils.isEmpty(shareInfo.getTitle())) {
            oks.setTitle(shareInfo.getTitle());
        }
        if (!TextUtils.isEmpty(shareInfo.getText())) {
            oks.setText(shareInfo.getText());
        }
        if (!TextUtils.isEmpty(shareInfo.getTitleUrl())) {
            // The same link is used both as the title link and as the content URL.
            oks.setTitleUrl(shareInfo.getTitleUrl());
            oks.setUrl(shareInfo.getTitleUrl());
        }
        if (!TextUtils.isEmpty(shareInfo.getImgUrl())) {
            oks.setImageUrl(shareInfo.getImgUrl());
        }
        // The image URL, the bitmap data and the file path are each passed if set; setting one
        // does not exclude the others here.
        if (shareInfo.getBitmap() != null) {
            oks.setImageData(shareInfo.getBitmap());
        }
        if (!TextUtils.isEmpty(shareInfo.getImgPath())) {
            oks.setImagePath(shareInfo.getImgPath());
        }
        // Each outcome goes through a notify method that posts to the main handler, so callbacks
        // run on the main thread no matter which thread ShareSDK reports on.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Logger.d(TAG, "onComplete: " + platform.getName() + "------ code = " + i);
                //分享成功回调
                notifySuccess(shareInfo);

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Logger.d(TAG, "onError: " + platform.getName() + "------ code = " + i + "\n" + throwable);
                notifyFailure(shareInfo, throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Logger.d(TAG, "onCancel: " + platform.getName() + "------ code = " + i);
                notifyCancel(shareInfo);
            }
        });
        oks.show(MobSDK.getContext());
    }

    private void showNotInstalledToast(SharePlatform sharePlatform) {
        switch (sharePlatform) {
            case WECHAT_MOMENTS:
            case WECHAT:
                ToastUtil.showShort("请先安装微信");
                break;
            case QQ:
            case QZONE:
                ToastUtil.showShort("请先安装QQ");
                break;
            default:
                return;
        }
    }

    /**
     * Success and failure each show a toast before notifying the callbacks; cancel notifies
     * without a toast.
     */
    private void notifySuccess(final ShareInfo shareInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(R.string.zx_share_success);
                // A callback must not call addCallback or removeCallback during this loop, because
                // changing a HashSet while iterating over it throws
                // ConcurrentModificationException.
                for (ShareCallback callback : callbacks) {
                    callback.onComplete(shareInfo);
                }
            }
        });
    }

    private void notifyFailure(final ShareInfo shareInfo, final Throwable throwable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(R.string.zx_share_fail);
                for (ShareCallback callback : callbacks) {
                    callback.onError(shareInfo, throwable);
                }
            }
        });
    }

    private void notifyCancel(final ShareInfo shareInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ShareCallback callback : callbacks) {
                    callback.onCancel(shareInfo);
                }
            }
        });
    }

    /**
     * Returns a non-null name for the four supported constants and null for any other; share stops
     * when it gets null and otherwise passes the name to OnekeyShare.setPlatform.
     */
    private String getPlatformName(SharePlatform sharePlatform) {
        switch (sharePlatform) {
            case WECHAT_MOMENTS:
            case WECHAT:
            case QQ:
            case QZONE:
                return "";
            default:
                return null;
        }
    }

    /**
     * Creates a new ShareSDK Platform for the constant and asks whether its client is valid. A
     * constant outside the four listed returns false, which share treats as not installed.
     */
    public boolean isPlatformAvailable(SharePlatform platform) {
        switch (platform) {
            case WECHAT_MOMENTS:
                Platform p = new WechatMoments();
                return p.isClientValid();
            case WECHAT:
                Platform p2 = new Wechat();
                return p2.isClientValid();
            case QQ:
                Platform p3 = new QQ();
                return p3.isClientValid();
            case QZONE:
                Platform p4 = new QZone();
                return p4.isClientValid();
            default:
                return false;
        }
    }

    /**
     * Builds a new list on each call, in the order WECHAT, WECHAT_MOMENTS, QQ, QZONE; ShareDialog
     * uses its size as the grid's column count.
     */
    public List<ShareItem> getShareItems() {
        List<ShareItem> itemList = new ArrayList<>();
        itemList.add(new ShareItem(SharePlatform.WECHAT, R.drawable.zx_ic_share_wechat));
        itemList.add(new ShareItem(SharePlatform.WECHAT_MOMENTS, R.drawable.zx_ic_share_wechatmoments));
        itemList.add(new ShareItem(SharePlatform.QQ, R.drawable.zx_ic_share_qq));
        itemList.add(new ShareItem(SharePlatform.QZONE, R.drawable.zx_ic_share_qzone));
        return itemList;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the shareImg folder under the app's external
     * files directory, naming the file after the current time in milliseconds. Returns null when
     * that directory is unavailable or the folder cannot be created.
     */
    private File saveBitmap(Bitmap bmp) {
        File appDir = AppUtils.getContext().getExternalFilesDir(null);
        if (appDir == null) {
            Logger.e(TAG, "externalFilesDir == null");
            return null;
        }
        File file = new File(appDir, "shareImg");
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                return null;
            }
        }
        FileUtil.clearFolder(file);
        File bitmapFile = null;
        try {
            long time = System.currentTimeMillis();
            bitmapFile = new File(file, String.valueOf(time));
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Logger.d(TAG, "saveShareBitmap: " + e);
        }
        // The returned File is non-null even after an IOException, which is why prepareImages also
        // checks exists() before using it.
        return bitmapFile;
    }

    /**
     * Appends book_id, vc, package and source to the configured book share URL, keeping any query
     * it already has. For example, bookId 42 and source "detail" give
     * ...?book_id=42&vc=6001001&package=<app package>&source=detail.
     */
    public String buildShareUrl(long bookId, String source) {
        String shareUrl = Config.BOOK_SHARE_URL.getValue();
        String pkg = AppUtils.getContext().getPackageName();
        Uri.Builder builder = Uri.parse(shareUrl).buildUpon();
        builder.appendQueryParameter("book_id", String.valueOf(bookId));
        builder.appendQueryParameter("vc", String.valueOf(6001001));
        builder.appendQueryParameter("package", pkg);
        builder.appendQueryParameter("source", source);
        return builder.toString();
    }

    /**
     * The three page types below fall through to one result: they are allowed only outside the SDK
     * build. Every other type, unknown ones included, is allowed. A null pageType throws
     * NullPointerException from the string switch.
     */
    public boolean isSharePageAllowed(String pageType) {
        switch (pageType) {
            case "book_content":
                //Sdk不支持正文页分享
            case "book_reader":
                //Sdk不支持阅读页分享
            case "book_detail":
                //Sdk不支持详情页分享
                return !BuildFlags.isSdkBuild;
            default:
                return true;
        }
    }
}
