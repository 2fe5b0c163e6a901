/*
 * Tab title for the MagicIndicator navigator, which calls onSelected and onDeselected; these swap
 * between the stored normal and selected colour and size.
 */
package com.obneza.news.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Navigator tab title that switches colour and text size (sp) between normal and selected.
 */
public class ColorTitleView extends TextView implements IPagerTitleView {

    private int normalColor;
    private int selectedColor;
    private int normalSize;
    private int selectedSize;

    public ColorTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * Applied at once, so a tab built unselected already shows the normal look.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    /**
     * Stored only and shown on the next onSelected; any of the four values never set stays 0, so
     * all four should be set before the navigator selects a tab.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setNormalSize(int normalSize) {
        this.normalSize = normalSize;
        // setTextSize(int) takes the value in sp.
        setTextSize(normalSize);
    }

    public void setSelectedSize(int selectedSize) {
        this.selectedSize = selectedSize;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        setTextSize(selectedSize);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        setTextSize(normalSize);
    }
}
