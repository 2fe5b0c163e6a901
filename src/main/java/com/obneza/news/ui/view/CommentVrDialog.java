/*
 * Bottom-anchored input sheet that takes one line of text and, on submit, sends it either as a
 * comment on a news item through CommentManager or as a question through QuestionManager,
 * depending on mode. Callers set it up before showing it. setTarget picks the mode, news id and
 * question target and retitles the sheet. replyTo and openWithIds empty the field for a plain
 * comment, while replyToWithName and openReply pre-fill a coloured "@name " prefix. The submit
 * listener reads the fields those calls set, so they must be set before the user presses submit.
 */
package com.obneza.news.ui.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obneza.news.R;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.util.Logger;
import com.obneza.news.util.SpanUtils;
import com.obneza.news.manager.CommentManager;
import com.obneza.news.manager.QuestionManager;

public class CommentVrDialog extends CommonDialog {

    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_QUESTION = 2;

    Activity activity;
    EditText editText;
    TextView submitView;
    TextView cancelView;
    TextView titleView;

    long newsId;
    /**
     * Stays -1 until openWithIds or openReply sets it, and is passed unchanged to
     * sendCommentRequest, so a comment set up only through setTarget is sent with -1.
     */
    long parentId = -1;
    int replyIndex = 0;
    int source;
    private String replyPrefix;

    /**
     * Expected to be TYPE_COMMENT or TYPE_QUESTION; with any other value the submit click does
     * nothing and the title is left as it was.
     */
    private int mode = TYPE_COMMENT ;
    private String targetId;

    public static CommentVrDialog create(Activity activity) {
        return new CommentVrDialog(activity, R.style.dialog_bottom );
    }

    private CommentVrDialog(Activity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
    }

    private CommentVrDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;

        // The layout goes into CommonDialog's content container through setContent, because the
        // base class's setContentView overrides do not install views.
        View view = getLayoutInflater().inflate(R.layout.vw_comment, null);
        submitView = (TextView) view.findViewById(R.id.comment_submit);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        editText = (EditText) view.findViewById(R.id.comment_edit);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        setContent(view,0);
        // Must run after the findViewById calls above, since the listeners use submitView,
        // cancelView and editText.
        bindListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 移动到底部
        getWindow().setGravity(Gravity.BOTTOM);
        // 水平全屏
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DeviceUtils.getScreenSize(getContext()).x;
        getWindow().setAttributes(lp);
        // 点击周围可取消
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        DeviceUtils.showSoftInput(editText);
        super.show();
    }

    @Override
    public void dismiss() {
        // Submit and cancel both end in dismiss(), so the keyboard is hidden on every way out
        // through this method.
        DeviceUtils.hideSoftInput(editText);
        super.dismiss();
    }

    public void setTarget(long newsId, String targetId, int mode){
        this.newsId = newsId;
        this.targetId = targetId;
        this.mode = mode;
        updateTitle();
    }

    private void updateTitle(){
        if(this.mode == TYPE_COMMENT)
            titleView.setText("写评论");
        else if(this.mode == TYPE_QUESTION)
            titleView.setText("提问题");
    }

    public void replyTo(long newsId, long parentId, int source) {
        openWithIds(newsId, parentId, 0, source);
    }

    public void openWithIds(long newsId, long parentId, int replyIndex, int source) {
        this.newsId = newsId;
        this.parentId = parentId;
        this.replyPrefix = null;
        this.replyIndex = replyIndex;
        this.source = source;
        clearInput();
    }

    public void replyToWithName(long newsId, long parentId, String name, int source) {
        openReply(newsId, parentId, name, 0, source);
    }

    public void openReply(long newsId, long parentId, String name, int replyIndex, int source) {
        this.newsId = newsId;
        this.parentId = parentId;
        this.replyPrefix = null;
        this.replyIndex = replyIndex;
        this.source = source;

        if (!TextUtils.isEmpty(name)) {
            this.replyPrefix = "@" + name + " ";
        }

        fillReplyPrefix();
    }

    private void fillReplyPrefix() {
        if (!TextUtils.isEmpty(replyPrefix)) {
            // Replaces the field's text with the prefix, coloured over the range 0 to length-1.
            // The cursor is then placed at length, so for "@Li " it lands at 4 and typing
            // continues after the space.
            editText.setText(SpanUtils.applyColor(replyPrefix, 0, replyPrefix.length() - 1,
                    activity.getResources().getColor(R.color.comment_feedback_text_color)));
            editText.setSelection(replyPrefix.length());
        }
    }

    private void clearInput(){
        if(editText != null){
            Logger.log("1111111111111111"  );
            editText.setText("");
        }
        Logger.log("1111111111111111"  );
    }

    private void bindListeners() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(mode == TYPE_COMMENT){
                    Editable editable = editText.getText();
                    if (editable != null) {
                        // Trimming first makes whitespace-only input count as empty. The prefix is
                        // then matched against the trimmed text, so "@Li hello" is sent as
                        // "hello".
                        String content = editable.toString().trim();
                        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(replyPrefix) && content.startsWith(replyPrefix)) {
                            content = content.substring(replyPrefix.length());
                        }
                        // Empty text shows a toast and leaves the sheet open for editing.
                        if (!TextUtils.isEmpty(content)) {
                            final String finalContent = content;
                            // The Handler uses the looper of the thread running onClick, and the
                            // request runs 100 ms later, after the dismiss() below has closed the
                            // sheet. newsId and parentId are read from the fields when the
                            // Runnable runs, not at click time.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CommentManager.getInstance().sendCommentRequest(activity, newsId, finalContent, parentId, false);
                                }
                            }, 100);
                            dismiss();
                        } else {
                            Toast.makeText(activity, R.string.comment_null_tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                }else if(mode == TYPE_QUESTION){
                    // The trimming, prefix stripping and empty check match the comment branch;
                    // only the sending call differs, which passes targetId and no parentId.
                    Editable editable = editText.getText();
                    if (editable != null) {
                        String content = editable.toString().trim();
                        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(replyPrefix) && content.startsWith(replyPrefix)) {
                            content = content.substring(replyPrefix.length());
                        }
                        if (!TextUtils.isEmpty(content)) {
                            final String finalContent = content;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    QuestionManager.getInstance().addQuestion(newsId, targetId, finalContent);
                                }
                            }, 100);
                            dismiss();
                        } else {
                            Toast.makeText(activity, R.string.comment_null_tip, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
