/*
 * Lists the user's questions on top of LoadMoreListAdapter. Each row uses either an answered
 * layout or a waiting layout. The answered layout shows the expert's reply block and puts a line
 * naming the expert at the bottom. The waiting layout puts that line at the top instead. A row
 * counts as answered when its reason is non-null and non-empty. setEditMode only toggles the
 * delete icon, and removeQuestion drops one entry by id and then refreshes.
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
import com.obneza.news.data.modle.personal.Question;

/**
 *  我的提问
 */
public class MyQuestionAdapter extends LoadMoreListAdapter<Question> {

    /**
     * Only decides whether the delete icon is shown. Nothing else in this adapter reads it.
     */
    private boolean editMode = false;

    public MyQuestionAdapter(Context context) {
        super(context);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * 删除问题Item
     * @param questionId
     */
    public void removeQuestion(long questionId) {
        // An id of 0 is ignored with no refresh. Otherwise the first matching entry is removed,
        // and the list refreshes even when nothing matched.
        if (questionId != 0) {
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).id == questionId) {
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

        QuestionViewHolder holder;

        // Reuses the cached holder only when the tag has the right type. Any other view is
        // replaced by a freshly inflated row.
        if (convertView != null && convertView.getTag() instanceof QuestionViewHolder) {
            holder = (QuestionViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.vw_my_question_list_item, parent, false);
            holder = new QuestionViewHolder(convertView);
            convertView.setTag(holder);
        }

        final Question question = items.get(position);
        final float width = context.getResources().getDisplayMetrics().widthPixels;
        // 内容宽度设为屏幕宽度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.totalLayout.getLayoutParams();
        params.width = (int) width;

        // Both branches are needed because a recycled row keeps the icon state of the question it
        // showed before.
        if (this.editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        // Each branch sets the divider, the reply block and the top description, because a
        // recycled row keeps the state of its previous question. For example, a reason of ""
        // counts as unanswered and shows descTopText.
        if (question.reason != null && !question.reason.isEmpty()) {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.reasonLayout.setVisibility(View.VISIBLE);
            holder.descTopText.setVisibility(View.GONE);
            holder.questionNameText.setText(question.user.nickname);
            holder.questionTimeText.setText(question.create_time);
            holder.questionText.setText(question.content);
            holder.reasonNameText.setText(question.experts.name);
            holder.reasonTimeText.setText(question.create_time);
            holder.reasonText.setText(question.reason);
            // In the answered case the expert line goes into the bottom text. The waiting branch
            // puts the same line into descTopText.
            holder.descBottomText.setText("向" +question.experts.name+ "专家资深律师提问");
        } else { // 等待回答
            holder.dividerView.setVisibility(View.GONE);
            holder.reasonLayout.setVisibility(View.GONE);
            holder.descTopText.setVisibility(View.VISIBLE);
            holder.questionNameText.setText(question.user.nickname);
            holder.questionTimeText.setText(question.create_time);
            holder.questionText.setText(question.content);
            holder.descTopText.setText("向" +question.experts.name+ "专家资深律师提问");
        }
        return convertView;
    }

    /**
     * Caches every child view of one question row, split into the question part and the expert
     * reply part. It is stored as the row's tag for reuse.
     */
    class QuestionViewHolder {
        ImageView deleteIcon;
        // 问题
        RelativeLayout questionLayout;
        TextView questionNameText;
        TextView questionTimeText;
        TextView questionText;
        TextView descTopText;
        // 专家回复
        RelativeLayout reasonLayout;
        TextView reasonNameText;
        TextView reasonTimeText;
        TextView reasonText;
        TextView descBottomText;

        View totalLayout;
        View dividerView;

        public QuestionViewHolder(View itemView) {
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            // 问题
            questionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_question);
            questionNameText = (TextView) itemView.findViewById(R.id.tv_question_name);
            questionTimeText = (TextView) itemView.findViewById(R.id.tv_question_time);
            questionText = (TextView) itemView.findViewById(R.id.tv_question);
            descTopText = (TextView) itemView.findViewById(R.id.tv_desc_top);
            // 回复
            reasonLayout = (RelativeLayout) itemView.findViewById(R.id.rl_reason);
            reasonNameText = (TextView) itemView.findViewById(R.id.tv_reason_name);
            reasonTimeText = (TextView) itemView.findViewById(R.id.tv_reason_time);
            reasonText = (TextView) itemView.findViewById(R.id.tv_reason);
            descBottomText = (TextView) itemView.findViewById(R.id.tv_desc_bottom);

            totalLayout = itemView.findViewById(R.id.ll_total);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
