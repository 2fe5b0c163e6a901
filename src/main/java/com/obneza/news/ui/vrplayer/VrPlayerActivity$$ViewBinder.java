/*
 * Assigns the activity's header views to its package-private fields by id when bind is called with
 * the inflated header as source, and nulls the same six fields in unbind so the views can be
 * released.
 */
package com.obneza.news.ui.vrplayer;

import butterknife.ButterKnife;

import com.obneza.news.R;

public class VrPlayerActivity$$ViewBinder<T extends VrPlayerActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		// findRequiredView fails with the field description when the id is missing, and castView
		// converts the found view to the field's declared type.
		target.videoTitle = finder.castView(finder.findRequiredView(source, R.id.video_detail_title, "field 'videoTitle'"), R.id.video_detail_title, "field 'videoTitle'");
		target.videoDes = finder.castView(finder.findRequiredView(source, R.id.video_detail_des, "field 'videoDes'"), R.id.video_detail_des, "field 'videoDes'");
		target.recommendNewsLayout = finder.castView(finder.findRequiredView(source, R.id.recommend_news_layout, "field 'recommendNewsLayout'"), R.id.recommend_news_layout, "field 'recommendNewsLayout'");
		target.videoRecommendLv = finder.castView(finder.findRequiredView(source, R.id.video_recommend_lv, "field 'videoRecommendLv'"), R.id.video_recommend_lv, "field 'videoRecommendLv'");
		// No cast is needed, since the target field is a plain View.
		target.videoRecommendLine = finder.findRequiredView(source, R.id.video_recommend_line, "field 'videoRecommendLine'");
		target.commentLayout = finder.castView(finder.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'"), R.id.comment_layout, "field 'commentLayout'");
	}

	@Override
	public void unbind(T target) {
		target.videoTitle = null;
		target.videoDes = null;
		target.recommendNewsLayout = null;
		target.videoRecommendLv = null;
		target.videoRecommendLine = null;
		target.commentLayout = null;
	}
}
