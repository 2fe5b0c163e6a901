/*
 * Reads the channel value from the app's own manifest meta-data and returns it as text. It falls
 * back to an empty string when the key, the meta-data bundle or the package lookup is missing.
 */
package com.obneza.news.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obneza.news.util.Logger;

/**
 * 渠道号：读取 AndroidManifest 中 application 的 meta-data UMENG_CHANNEL，没有时为空字符串
 */
public class ChannelUtil {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(CHANNEL_KEY) != null) {
                // String.valueOf keeps non-string meta-data usable; a numeric value such as 1001
                // in the manifest comes back as "1001".
                return String.valueOf(metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is only logged, and the caller still gets
            // the empty string below.
            Logger.log(e);
        }
        return "";
    }
}
