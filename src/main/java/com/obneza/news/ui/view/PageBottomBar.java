/*
 * Builds the bottom action bar of a detail page: a comment entry, a comment-count badge, and
 * share, comment-list and collect buttons, all acting on the BaseDetail given to setDetail. Taps
 * check login where needed, then open the comment dialog, open the share dialog after a storage
 * permission request, open the comment list, or send an add or remove collect request through
 * CollectManager. Results come back as events from EventHub. The bar registers with EventHub when
 * built and unregisters when detached, and the onEvent methods update the icon and the stored
 * favourite flag and show toasts. The context must be a BaseActivity, because several paths cast
 * it.
 */
package com.obneza.news.ui.view;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.markmjw.platform.ShareModel;

import com.obneza.news.R;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.constants.ShareType;
import com.obneza.news.data.modle.CommentResult;
import com.obneza.news.data.modle.detail.BaseDetail;
import com.obneza.news.data.modle.detail.QuestionDetail;
import com.obneza.news.data.modle.detail.VrVideoDetail;
import com.obneza.news.data.modle.provider.IShareContentProvider;
import com.obneza.news.event.AddCollectEvent;
import com.obneza.news.event.DelCollectEvent;
import com.obneza.news.event.SendCommentEvent;
import com.obneza.news.manager.CollectManager;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.UserManager;
import com.obneza.news.manager.ShareHelper;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.ui.CommentListActivity;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.protocol.OnPlatformClickListener;
import com.obneza.news.util.PermissionHelper;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.PermissionToken;

public class PageBottomBar extends LinearLayout {
    public LinearLayout totalLayout;
    TextView commentEntry;
    public ImageView shareButton;
    public ImageView commentButton;
    TextView commentNumText;
    public ImageView collectButton;
    public View divider;

    private Context context;
    /**
     * Made on the first share tap and reused by later ones.
     */
    private ShareDialog shareDialog;
    private CommentDialog commentDialog;

    private CollectManager collectManager;
    private SendCommentListener sendCommentListener;
    /**
     * Null until setDetail is called. While it is null, the comment entry and comment button do
     * nothing, the share path opens no dialog, and toggleCollect sends no request.
     */
    private BaseDetail detail;
    private int commentType = 0;

    public interface SendCommentListener {
        void onCommentSent();
    }

    public PageBottomBar(Context context) {
        this(context, null);
    }

