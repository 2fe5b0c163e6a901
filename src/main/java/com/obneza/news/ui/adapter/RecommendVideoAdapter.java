/*
 * Binds recommended-video rows. Every item uses the single layout item_recomend_video under view
 * type 0, and bindView copies a VideoDetail.BindBean's title, author, publish time and picture
 * into views looked up through the cachedViewHolder passed in by ViewHolderBaseAdapter.
 */
package com.obneza.news.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.modle.detail.VideoDetail;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.util.StringUtils;

public class RecommendVideoAdapter extends ViewHolderBaseAdapter {

    public RecommendVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_recomend_video;
    }

    @Override
    public void bindView(View view, int viewType, int position, Object item, CachedViewHolder cachedViewHolder, boolean updateView) {
        // Every item in this adapter must be a VideoDetail.BindBean, or this cast throws
        // ClassCastException.
        VideoDetail.BindBean video = (VideoDetail.BindBean) item;
        cachedViewHolder.findView(R.id.recommend_title, TextView.class).setText(video.getTitleX());
        cachedViewHolder.findView(R.id.recommend_author, TextView.class).setText(video.getAuthor());

        cachedViewHolder.findView(R.id.recommend_time, TextView.class).setText(video.getPub_time());
        //加载图片
        ImageView img = cachedViewHolder.findView(R.id.recommend_img, ImageView.class);
        ImageLoader.load(context, video.getImage(), img);
        // Runs on every bind and sets both states, so a reused row that once hid an empty author
        // shows the author again.
        cachedViewHolder.findView(R.id.recommend_author, TextView.class).setVisibility(StringUtils.isNotEmpty(video.getAuthor()) ? View.VISIBLE : View.GONE);

    }
}
