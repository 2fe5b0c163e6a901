/*
 * Builds the signed header set sent with each API request. signParams first adds the device id
 * and, for a logged-in user, uid and sessionid to the caller's own params map. It then signs that
 * map and returns a separate map holding APPKEY, SIGN, VERSION and PLATFORM. The signature is an
 * MD5 digest of the key-sorted, URL-encoded parameters followed by the app secret.
 */
package com.obneza.news.manager;

import android.content.Context;

import com.obneza.news.MyApplication;
import com.obneza.news.data.constants.SharePlatform;
import com.obneza.news.data.modle.User;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.util.Logger;
import com.obneza.news.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统一请求参数的签名
 */
public final class RequestSigner {

    /**
     * 添加用户信息相关的参数
     */
    public static void addUserParams(Map<String, String> params) {
        // Reads the application-wide context, so this works without a caller-supplied Context.
        Context context = MyApplication.gContext;
        UserManager userManager = UserManager.getInstance(context);
        if (userManager.isLoggedIn()) {
            User user = userManager.getUser();
            params.put("uid", user.id + "");
            params.put("sessionid", user.sessionid + "");
        }
    }

    /**
     * 添加签名请求的默认参数
     */
    public static void addDefaultParams(Map<String, String> params) {
        addCommonParams(params, true);
    }

    public static void addCommonParams(Map<String, String> params, boolean addUser) {
        // 设备标识
        params.put("devID", DeviceUtils.getDeviceId());
        if (addUser) {
            addUserParams(params);
        }
    }

    public static Map<String, String> createBaseParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("APPKEY", SharePlatform.ART.APP_ID);
        return params;
    }

    public static Map<String, String> signParams(Map<String, String> params) {
        return signParamsWithOptions(params, true);
    }

    /**
     * The caller's map is modified in place when addCommon is true; APPKEY, VERSION and PLATFORM
     * are not part of the signed string.
     */
    public static Map<String, String> signParamsWithOptions(Map<String, String> params,
                                                            boolean addCommon) {
        if (addCommon) {
            addDefaultParams(params);
        }
        String sign = computeSignature(params);

        Map<String, String> resultParams = createBaseParams();
        resultParams.put("SIGN", sign);
        resultParams.put("VERSION", DeviceUtils.getVersionName());
        resultParams.put("PLATFORM", "ANDROID");
        return resultParams;
    }

    public static String computeSignature(Map<String, String> params) {
        return (null == params) ? "" : buildSignature(params, SharePlatform.ART.APP_SECRET);
    }

    public static String buildSignature(Map<String, String> params, String appSecret) {
        String sign = "";
        // A null or empty map yields an empty signature without hashing.
        if (null != params && !params.isEmpty()) {
            List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(params.entrySet());
            // Keys are ordered by String.compareTo, which compares UTF-16 code units, so uppercase
            // keys sort before lowercase ones.
            Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
                public int compare(Map.Entry<String, String> left,
                                   Map.Entry<String, String> right) {
                    return left.getKey().compareTo(right.getKey());
                }
            });

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : list) {
                // For example, {type=0, cid=7} becomes "cid=7&type=0&". URLEncoder.encode without
                // a charset uses the platform default encoding.
                sb.append(URLEncoder.encode(entry.getKey())).append("=").append(URLEncoder.encode(entry.getValue())).append("&");
            }

            // Drops the trailing '&', which exists because the map is non-empty. The secret
            // follows with no separator, so the example hashes "cid=7&type=0" plus the secret.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(appSecret);
            sign = sb.toString();
            String signHex = StringUtils.digest(sign, "MD5");

            // the source string holds the app secret and session id, so only the digest is logged
            Logger.log("Params signature:\nMD5: " + signHex);
            sign = signHex;
        }

        return sign;
    }

}
