/*
 * Full-width bottom sheet for picking the article font size. Moving the SettingFontSeekbar posts a
 * PageSettingEvent with the new size through EventHub, and the dialog itself writes no setting.
 * Each time it is shown, the bar is set from the "page_setting_font" value read through AppHelper,
 * with SIZE_MEDIAN as the default passed to getInt.
 */
package com.obneza.news.ui.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.util.AppHelper;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.event.PageSettingEvent;
import com.obneza.news.manager.EventHub;
import com.obneza.news.ui.BaseActivity;

public class NewPageSettingDialog extends CommonDialog {

    ImageView closeIcon;
    SettingFontSeekbar fontSeekbar;
    TextView cancelView;

    public static NewPageSettingDialog create(BaseActivity activity) {
        return new NewPageSettingDialog(activity, R.style.dialog_match_parent);
    }

    private NewPageSettingDialog(BaseActivity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
    }

    private NewPageSettingDialog(BaseActivity activity, int theme) {
        super(activity, theme);

        View view = getLayoutInflater().inflate(R.layout.vw_setting_font, null);
        closeIcon = (ImageView) view.findViewById(R.id.iv_close);
        fontSeekbar = (SettingFontSeekbar) view.findViewById(R.id.font_seekbar);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        fontSeekbar.setProgressChangeListener(new SettingFontSeekbar.ProgressChangeListener() {
            @Override
            public void onProgressChanged(SettingFontSeekbar seekBar, int fontSize) {
                // The size is broadcast here rather than stored, so whatever keeps the font
                // setting has to subscribe to PageSettingEvent.
                EventHub.post(new PageSettingEvent(fontSize));
            }
        });

        // One listener serves both the close icon and the cancel text, and both only dismiss.
        View.OnClickListener dismissOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        closeIcon.setOnClickListener(dismissOnClick);
        cancelView.setOnClickListener(dismissOnClick);


        setContent(view,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 移动到底部
        getWindow().setGravity(Gravity.BOTTOM);
        // 水平全屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window width is set to the screen's full pixel width, so the sheet spans edge to
        // edge at the bottom.
        lp.width = DeviceUtils.getScreenSize(getContext()).x;
        getWindow().setAttributes(lp);
        // 点击周围可取消
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, so every opening resets the bar to the value read through
        // AppHelper rather than keeping the last position shown.
        fontSeekbar.setProgress(AppHelper.getInstance().getInt("page_setting_font", SettingFontSeekbar.SIZE_MEDIAN));
    }
}
