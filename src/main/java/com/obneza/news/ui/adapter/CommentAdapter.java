/*
 * Renders thread comments as list rows above the load-more footer that LoadMoreListAdapter
 * manages. Each row shows a floor label counted down from the list size, the comment text, the
 * author's name, time and round avatar, and a preview of the first nested reply with a tinted
 * '@name：' prefix. With five comments, position 0 shows floor 5 and position 4 shows floor 1.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.modle.comment.Comment;
import com.obneza.news.data.modle.comment.CommentUser;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.util.SpanUtils;

import java.util.List;

public class CommentAdapter extends LoadMoreListAdapter<Comment> {

    private long threadId;

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        View view = null;
        // Inflates a new row when there is no view to reuse or when the offered view is not a
        // comment row, such as the footer, whose tag is not a CommentViewHolder.
        if (convertView == null || !(convertView.getTag() instanceof CommentViewHolder)) {
            view = LayoutInflater.from(context).inflate(R.layout.vw_item_thread_detail_comment,
                    parent, false);
            holder = new CommentViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
            view = convertView;
        }
        view.setBackgroundColor(context.getResources().getColor(R.color.comment_bg));
        // 设置楼层
        holder.floorView.setText((items.size() - position) + "楼");
        Comment comment = items.get(position);
        // Empty content hides the text view, so a recycled row does not keep showing the previous
        // comment's text.
        if (TextUtils.isEmpty(comment.content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(comment.content);
        }

        // Without a user, name, time and avatar are all reset, so a recycled row shows none of its
        // previous author's details.
        if (comment.user != null) {
            holder.nameView.setText(comment.user.name);
            holder.timeView.setText(comment.create_time);
            // An author with no image URL gets the default avatar directly instead of going
            // through the image loader.
            if (!TextUtils.isEmpty(comment.user.image)) {
                ImageLoader.loadOvalWithPlaceholder(
                        context,
                        comment.user.image,
                        holder.avatar,
                        R.drawable.icon_default_image);
            } else {
                holder.avatar.setImageResource(R.drawable.icon_default_image);
            }
        } else {
            holder.nameView.setText("");
            holder.timeView.setText("");
            holder.avatar.setImageResource(R.drawable.icon_default_image);
        }
        List<Comment> comments = comment.comment;
        // Only the first nested reply is previewed, however many there are.
        if (comments != null && comments.size() > 0) {
            Comment reply = comments.get(0);
            holder.replyView.setVisibility(View.VISIBLE);
            // A reply id of zero or below shows the fixed deleted-comment notice instead of the
            // reply's text.
            if (reply.id > 0) {
                CommentUser replyUser = reply.user;
                String text;
                if (replyUser != null) {
                    // For a reply author named 'ab', the prefix is '@ab：', four characters long,
                    // so applyColor is given the range 0 to 4 and only the prefix is tinted.
                    text = "@" + replyUser.name + "：";
                } else {
                    text = "@：";
                }
                // 只给"@用户名："前缀着色
                holder.replyView.setText(SpanUtils.applyColor(
                        text + reply.content,
                        0,
                        text.length(),
                        context.getResources().getColor(R.color.blue_5893cc)));
            } else {
                holder.replyView.setText("该条评论已经被删除");
            }
        } else {
            holder.replyView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    protected void onFooterBound() {

    }

    /**
     * Keeps the row's child views so the findViewById lookups run once per inflated row.
     */
    class CommentViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView replyView;
        TextView contentView;
        TextView placeholderView;
        TextView timeView;
        TextView floorView;

        public CommentViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.user_image);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            contentView = (TextView) view.findViewById(R.id.tv_comments);
            replyView = (TextView) view.findViewById(R.id.tv_comment_feedback);
            floorView = (TextView) view.findViewById(R.id.tv_floor);
        }

    }

}
