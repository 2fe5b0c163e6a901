/*
 * Binds the user's comments into list rows, each showing the avatar, nickname, time, text and the
 * title of the item the comment belongs to. It builds on LoadMoreListAdapter, which supplies
 * context and the items list. setEditMode shows a delete icon on every row and turns off the
 * related-title link. removeComment drops one entry by id and refreshes the list. Tapping the
 * related title matches the related item's type code to a ChannelType and opens the matching page.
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

import com.obneza.news.R;
import com.obneza.news.data.constants.ChannelType;
import com.obneza.news.data.modle.personal.MyComment;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.ui.ImagePageActivity;
import com.obneza.news.ui.LivePageActivity;
import com.obneza.news.ui.NewsPageActivity;
import com.obneza.news.ui.QuestionPageActivity;
import com.obneza.news.ui.SpecialActivity;
import com.obneza.news.ui.VideoPageJieCaoActivity;
import com.obneza.news.ui.vrplayer.VrPlayerActivity;
import com.obneza.news.ui.widget.CircleImageView;
import com.obneza.news.util.Logger;

/**
 *  我的评论
 */
public class MyCommentAdapter extends LoadMoreListAdapter<MyComment> {

    /**
     * Read on every bind and again inside the title's click listener. A change made through
     * setEditMode therefore affects taps at once, and affects icons once the rows rebind.
     */
    private boolean editMode = false;

    public MyCommentAdapter(Context context) {
        super(context);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * 删除评论Item
     * @param commentId
     */
    public void removeComment(long commentId) {
        // An id of 0 removes nothing and skips the refresh. Otherwise only the first entry with a
        // matching id is removed, and the list refreshes even when no entry matched.
        if (commentId != 0) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).id == commentId) {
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

        CommentViewHolder holder;

        // A recycled row is reused only when its tag holds this adapter's holder type. Otherwise a
        // fresh row is inflated, so a row from a different layout is never bound.
        if (convertView != null && convertView.getTag() instanceof CommentViewHolder) {
            holder = (CommentViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.vw_my_comment_list_item, parent, false);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        }

        final MyComment comment = items.get(position);
        final float width = context.getResources().getDisplayMetrics().widthPixels;
        // The cast requires questionLayout's parent in the row layout to be a LinearLayout,
        // otherwise it throws ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.questionLayout.getLayoutParams();
        // The width is taken from the whole display, not from the list, for example 1080 on a
        // display 1080 pixels wide.
        params.width = (int) width;

        // Visibility is set in both branches because a recycled row keeps whatever its previous
        // bind left.
        if (this.editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        ImageLoader.loadWithPlaceholder(context, comment.user.image, holder.avatar, R.drawable.default_avatar);
        holder.nicknameText.setText(comment.user.nickname);
        holder.timeText.setText(comment.create_time);
        holder.contentText.setText(comment.content);
        if (comment != null && comment.related != null) {
            holder.descTopText.setText("原文：" + comment.related.title);

        } else {
            // Clearing the text stops a recycled row from showing another comment's related title.
            holder.descTopText.setText("");
        }
        // The listener is set again on every bind, so it always uses the comment at this position.
        // In edit mode, or for a comment with no related item, taps do nothing.
        holder.descTopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!editMode && comment.related != null) {
                    Logger.log("=======" + comment.related.share_url);
                    openRelatedPage(comment);
                }
            }
        });
        return convertView;
    }

    class CommentViewHolder {
        /**
         * The holder caches the row's child views once per inflated row. It is stored as the row's
         * tag, so reuse skips findViewById.
         */
        ImageView deleteIcon;
        // 问题
        CircleImageView avatar;
        RelativeLayout questionLayout;
        TextView nicknameText;
        TextView timeText;
        TextView contentText;
        TextView descTopText;

        public CommentViewHolder(View itemView) {
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            // 问题
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_user_image);
            questionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_question);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_question_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_question_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_question);
            descTopText = (TextView) itemView.findViewById(R.id.tv_desc_top);
        }
    }

    // 打开评论关联的页面
    private void openRelatedPage(MyComment comment) {
        // The ChannelType constants are scanned for one whose code equals the related type. The
        // first match is handled and the loop stops.
        ChannelType[] values = ChannelType.values();
        for (ChannelType type : values) {
            if (type.code == comment.related.type) {
                // There is no default branch. A matching constant other than these seven cases
                // opens nothing, and so does a code that matches no constant.
                switch (type) {
                    // News and question pages receive id, share_url and title, and the special
                    // page gets id and title. The others get only the id.
                    case SPECIAL_NEW: // 专题页面
                        SpecialActivity.start(context, comment.related.id, comment.related.title);
                        break;
                    case NEWS: // 新闻页面
                        NewsPageActivity.launch(context, comment.related.id, comment.related.share_url, comment.related.title);
                        break;
                    case IMAGES: // 图片页面
                        ImagePageActivity.start(context, comment.related.id);
                        break;
                    case VIDEOS: // 视频页面
                        VideoPageJieCaoActivity.start(context, comment.related.id);
                        break;
                    case VR: // VR页面
                        VrPlayerActivity.start(context, comment.related.id);
                        break;
                    case QUESTION: // 问答页面
                        QuestionPageActivity.start(context, comment.related.id, comment.related.share_url, comment.related.title);
                        break;
                    case LIVES: // 连线页面
                        LivePageActivity.start(context, comment.related.id);
                        break;
                }
                break;
            }
        }
    }
}
