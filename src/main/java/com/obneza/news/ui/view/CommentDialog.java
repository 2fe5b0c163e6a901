/*
 * Bottom-aligned dialog for writing either a comment or a question, chosen by mode. Callers set
 * the target with showForTopic, showForComment or showForMention, which store ids and either clear
 * the input or prefill an @mention, and then call show. On submit the text is trimmed and a
 * leading mention prefix removed; if anything remains, the send is posted through a Handler 100 ms
 * later while the dialog dismisses at once, and otherwise a toast is shown. Fields persist between
 * uses, so each call sees whatever an earlier call left unless it resets it.
 */
package com.obneza.news.ui.view;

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

import com.obneza.news.R;
import com.obneza.news.manager.CommentManager;
import com.obneza.news.manager.QuestionManager;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.util.DeviceUtils;
import com.obneza.news.util.SpanUtils;

public class CommentDialog extends CommonDialog {

    /**
     * Values for mode: TYPE_COMMENT submits through CommentManager and TYPE_QUESTION through
     * QuestionManager.
     */
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_QUESTION = 2;
    BaseActivity activity;
    TextView submitView;
    TextView cancelView;
    TextView titleView;
    EditText editText;
    long targetId;

    /**
     * Stays -1 until showForComment or showForMention sets it, and is passed with every comment
     * sent.
     */
    long replyToId = -1;
    int pendingType = 0;

    private boolean fromList = false;
    private String mentionPrefix;
    private int mode = TYPE_COMMENT; // 1 - 写评论；2 - 提问

    /**
     * Question target set by showForTopic and passed to QuestionManager.addQuestion.
     */
    private String replyTarget;
    int bizType;

    /**
     * The only way to build the dialog, since both constructors are private; it applies the
     * dialog_bottom style.
     */
    public static CommentDialog newInstance(BaseActivity activity) {
        return new CommentDialog(activity, R.style.dialog_bottom);
    }

    private CommentDialog(BaseActivity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;

        View view = getLayoutInflater().inflate(R.layout.vw_comment, null);
        submitView = (TextView) view.findViewById(R.id.comment_submit);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        editText = (EditText) view.findViewById(R.id.comment_edit);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        setContent(view, 0);

        // Listeners are bound once here and read mode and the ids at click time, so later show*
        // calls change what a click sends.
        bindListeners();
    }

