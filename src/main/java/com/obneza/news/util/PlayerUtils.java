/*
 * Small helpers for player screens: a spinning buffering icon, the player error text carrying its
 * status code, and minute:second time labels.
 */
package com.obneza.news.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 播放页的小工具：缓冲图标、错误提示、时间显示
 */
public class PlayerUtils {

    /**
     * 显示时让缓冲图标一直旋转，隐藏时停止旋转
     */
    public static void setBufferingVisible(ImageView bufferImage, boolean visible) {
        if (visible) {
            bufferImage.setVisibility(View.VISIBLE);
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            // One turn per second about the image's centre, at constant speed, until
            // clearAnimation.
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            bufferImage.startAnimation(rotate);
        } else {
            bufferImage.clearAnimation();
            bufferImage.setVisibility(View.GONE);
        }
    }

    /**
     * 播放器报错时给用户看的提示
     */
    public static String getErrorMessage(int status) {
        return "视频播放出错(" + status + ")，请稍后重试";
    }

    /**
     * 毫秒显示为 分:秒
     */
    public static String formatTime(long ms) {
        // Integer division drops the leftover milliseconds, e.g. 1999 ms shows as "00:01".
        long seconds = ms / 1000;
        // Minutes are not wrapped into hours: 3,725,000 ms is 3725 s, shown as "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
