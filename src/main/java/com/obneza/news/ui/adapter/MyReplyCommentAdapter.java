/*
 * Lists comment entries on top of LoadMoreListAdapter. Each row shows the entry's author, time and
 * text, an earlier comment with its author's nickname coloured, and the title of the related item.
 * The earlier comment is always the first element of the entry's nested comment list.
 * removeReplyComment also matches ids against that first element. Edit mode shows delete icons and
 * turns off the title link, which otherwise passes type, title, share URL and id to
 * MyApplication.toOurApp.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obneza.news.MyApplication;
import com.obneza.news.R;
import com.obneza.news.data.modle.personal.MyComment;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.ui.widget.CircleImageView;
import com.obneza.news.util.SpanUtils;

/**
 *  评论回复
 */
public class MyReplyCommentAdapter extends LoadMoreListAdapter<MyComment> {

    private boolean editMode = false;

    public MyReplyCommentAdapter(Context context) {
        super(context);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * 删除回复评论Item
     * @param commentId
     */
    public void removeReplyComment(long commentId) {
        // An id of 0 removes nothing and skips the refresh. Otherwise the first entry whose first
        // nested comment has this id is removed, and the list refreshes whether or not one
        // matched.
        if (commentId != 0) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    // Matches on the first nested comment's id, not the entry's own id. Each entry
                    // must have at least one nested comment, otherwise get(0) throws.
                    if (items.get(i).comment.get(0).id == commentId) {
                        items.remove(i);
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;

        // Reuses the cached holder only when the tag has this holder type. Any other view gets a
        // freshly inflated reply row.
        if (convertView != null && convertView.getTag() instanceof ReplyViewHolder) {
            holder = (ReplyViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.vw_my_reply_comment_list_item, parent, false);
            holder = new ReplyViewHolder(convertView);
            convertView.setTag(holder);
        }
        final MyComment comment = items.get(position);
        final float width = context.getResources().getDisplayMetrics().widthPixels;
        // 内容宽度设为屏幕宽度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.questionLayout.getLayoutParams();
        params.width = (int) width;

        // Set in both branches so that recycled rows do not keep a stale icon.
        if (this.editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        ImageLoader.loadWithPlaceholder(context, comment.user.image, holder.avatar, R.drawable.default_avatar);
        holder.replyNameText.setText(comment.user.name);
        holder.questionTimeText.setText(comment.create_time);
        holder.replyCommentText.setText(comment.content);
        String text = comment.comment.get(0).user.nickname + "：" + comment.comment.get(0).content;
        // The range passed runs from 0 to the nickname length + 1. For "Ann" that is 0 and 4,
        // which takes in the full-width colon that follows the name.
        holder.commentText.setText(SpanUtils.applyColor(text, 0, comment.comment.get(0).user.nickname.length() + 1, 0xff156eea));
        holder.descTopText.setText("原文：" + comment.related.title);
        // The listener is rebuilt on every bind so that it captures this row's comment. editMode
        // is read when the title is tapped, not when the row is bound.
        holder.descTopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode) {
                    MyApplication.toOurApp(context, comment.related.type, comment.related.title,
                                        comment.related.share_url, comment.related.id);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches one reply row's child views and is stored as the row's tag.
     */
    class ReplyViewHolder {
        ImageView deleteIcon;
        // 问题
        CircleImageView avatar;
        RelativeLayout questionLayout;
        TextView replyNameText;
        TextView questionTimeText;
        TextView replyCommentText;
        TextView commentText;
        TextView descTopText;

        public ReplyViewHolder(View itemView) {
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            // 问题
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_user_image);
            questionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_question);
            replyNameText = (TextView) itemView.findViewById(R.id.tv_reply_name);
            questionTimeText = (TextView) itemView.findViewById(R.id.tv_question_time);
            replyCommentText = (TextView) itemView.findViewById(R.id.tv_reply_comment);
            commentText = (TextView) itemView.findViewById(R.id.tv_comment);
            descTopText = (TextView) itemView.findViewById(R.id.tv_desc_top);
        }
    }
}