    public PageBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflates the bar's layout into this view, so the findViewById calls below search it. The
        // count badge starts hidden until setCommentNum gets a positive number.
        inflate(this.context, R.layout.vw_page_bottom_bar, this);
        setOrientation(LinearLayout.VERTICAL);
        totalLayout = (LinearLayout) findViewById(R.id.ll_page_bottom_total);
        commentEntry = (TextView) findViewById(R.id.tv_comment);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        commentButton = (ImageView) findViewById(R.id.iv_comment);
        commentNumText = (TextView) findViewById(R.id.tv_comment_num);
        collectButton = (ImageView) findViewById(R.id.iv_collect);
        commentNumText.setVisibility(View.INVISIBLE);
        bindClickListeners();
        // Registering lets the onEvent methods receive comment and collect results. It is undone
        // in onDetachedFromWindow.
        EventHub.register(this);
    }

    /**
     * Each handler is set once here and reads the detail field at tap time, so setDetail may be
     * called after construction.
     */
    private void bindClickListeners() {
        commentEntry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detail != null) {
                    // Commenting needs a logged-in user unless the item allows guest comments
                    // (comment_tourist). Otherwise login comes first, and the dialog opens only
                    // after it succeeds; a failed login does nothing.
                    if (!UserManager.getInstance(context).isLoggedIn() && !detail.comment_tourist) {
                        LoginActivity.start(context, new LoginDialog.LoginStatusListener() {
                            @Override
                            public void onLoginSuccess(Context context) {
                                showCommentDialog();
                            }

                            @Override
                            public void onLoginFailed() {

                            }
                        });
                    } else {
                        showCommentDialog();
                    }
                }
            }

        });


        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share dialog opens only from the callback that receives the granted response;
                // the other two callbacks never open it.
                PermissionHelper.requestPermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        showShareDialog();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues the request after a rationale prompt instead of ending it, so
                        // the user is still asked.
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {

                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the comment list with the item's id, comment count, guest-comment flag and
                // posts_ops, all read from the current detail.
                if (detail != null)
                    CommentListActivity.start(context, detail.id, detail.comments, detail.comment_tourist, detail.posts_ops);
            }
        });

        collectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collecting always needs a logged-in user. After a successful login the toggle
                // runs without a further tap.
                if (!UserManager.getInstance(context).isLoggedIn()) {
                    LoginActivity.start(context, new LoginDialog.LoginStatusListener() {
                        @Override
                        public void onLoginSuccess(Context context) {
                            toggleCollect();
                        }

                        @Override
                        public void onLoginFailed() {

                        }
                    });
                } else {
                    toggleCollect();
                }

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventHub.unregister(this);
    }

    /**
     * Picks which buttons show from the detail's type. A QuestionDetail hides the comment button
     * and count with GONE, so they take no space. A VrVideoDetail hides the share button. Every
     * type shows the collect button, with its icon matching is_faved. The detail must be non-null,
     * because a null one reaches the last branch, which reads its comments.
     */
    public void setDetail(BaseDetail detail) {
        this.detail = detail;
        if (this.detail instanceof QuestionDetail) {
            commentButton.setVisibility(GONE);
            commentNumText.setVisibility(GONE);
        } else if (this.detail instanceof VrVideoDetail) {
            setCommentNum(this.detail.comments);
            shareButton.setVisibility(GONE);
        } else {
            setCommentNum(this.detail.comments);
        }
        collectButton.setVisibility(VISIBLE);
        updateCollectIcon();
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public void setBarBackgroundResource(int resId){
        totalLayout.setBackgroundResource(resId);
    }
    /**
     * Does nothing without a detail. Null title and desc are replaced with empty strings on the
     * detail itself, so the share models never hold null text. The dialog is built once and
     * reused, and each call sets a new platform listener on it.
     */
    private void showShareDialog() {
        if (detail != null) {
            if (detail.desc == null)
                detail.desc = "";
            if (detail.title == null)
                detail.title = "";

            if (shareDialog == null)
                shareDialog = ShareDialog.newInstance(context);
            shareDialog.setPlatformClickListener(new OnPlatformClickListener() {
                @Override
                public void onPlatformClick(ShareType shareType) {
                    shareDialog.dismiss();
                    // Each platform tap builds a new ShareHelper. The provider below reads the
                    // detail's fields each time one of its methods is called.
                    ShareHelper shareHelper = new ShareHelper((BaseActivity) context);
                    shareHelper.setShareContentProvider(new IShareContentProvider() {
                        @Override
                        public ShareModel getWeiboShareModel() {
                            ShareModel shareModel = new ShareModel();
                            // Weibo gets the title and URL joined with no separator; a title "A"
                            // and URL "B" give the text "AB".
                            shareModel.setText(detail.title + detail.share_url);
                            shareModel.setTitle(detail.title);
                            if (!TextUtils.isEmpty(detail.desc))
                                shareModel.setDescription(detail.desc.substring(0, Math.min(detail.desc.length(), 140)));
                            shareModel.setImageUri(detail.share_image);
                            return shareModel;
                        }

                        @Override
                        public ShareModel getWeChatShareModel() {
                            ShareModel shareModel = new ShareModel();
                            shareModel.setTitle(detail.title);
                            if (!TextUtils.isEmpty(detail.desc))
                                shareModel.setDescription(detail.desc.substring(0, Math.min(detail.desc.length(), 140)));
                            // Unlike the Weibo model, the URL goes in its own field and no text is
                            // set.
                            shareModel.setShareUrl(detail.share_url);
                            shareModel.setImageUri(detail.share_image);
                            return shareModel;
                        }

                        @Override
                        public ShareModel getQQShareModel() {
                            ShareModel shareModel = new ShareModel();
                            shareModel.setTitle(detail.title);
                            if (!TextUtils.isEmpty(detail.desc))
                                shareModel.setDescription(detail.desc.substring(0, Math.min(detail.desc.length(), 140)));
                            shareModel.setShareUrl(detail.share_url);
                            shareModel.setImageUri(detail.share_image);
                            return shareModel;
                        }

                        @Override
                        public ShareModel getQzoneShareModel() {
                            ShareModel shareModel = new ShareModel();
                            shareModel.setTitle(detail.title);
                            if (!TextUtils.isEmpty(detail.desc))
                                shareModel.setDescription(detail.desc.substring(0, Math.min(detail.desc.length(), 140)));
                            shareModel.setShareUrl(detail.share_url);
                            shareModel.setImageUri(detail.share_image);
                            return shareModel;
                        }

                        @Override
                        public String copy() {
                            // The copy action gets only the share URL.
                            return detail.share_url;
                        }
                    });
                    shareHelper.share(shareType);
                }
            });
            shareDialog.show();
        }
    }


    /**
     * A count of zero or below hides the badge with INVISIBLE, so it keeps its space. A count of
     * 12 shows "12".
     */
    public void setCommentNum(long num) {
        if (num > 0) {
            commentNumText.setVisibility(VISIBLE);
            commentNumText.setText(num + "");
        } else {
            commentNumText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Needs a non-null detail and a BaseActivity context. The dialog is made once and reused, and
     * it is set up for the detail's id before each show.
     */
    private void showCommentDialog() {
        if (commentDialog == null) {
            commentDialog = CommentDialog.newInstance((BaseActivity) context);
        }
        commentDialog.showForComment(detail.id, -1L, false);
        commentDialog.show();
    }

    public void setSendCommentListener(SendCommentListener sendCommentListener) {
        this.sendCommentListener = sendCommentListener;
    }

    /**
     * Handles each SendCommentEvent it is given, first closing the loading indicator. With a zero
     * event code the server's result code is checked. On SUCCESS the server's message is shown, or
     * the default success text if that message is empty, and the listener is told. Any other
     * result shows the server's message or the default failure text. A non-zero event code shows
     * the failure text.
     */
    public void onEvent(SendCommentEvent event) {
        ((BaseActivity) context).dismissLoading();
        if (event.code == 0) {
            ResultCode resultCode = ResultCode.handleResultCode(context, event.result.code);
            if (resultCode == ResultCode.SUCCESS) {
                String msg = ((CommentResult) event.result.data).msg;
                if (TextUtils.isEmpty(msg)) {
                    msg = context.getString(R.string.comment_success);
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                if (sendCommentListener != null)
                    sendCommentListener.onCommentSent();
            } else {
                if (!TextUtils.isEmpty(event.result.message)) {
                    Toast.makeText(context, event.result.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.comment_failed, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, R.string.comment_failed, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the pressed icon only when is_faved is 1. Any other value, or no detail, gives the
     * normal icon.
     */
    private void updateCollectIcon() {
        if (detail != null) {
            if (detail.is_faved == 1) {
                collectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_collect_pressed));
            } else {
                collectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_collect_nomal));
            }
        } else {
            collectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_collect_nomal));
        }
    }

    /**
     * Re-enables the button that toggleCollect disabled, whatever the outcome. A non-success
     * result code leaves is_faved and the icon unchanged and shows no toast from this method.
     * Only the bar that sent the request (its button disabled) takes the result; the bars of
     * other pages open at the same time leave it.
     */
    public void onEvent(AddCollectEvent event) {
        if (collectButton.isEnabled()) {
            return;
        }
        collectButton.setEnabled(true);
        ((BaseActivity) context).dismissLoading();
        if (event.code == 0) {
            ResultCode resultCode = ResultCode.handleResultCode(context, event.result.code);
            if (resultCode == ResultCode.SUCCESS) {
                // The stored flag changes together with the icon, so the next toggleCollect sends
                // a delete.
                detail.is_faved = 1;
                collectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_collect_pressed));
                Toast.makeText(context, R.string.add_collect_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A non-zero event code shows the failure toast, and the icon and is_faved stay as
            // they were.
            Toast.makeText(context, R.string.add_collect_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors the add handler. Only the bar whose button is disabled takes the result. On success
     * it sets is_faved to 0, so the next toggle sends an add, and restores the normal icon.
     * Failures leave both unchanged.
     */
    public void onEvent(DelCollectEvent event) {
        if (collectButton.isEnabled()) {
            return;
        }
        collectButton.setEnabled(true);
        ((BaseActivity) context).dismissLoading();
        if (event.code == 0) {
            ResultCode resultCode = ResultCode.handleResultCode(context, event.result.code);
            if (resultCode == ResultCode.SUCCESS) {
                detail.is_faved = 0;
                collectButton.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_collect_nomal));
                Toast.makeText(context, R.string.del_collect_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.del_collect_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Disabling the button marks this bar as waiting for a result and blocks repeat taps until an
     * onEvent handler enables it again. An is_faved of 1 sends a delete, and 0 or any other value
     * sends an add. Without a detail nothing is sent and the button stays enabled.
     */
    private void toggleCollect() {
        if (detail != null) {
            collectButton.setEnabled(false);
            if (collectManager == null) {
                collectManager = CollectManager.getInstance();
            }
            if (detail.is_faved == 1) {
                collectManager.delCollect(context, detail.id);
            } else {
                collectManager.addCollect(context, detail.id);
            }
        }
    }
}
