/*
 * Bitmap file helpers: unique time-based file names, writing a compressed bitmap to a path, and
 * power-of-two decode sample sizes from a scale ratio.
 */
package com.obneza.news.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 保存图片到文件，以及解码时的采样率
 */
public class BitmapSaver {

    private static long lastTime;

    /**
     * 不带扩展名的文件名，按时间生成，每次调用都不相同
     */
    public static synchronized String generateFileName() {
        long now = System.currentTimeMillis();
        // Within one millisecond, or if the clock goes back, the time is bumped past the last one,
        // so three calls in the same millisecond format three consecutive milliseconds.
        if (now <= lastTime) {
            now = lastTime + 1;
        }
        lastTime = now;
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(now));
    }

    public static void save(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        File file = new File(path);
        // Creates missing parent directories first; an IOException while writing is only logged,
        // and the stream goes to closeQuietly in every case.
        FileUtils.createDirs(file.getParentFile());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
        } catch (IOException e) {
            Logger.log(e);
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    /**
     * 缩放比例（目标/原图）对应的 inSampleSize：不超过 1/ratio 的最大 2 的幂，至少为 1。
     * 例如 0.25 得 4，0.3 得 2；比例不是正数（原图尺寸未知）时为 1
     */
    public static int calcSampleSize(float ratio) {
        int sampleSize = 1;
        // Ratio 0.1 doubles 1, 2, 4 to 8 and stops, as 16 × 0.1 > 1; ratios of 1 or more give 1.
        while (ratio > 0 && sampleSize * 2 * ratio <= 1) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * 与 calcSampleSize 相同，但向上取：不小于 1/ratio 的最小 2 的幂，至少为 1。
     * 例如 0.25 得 4，0.3 得 4
     */
    public static int calcSampleSizeCeil(float ratio) {
        int sampleSize = 1;
        // Ratio 0.1 goes on to 16 here, since 8 × 0.1 is still below 1.
        while (ratio > 0 && sampleSize * ratio < 1) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
