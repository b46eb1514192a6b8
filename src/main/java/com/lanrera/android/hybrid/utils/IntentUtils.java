/*
 * Turns URL strings into Android intents and launches them as activities, services, broadcasts or
 * web pages, and serialises intents back into such strings. The private IntentCodec extends the
 * standard intent-URI format with a trailing ";b_start;…;b_end" section carrying typed extras,
 * which parseUrl decodes and toUrl writes. handleIntentBean is the main entry: it checks the
 * target package's version limits, routes the bean's type and URL through dispatchAction, and on
 * failure either shows a dialog or dispatches the bean's error action. Every launcher catches its
 * own exceptions and reports success as a boolean.
 */
package com.lanrera.android.hybrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanrera.android.hybrid.HybridProxyActivity;
import com.lanrera.android.hybrid.data.IntentUriBean;
import com.lanrera.android.hybrid.data.crossprocess.SdkVersionData;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.PackageUtil;

import java.net.URISyntaxException;
import java.util.List;

public class IntentUtils {

    /**
     * 智能解析url成intent
     *
     * @param context
     * @param url
     * @return
     */
    public static Intent resolveIntent(Context context, String url) {
        // Any exception from parsing or the package manager is printed and turns into a null
        // return.
        try {
            Intent intent = IntentCodec.parseUrl(url);
            // When the parsed intent matches no activity, the whole url is tried as a package
            // name, so a bare package string opens that app's launcher entry.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = context.getPackageManager().getLaunchIntentForPackage(url);
                if (intent != null) {
                    // Clearing ACTION_MAIN leaves only the component, so the launch targets the
                    // app's entry activity without the launcher action.
                    if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                        intent.setAction(null);
                    }
                }
            }
            // Null here means the url was neither a resolvable intent nor an installed package
            // name.
            if (intent != null) {
                intent.putExtra("come_from_package_name", context.getPackageName());
            }
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * intent转字符串
     *
     * @param intent
     * @return
     */
    public static String intentToUrl(Intent intent) {
        return IntentCodec.toUrl(intent);
    }

