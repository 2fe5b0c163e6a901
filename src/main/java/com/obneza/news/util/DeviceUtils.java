/*
 * Device and environment helpers: a device id made once and then cached in memory and in the
 * "device" preferences, build and version strings, screen size in pixels, soft keyboard show and
 * hide, and checking for or launching installed apps by package name.
 */
package com.obneza.news.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obneza.news.BuildConfig;
import com.obneza.news.MyApplication;

import java.util.UUID;

/**
 * 设备相关：设备标识、版本号、屏幕尺寸、软键盘、其他应用
 */
public class DeviceUtils {

    private static final String PREF_NAME = "device";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String sDeviceId;

    /**
     * 设备标识，首次取 ANDROID_ID（取不到时生成一个随机串）并保存，以后保持不变
     */
    public static synchronized String getDeviceId() {
        // The static cache means the preferences are read at most once per process;
        // MyApplication.gContext must be set before the first call.
        if (sDeviceId == null) {
            Context context = MyApplication.gContext;
            SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String deviceId = sp.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // 调用方会截取前 11 位
                if (TextUtils.isEmpty(deviceId) || deviceId.length() < 11) {
                    // A dashless random UUID is 32 hex characters, so it always passes the length
                    // check above.
                    deviceId = UUID.randomUUID().toString().replace("-", "");
                }
                // Saved so the same id comes back after a restart, even when it was random.
                sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
            sDeviceId = deviceId;
        }
        return sDeviceId;
    }

    public static String getVersionName() {
        // Fixed at build time by BuildConfig.
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 机型与系统版本，例如 "Xiaomi MI 6,Android 8.0.0"
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ",Android " + Build.VERSION.RELEASE;
    }

    /**
     * 屏幕的像素宽高
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static void showSoftInput(View view) {
        // The keyboard is only shown for a focused view, so focus is requested first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Works through the view's window token, so any attached view of the window will do.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开已安装的应用；没有启动入口时什么也不做
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Needed when the context is not an Activity, e.g. the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
