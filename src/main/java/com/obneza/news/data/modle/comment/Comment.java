/*
 * Serializable comment model that turns itself into display text. getText takes the first nested
 * reply's author name as the reply target and passes it to getCommentText, which builds the plain
 * string and then lays color spans over the author name and that target.
 */
package com.obneza.news.data.modle.comment;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.obneza.news.util.SpanUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable {
    public long loves;
    public int cid;
    public String content;
    public int create_uid;
    public String create_time;
    public String create_devid;
    public boolean read;
    public int p_uid;
    public int type;
    public int id;
    public int pid;
    public CommentUser user;
    /**
     * Nested replies start empty rather than null, and getText reads only the user of the first
     * one.
     */
    public List<Comment> comment = new ArrayList<>();

    public Comment() {
    }

    // Builds "name 回复 replyTarget: content", coloring the author name and the reply target
    private SpannableString getCommentText(Comment comment, String replyToName) {
        String userName = "";
        String text = "";
        // These bounds stay -1 unless there is both an author name and a reply target, which is
        // also the only case that reads them.
        int start = -1;
        int end = -1;
        if (comment.user != null && !TextUtils.isEmpty(comment.user.name)) {
            userName += comment.user.name;
            text = userName;
            if (!TextUtils.isEmpty(replyToName)) {
                text += " 回复 ";
                // For author Ann replying to Bob, the text so far is "Ann 回复 " (3 + 4 characters),
                // so start is 7 and end is 10.
                start = text.length();
                text += replyToName;
                end = start + replyToName.length();
            }
            text += ": ";
        }
        // Content is appended even without a named author, which gives uncolored text with no name
        // prefix.
        if (!TextUtils.isEmpty(comment.content))
            text += comment.content;

        SpannableString content = null;
        if (comment.user != null && !TextUtils.isEmpty(comment.user.name)) {
            content = SpanUtils.applyColor(text, 0, comment.user.name.length(), 0xFF4CC5EF);
            if (!TextUtils.isEmpty(replyToName)) {
                content.setSpan(new ForegroundColorSpan(0xFF4CC5EF), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            content = new SpannableString(text);
        }
        return content;
    }

    public CharSequence getText() {
        SpannableStringBuilder span = new SpannableStringBuilder();
        // A null or empty reply list, or a first reply with no user, passes an empty target, so no
        // "回复" part is added.
        span.append(getCommentText(this, comment != null && comment.size() > 0 && comment.get(0).user != null ? comment.get(0).user.name : ""));
        return span;
    }
}
