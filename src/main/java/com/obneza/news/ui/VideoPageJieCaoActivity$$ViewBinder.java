/*
 * Looks up seven views by id inside the source that ButterKnife passes in, which is the detail
 * header view in VideoPageJieCaoActivity. Each view is stored in the matching target field, and
 * all but the divider line are cast to their declared type. findRequiredView fails when an id is
 * absent, so the header layout must contain all seven. unbind clears the same seven fields.
 */
package com.obneza.news.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.obneza.news.R;

public class VideoPageJieCaoActivity$$ViewBinder<T extends com.obneza.news.ui.VideoPageJieCaoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_detail_title, "field 'videoTitle'");
    target.videoTitle = finder.castView(view, R.id.video_detail_title, "field 'videoTitle'");
    view = finder.findRequiredView(source, R.id.video_detail_des, "field 'videoDes'");
    target.videoDes = finder.castView(view, R.id.video_detail_des, "field 'videoDes'");
    view = finder.findRequiredView(source, R.id.video_detail_author, "field 'videoAuthor'");
    target.videoAuthor = finder.castView(view, R.id.video_detail_author, "field 'videoAuthor'");
    view = finder.findRequiredView(source, R.id.video_detail_thumbsUp, "field 'videoThumbsUp'");
    target.videoThumbsUp = finder.castView(view, R.id.video_detail_thumbsUp, "field 'videoThumbsUp'");
    view = finder.findRequiredView(source, R.id.video_recommend_lv, "field 'videoRecommendLv'");
    target.videoRecommendLv = finder.castView(view, R.id.video_recommend_lv, "field 'videoRecommendLv'");
    view = finder.findRequiredView(source, R.id.video_recommend_line, "field 'videoRecommendLine'");
    // The divider field is declared as a plain View, so it is assigned without a cast.
    target.videoRecommendLine = view;
    view = finder.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'");
    target.commentLayout = finder.castView(view, R.id.comment_layout, "field 'commentLayout'");
  }

  @Override public void unbind(T target) {
    target.videoTitle = null;
    target.videoDes = null;
    target.videoAuthor = null;
    target.videoThumbsUp = null;
    target.videoRecommendLv = null;
    target.videoRecommendLine = null;
    target.commentLayout = null;
  }
}
