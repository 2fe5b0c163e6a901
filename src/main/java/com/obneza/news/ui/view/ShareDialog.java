/*
 * A bottom sheet of share targets. Each of the six platform buttons closes the dialog and passes
 * its ShareType to the listener set with setPlatformClickListener, while the close button only
 * dismisses. The content view is built and wired in the constructor. onCreate then pins the window
 * to the bottom of the screen at full screen width and lets a touch outside cancel it.
 */
package com.obneza.news.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.obneza.news.R;
import com.obneza.news.data.constants.ShareType;
import com.obneza.news.ui.protocol.OnPlatformClickListener;
import com.obneza.news.util.DeviceUtils;

public class ShareDialog extends CommonDialog {

    /**
     * While this is null the platform buttons do nothing and do not even close the dialog. Each
     * tap reads the current listener, so it can be replaced at any time.
     */
    private OnPlatformClickListener platformClickListener;

    /**
     * The public way to create the dialog; it uses the dialog_match_parent style.
     */
    public static ShareDialog newInstance(Context context) {
        return new ShareDialog(context,R.style.dialog_match_parent);
    }


    private ShareDialog(Context context, boolean isSuppressTitle, DialogInterface.OnCancelListener listener) {
        super(context, isSuppressTitle, listener);
    }
    private ShareDialog(Context context, int theme) {
        super(context,theme);
        View layout = getLayoutInflater().inflate(R.layout.vw_share_menu,null);
        // Dismissing before the callback means the dialog is already closing when the listener
        // runs.
        layout.findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (platformClickListener != null) {
                    dismiss();
                    platformClickListener.onPlatformClick(ShareType.WEIBO);
                }
            }
        });
        layout.findViewById(R.id.share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (platformClickListener != null) {
                    dismiss();
                    platformClickListener.onPlatformClick(ShareType.WECHAT);
                }
            }
        });
        layout.findViewById(R.id.share_pengyouquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (platformClickListener != null) {
                    dismiss();
                    platformClickListener.onPlatformClick(ShareType.WECHAT_TIMELINE);
                }
            }
        });
        layout.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (platformClickListener != null) {
                    dismiss();
                    platformClickListener.onPlatformClick(ShareType.QQ);
                }
            }
        });
        layout.findViewById(R.id.share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (platformClickListener != null) {
                    dismiss();
                    platformClickListener.onPlatformClick(ShareType.QZONE);
                }
            }
        });
        layout.findViewById(R.id.share_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (platformClickListener != null) {
                    dismiss();
                    platformClickListener.onPlatformClick(ShareType.OTHER);
                }
            }
        });
        layout.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
       setContent(layout,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width comes from the device screen size, so the sheet spans the screen whatever the
        // theme sets.
        params.width = DeviceUtils.getScreenSize(getContext()).x;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
    }
    public void setPlatformClickListener(OnPlatformClickListener platformClickListener) {
        this.platformClickListener = platformClickListener;
    }
}
