/*
 * Provides string helpers: a lowercase hex digest of UTF-8 bytes, emptiness judged by toString
 * length, and setting one query parameter in a URL by regex.
 */
package com.obneza.news.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 按给定算法（如 "MD5"）求 UTF-8 字节的摘要，返回小写十六进制串
     */
    public static String digest(String s, String algorithm) {
        try {
            // An unknown algorithm name surfaces as IllegalArgumentException wrapping the
            // NoSuchAlgorithmException.
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = digest.digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives 0..255, and %02x pads each byte to exactly two digits. For
                // example, byte 10 gives "0a" and byte -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * null 或空字符串
     */
    public static boolean isEmpty(Object obj) {
        // Any object whose toString is empty counts as empty, for example an empty StringBuilder.
        // A single space does not.
        return obj == null || obj.toString().length() == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * 设置 url 中参数 key 的值：已有时替换，没有时追加在 #片段 之前
     */
    public static String replaceUrlParam(String url, String key, String value) {
        // The pattern matches "?key=" or "&key=" plus the old value up to the next & or #. The key
        // is quoted so its characters match literally. Only the first match is used.
        Matcher matcher = Pattern.compile("([?&]" + Pattern.quote(key) + "=)[^&#]*").matcher(url);
        if (matcher.find()) {
            // Example: ("a?x=1&y=2", "x", "9") gives "a?x=9&y=2". The value is inserted as given.
            return url.substring(0, matcher.start()) + matcher.group(1) + value + url.substring(matcher.end());
        }
        // When the key is absent it is added before any fragment. ("a#top", "k", "v") gives
        // "a?k=v#top", and ("a?b=1", "k", "v") gives "a?b=1&k=v".
        int hash = url.indexOf('#') < 0 ? url.length() : url.indexOf('#');
        String head = url.substring(0, hash);
        return head + (head.contains("?") ? "&" : "?") + key + "=" + value + url.substring(hash);
    }
}
