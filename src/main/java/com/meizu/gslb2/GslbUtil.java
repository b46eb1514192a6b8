/*
 * Stateless helpers for resolver requests: a network or SIM tag sent with each request, RSA
 * public-key parsing and signature checking for server bodies, and a key-sorted join of
 * parameters. checkRSASign takes a key such as one built by generatePublic.
 */
package com.meizu.gslb2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GslbUtil {
    /**
     * Returns "wifi" when the active network is Wi-Fi, otherwise the SIM operator code when a SIM
     * is ready, and "" in every other case, so it never returns null.
     */
    public static String getSimType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
		            return "wifi";
            }
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return "";
        switch (tm.getSimState()) {
            case TelephonyManager.SIM_STATE_READY://拥有卡且状态可用
                String simType = tm.getSimOperator();
                if (simType != null) return simType;
                break;
            default:
			}
        return "";
    }

    /**
     * Decodes the Base64 text with no line wraps expected and reads it as an X.509 encoded RSA
     * public key; malformed input ends in an exception, never a null key.
     */
    public static PublicKey generatePublic(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {

        KeyFactory keyFactory = KeyFactory
                .getInstance("RSA");
        byte[] publicKeys = Base64.decode(key, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeys);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Both the data and the signature are trimmed first, so whitespace around a response body does
     * not change the result; the signature must be Base64 without line wraps.
     */
    public static boolean checkRSASign(String data, String sign, PublicKey publicKey) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, SignatureException {
        Signature sig = Signature.getInstance("MD5withRSA");
        sig.initVerify(publicKey);
        sig.update(data.trim().getBytes("UTF-8"));
        return sig.verify(Base64.decode(sign.trim(), Base64.NO_WRAP));
    }

    /**
     * Joins each key and its value with no separators, in ascending key order, e.g. {b=2, a=1}
     * gives "a1b2"; a null or empty map gives "", and a null value is appended as "null".
     */
    public static String generateSign(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();
        if (param != null) {
            Set<String> keys = param.keySet();
            List<String> list = new ArrayList<String>(keys);
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    if (s1 == null) return 0;
                    return s1.compareTo(s2);
                }
            });
            for (String key : list) {
                sb.append(key);
                sb.append(param.get(key));
            }
        }
        return sb.toString();
    }
}