    private CommentDialog(BaseActivity activity, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(activity, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anchors the window at the bottom and widens it to the screen width reported by
        // DeviceUtils.
        this.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = DeviceUtils.getScreenSize(getContext()).x;
        getWindow().setAttributes(layoutParams);

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // The soft keyboard is requested before the dialog window shows.
        DeviceUtils.showSoftInput(editText);
        super.show();
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the window goes away; submit and cancel both close through
        // here.
        DeviceUtils.hideSoftInput(editText);
        super.dismiss();
    }

    /**
     * Sets the mode but leaves replyToId, mentionPrefix and fromList as they were from earlier
     * calls.
     */
    public void showForTopic(long targetId, String replyTarget, int mode) {
        this.targetId = targetId;
        this.replyTarget = replyTarget;
        this.mode = mode;

        // The title follows mode; a mode other than the two constants leaves the previous title in
        // place.
        updateTitle();

        // Clears any text, including a mention left by an earlier showForMention.
        clearInput();
    }

    private void updateTitle() {
        if (mode == TYPE_COMMENT) {
            titleView.setText("写评论");
        } else if (mode == TYPE_QUESTION) {
            titleView.setText("提问题");
        }
    }


    /**
     * Defaults fromList to false.
     */
    public void showForComment(long targetId, long replyToId) {

        showForComment(targetId, replyToId, false);
    }

    public void showForComment(long targetId, long replyToId, boolean fromList) {

        this.targetId = targetId;
        this.replyToId = replyToId;
        // Resets mentionPrefix so a later submit no longer strips an earlier mention.
        this.mentionPrefix = null;
        this.fromList = fromList;

        clearInput();
    }

    public void showForMention(long targetId, long commentId, String commentAuthorName) {
        showForMention(targetId, commentId, commentAuthorName,false);
    }

    /**
     * Unlike showForComment, this never clears the input; with an empty name no prefix is set and
     * text from an earlier use stays.
     */
    public void showForMention(long targetId, long commentId, String commentAuthorName, boolean fromList) {
        this.targetId = targetId;
        this.replyToId = commentId;
        this.mentionPrefix = null;
        this.fromList = fromList;

        if (!TextUtils.isEmpty(commentAuthorName)) {
            // Example: the author "Li" gives "@Li " with a trailing space, length 4.
            this.mentionPrefix = "@" + commentAuthorName + " ";
        }
        fillMention();
    }

    private void fillMention() {
        if (!TextUtils.isEmpty(mentionPrefix)) {
            // Passes the range 0 to length - 1 to SpanUtils.applyColor with the feedback color,
            // for example 0 to 3 for "@Li ".
            editText.setText(SpanUtils.applyColor(mentionPrefix, 0, mentionPrefix.length() - 1, activity.getResources().getColor(R.color.comment_feedback_text_color)));
            // Puts the cursor after the prefix so typing continues after the mention.
            editText.setSelection(mentionPrefix.length());
        }
    }

    private void clearInput() {
        if (editText != null) {
            editText.setText("");
        }
    }

    private void bindListeners() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mode other than the two constants makes the submit button do nothing.
                if (mode == TYPE_COMMENT) {
                    Editable editable = editText.getText();
                    if (editable != null) {
                        String text = editable.toString().trim();

                        // Removes the mention prefix again so only the user's own words are sent;
                        // a message with only the mention is then treated as empty. Trimming has
                        // dropped the prefix's trailing space when nothing follows it, so the
                        // space is put back for the comparison.
                        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(mentionPrefix) && (text + " ").startsWith(mentionPrefix)) {
                            // Example: with the prefix "@Li " (length 4), the input "@Li hello"
                            // becomes substring(3) " hello", then "hello"; the input "@Li" alone
                            // becomes "" and triggers the toast. Cutting at length - 1 stays in
                            // bounds when the trailing space was trimmed away.
                            text = text.substring(mentionPrefix.length() - 1).trim();
                        }

                        if (!TextUtils.isEmpty(text)) {

                            final String content = text;
                            // The send runs 100 ms later while dismiss runs at once, so the dialog
                            // and keyboard close before the request starts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // targetId, replyToId and fromList are read when this runs,
                                    // not when the button was clicked.
                                    CommentManager.getInstance().sendCommentRequest(activity, targetId, content, replyToId, fromList);
                                }
                            }, 100);

                            dismiss();
                        } else {
                            // Empty input, or input holding only the mention, keeps the dialog
                            // open with a toast.
                            activity.showToast(R.string.comment_null_tip);
                        }
                    }
                } else if (mode == TYPE_QUESTION) {
                    Editable editable = editText.getText();
                    if (editable != null) {
                        String text = editable.toString().trim();

                        // Same mention stripping as the comment branch, though mentionPrefix is
                        // set only by showForMention.
                        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(mentionPrefix) && (text + " ").startsWith(mentionPrefix)) {
                            text = text.substring(mentionPrefix.length() - 1).trim();
                        }

                        if (!TextUtils.isEmpty(text)) {
                            final String content = text;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Questions use replyTarget rather than replyToId and ignore
                                    // fromList.
                                    QuestionManager.getInstance().addQuestion(targetId,replyTarget, content);
                                }
                            }, 100);

                            dismiss();
                        } else {
                            activity.showToast(R.string.comment_null_tip);
                        }
                    }
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also closes through dismiss, so the keyboard is hidden here too.
                dismiss();
            }
        });
    }
}
