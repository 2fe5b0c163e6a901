/*
 * Each method wraps the text in a new SpannableString and attaches one kind of span. One colours a
 * half-open range, one colours every keyword match, and one sets an absolute size in dip.
 * SPAN_EXCLUSIVE_EXCLUSIVE means text inserted later at either edge of a span is not covered by
 * it.
 */
package com.obneza.news.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 文字着色、字号等 Span
 */
public class SpanUtils {

    /**
     * 给 [start, end) 着色
     */
    public static SpannableString applyColor(String text, int start, int end, int color) {
        SpannableString span = new SpannableString(text);
        // setSpan throws IndexOutOfBoundsException when start or end lies outside the text or end
        // is before start.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 给文字中出现的每一处 keyword 着色；keyword 为空时不着色
     */
    public static SpannableString highlight(String text, String keyword, int color) {
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            int index = text.indexOf(keyword);
            while (index >= 0) {
                span.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the whole match, so matches never overlap. For example,
                // "aa" in "aaa" colours only [0, 2).
                index = text.indexOf(keyword, index + keyword.length());
            }
        }
        return span;
    }

    /**
     * 给 [start, end) 设置字号，单位 dip
     */
    public static SpannableString createSizeSpan(String text, int start, int end, int sizeDip) {
        SpannableString span = new SpannableString(text);
        // The true flag makes sizeDip count in dip rather than pixels.
        span.setSpan(new AbsoluteSizeSpan(sizeDip, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