    public static void handleIntentBean(final Context context, final WebView webView, final IntentUriBean bean) {
        if (bean == null) {
            return;
        }

        int limitPackageVersionCode = bean.getLimitPackageVersion();
        int limitSdkVersionCode = bean.getLimitSdkVersion();
        String limitPackageName = bean.getLimitPackageName();

        int packageVersionCode = 0;
        int packageSdkVersionCode = 0;

        // Without a limit package both codes stay 0, so the primary action runs only if both
        // limits are 0 or below.
        if (!TextUtils.isEmpty(limitPackageName)) {
            packageVersionCode = PackageUtil.getPackageVersionCode(context, limitPackageName);
            packageSdkVersionCode = SdkVersionData.getPackageSdkVersionCode(context, limitPackageName);
        }
        // Both limits must hold. For example, version 120 against a limit of 100 passes, but SDK 2
        // against a limit of 3 fails, so control falls through to the error handling.
        if (packageVersionCode >= limitPackageVersionCode && packageSdkVersionCode >= limitSdkVersionCode) {
            // A dispatch that returns false, such as an unknown type or a failed launch, also
            // leads to the error path below.
            if (dispatchAction(context, bean.getType(), bean.getUrl(), bean, webView)) {
                return;
            }
        }

        String errorMsg = bean.getErrorMessage();
        final String errorUrl = bean.getErrorUrl();
        final int errorType = bean.getErrorType();

        // With no message the error action runs at once if an error URL is set; otherwise the
        // failure is silent.
        if (TextUtils.isEmpty(errorMsg)) {
            if (!TextUtils.isEmpty(errorUrl)) {
                dispatchAction(context, errorType, errorUrl, bean, webView);
            }
        } else {
            DialogActivity2.DialogBuilder builder = new DialogActivity2.DialogBuilder(context);
            builder.setMessage(errorMsg);
            // Only the OK button dispatches the error action, and the dialog still appears when
            // there is no error URL.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(errorUrl)) {
                        dispatchAction(context, errorType, errorUrl, bean, webView);
                    }
                }
            });
            // The cancel button is added only when OK would actually do something.
            if (!TextUtils.isEmpty(errorUrl)) {
                builder.setNegativeButton(android.R.string.cancel, null);
            }
            builder.show();
        }
    }

    public static boolean startActivityForResultUrl(Activity context, String actionUrl, int requestCode) {
        boolean isLaunch = false;
        try {
            // A null intent or a launch failure is caught below, so the method reports false
            // instead of throwing.
            Intent intent = IntentUtils.resolveIntent(context, actionUrl);
            context.startActivityForResult(intent, requestCode);
            isLaunch = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLaunch;
    }

    public static boolean startActivityWithParams(Context context, String actionUrl, int compaignType, String compaignParam, int actionType) {
        boolean isLaunch = false;
        try {
            Intent intent = IntentUtils.resolveIntent(context, actionUrl);
            intent.putExtra("compaignType", compaignType);
            // The campaign parameter is URL-decoded before it is stored, so callers pass it still
            // encoded.
            intent.putExtra("compaignParam", Uri.decode(compaignParam));
            intent.putExtra("actionType", actionType);
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isLaunch = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLaunch;
    }

    /**
     * type-intent跳转类型
     * <p>
     * 0=不处理
     * 1=startActivity
     * 2=startActivity带参数
     * 3=startActivityForResult
     * 4=startService
     * 5=sendBroadcast
     * 6=sendLocalBroadcast
     * 7=直接打开网页
     */
    private static boolean dispatchAction(final Context context, int jumpType, final String url, IntentUriBean intentUriBean, final WebView webView) {
        // Returns true only when the chosen action was started. Unknown types and case 2 without a
        // bean break to the final false. Case 3 also needs an Activity context.
        switch (jumpType) {
            default:
                break;
            case 1:
                return startActivity(context, url);
            case 2:
                if (intentUriBean != null) {
                    return IntentUtils.startActivityWithParams(context, url, intentUriBean.getCompaignType(), intentUriBean.getCompaignParam(), intentUriBean.getActionType());
                }
                break;
            case 3:
                if (intentUriBean != null && context instanceof Activity) {
                    return IntentUtils.startActivityForResultUrl((Activity) context, url, intentUriBean.getRequestCode());
                } else {
                    Logger.e("IntentUtils","actionUrl: startActivityForResult with error params");
                }
                break;
            case 4:
                return startService(context, url);
            case 5:
                return sendBroadcast(context, url);
            case 6:
                return sendLocalBroadcast(context, url);
            case 7:
                // Loading is posted to the WebView's queue so it runs on the thread that owns the
                // view, whatever thread dispatches.
                if (webView != null) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(url);
                        }
                    });
                } else {
                    // Without a WebView the URL opens in a new hybrid page, and this branch
                    // reports success without checking whether the launch worked.
                    HybridProxyActivity.startWithDefaults(context, url, null, null, null, null, false);
                }
                return true;
        }
        return false;
    }

    /**
     * 跳到指定urlintent
     *
     * @param context
     * @param url
     */
    public static boolean startActivity(Context context, String url) {
        try {
            Intent intent = IntentUtils.resolveIntent(context, url);
            // NEW_TASK lets a non-Activity context start the activity. A null intent from
            // resolveIntent throws here and ends up as false.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 启动指定url对应的service
     *
     * @param context
     * @param url
     */
    public static boolean startService(Context context, String url) {
        try {
            // Unlike startActivity, the parsed intent is used as-is, with no package-name fallback
            // and no added extras.
            Intent intent = IntentCodec.parseUrl(url);
            context.startService(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * sendBroadcast
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean sendBroadcast(Context context, String url) {
        try {
            Intent intent = IntentCodec.parseUrl(url);
            List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            // The broadcast is sent only if some receiver is registered in the manifest. The
            // method returns true whether or not anything was sent, and false only on an
            // exception.
            if (list.size() > 0) {
                context.sendBroadcast(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * sendLocalBroadcast
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean sendLocalBroadcast(Context context, String url) {
        try {
            Intent intent = IntentCodec.parseUrl(url);
            // The result is LocalBroadcastManager's, which is true only when at least one
            // in-process receiver matched.
            return LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Intent与url 相互转换工具类
     */
    private static class IntentCodec {

        /**
         * APK的intent-uri协议解析器
         * <p>
         * 将[b_start;b_end]中间的部分，转换为[bundle]对象，加入到intent中
         *
         * @throws URISyntaxException
         */
        public static Intent parseUrl(String uri) throws URISyntaxException {
            // Intent.parseUri reads the standard intent-URI part. The b_start section is then
            // added on top of it.
            Intent intent = Intent.parseUri(uri, 0);
            int start = uri.indexOf(";b_start");
            int end = uri.indexOf(";b_end");
            // The section must follow the marker with text in between. ";b_start" is 8 characters,
            // so start + 8 < end rules out an empty or reversed pair.
            if (start > 0 && end > 0 && start + 8 < end) {
                // Skips the 9 characters of ";b_start;" and keeps the ';' before "b_end" as the
                // last entry's terminator. For example, "…;b_start;U.k=v;b_end" yields "U.k=v;".
                Bundle bundle = decodeBundle(uri.substring(start + 9, end + 1));
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }
            return intent;
        }

        /**
         * 将intent对象转换为url，该url符合intent-uri协议解析器[parseUrl]
         */
        public static String toUrl(Intent intent) {
            if (intent == null) {
                return null;
            }
            // Extras are read before toUri so the same bundle feeds the appended b_start section.
            Bundle bundle = intent.getExtras();
            String uri = intent.toUri(0);
            String encodedBundle = encodeBundle(bundle, true);
            if (encodedBundle != null) {
                // The encoded text already ends with ';', so the output ends in ";b_end" and
                // parseUrl's substring keeps that final ';'.
                uri = uri + ";b_start;" + encodedBundle + "b_end";
            }
            return uri;
        }

        /**
         * Each value becomes "<type>.<encoded key>=<encoded value>;". Returns null when nothing
         * qualifies, so callers can leave the section out entirely.
         */
        private static String encodeBundle(Bundle bundle, boolean needType) {
            if (bundle == null) {
                return null;
            }
            Object value;
            int type;
            // The builder is created lazily so that a bundle with no encodable values returns null
            // rather than an empty string.
            StringBuilder sb = null;
            for (String key : bundle.keySet()) {
                type = 0;
                value = bundle.get(key);
                if (value instanceof String) {
                    type = 'S';
                } else if (value instanceof Boolean) {
                    type = 'B';
                } else if (value instanceof Byte) {
                    type = 'b';
                } else if (value instanceof Character) {
                    type = 'c';
                } else if (value instanceof Double) {
                    type = 'd';
                } else if (value instanceof Float) {
                    type = 'f';
                } else if (value instanceof Integer) {
                    type = 'i';
                } else if (value instanceof Long) {
                    type = 'l';
                } else if (value instanceof Short) {
                    type = 's';
                } else if (value instanceof Bundle) {
                    type = 'D';
                } else if (value instanceof Intent) {
                    type = 'I';
                } else if (value instanceof Uri) {
                    type = 'U';
                }
                // At top level (needType true) only Bundle, Intent and Uri values are written, and
                // other extras are left to the standard toUri output. Nested bundles are called
                // with false and keep every recognised type. Values of unknown type are always
                // dropped.
                if (type == 0 || (needType && type != 'D' && type != 'I' && type != 'U')) {
                    continue;
                }
                if (sb == null) {
                    sb = new StringBuilder();
                }
                sb.append((char) type);
                sb.append('.');
                sb.append(Uri.encode(key));
                sb.append('=');
                // Key and value are percent-encoded, so '=' and ';' inside them cannot be mistaken
                // for delimiters. Nested bundles and intents are serialised recursively first.
                sb.append(Uri.encode(
                        type == 'D' ? encodeBundle((Bundle) value, false) :
                                type == 'I' ? toUrl((Intent) value) :
                                        value.toString()
                ));
                sb.append(';');
            }
            return sb != null ? sb.toString() : null;
        }

        /**
         * Reads entries one at a time from pos up to the next ';'. The two-character prefix at pos
         * selects the type, and the key starts after it.
         */
        private static Bundle decodeBundle(String string) throws URISyntaxException {
            if (string == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            int pos = 0;
            int end;
            while (pos >= 0 && pos < string.length()) {
                end = string.indexOf('=', pos);
                int semi = string.indexOf(';', pos);
                // A trailing fragment with no '=' or no ';' discards the whole bundle, not just
                // that entry.
                if (end < 0 || semi < 0) {
                    return null;
                }
                // Entries whose '=' falls after the ';', or directly at pos, are skipped rather
                // than rejected.
                if (end <= semi && end >= pos + 1) {
                    String value = Uri.decode(string.substring(end + 1, semi));
                    String key = Uri.decode(string.substring(pos + 2, end));
                    if (string.startsWith("S.", pos)) {
                        bundle.putString(key, value);
                    } else if (string.startsWith("B.", pos)) {
                        bundle.putBoolean(key, Boolean.parseBoolean(value));
                    } else if (string.startsWith("b.", pos)) {
                        bundle.putByte(key, Byte.parseByte(value));
                    } else if (string.startsWith("c.", pos)) {
                        // A 'c' entry uses only the first character of the value, and an empty
                        // value throws, which escapes to the caller.
                        bundle.putChar(key, value.charAt(0));
                    } else if (string.startsWith("d.", pos)) {
                        bundle.putDouble(key, Double.parseDouble(value));
                    } else if (string.startsWith("f.", pos)) {
                        bundle.putFloat(key, Float.parseFloat(value));
                    } else if (string.startsWith("i.", pos)) {
                        bundle.putInt(key, Integer.parseInt(value));
                    } else if (string.startsWith("l.", pos)) {
                        bundle.putLong(key, Long.parseLong(value));
                    } else if (string.startsWith("s.", pos)) {
                        bundle.putShort(key, Short.parseShort(value));
                    } else if (string.startsWith("D.", pos)) {
                        // A nested bundle's value is its own decoded entry list, recursively
                        // parsed. A malformed nested list is stored as a null bundle.
                        bundle.putBundle(key, decodeBundle(value));
                    } else if (string.startsWith("I.", pos)) {
                        bundle.putParcelable(key, IntentCodec.parseUrl(value));
                    } else if (string.startsWith("U", pos)) {
                        bundle.putParcelable(key, Uri.parse(value));
                    }
                }
                // Moves past this entry's ';'. The loop ends once the string is used up.
                pos = semi + 1;
            }
            return bundle;
        }
    }

}
