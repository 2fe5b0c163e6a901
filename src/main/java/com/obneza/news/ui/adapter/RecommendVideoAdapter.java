package com.obneza.news.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obneza.news.R;
import com.obneza.news.data.modle.detail.VideoDetail;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.util.StringUtils;

/**
 * Every row uses the single layout item_recomend_video, so the view type is always 0.
 */
public class RecommendVideoAdapter extends ViewHolderBaseAdapter {

    public RecommendVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getLayoutId(int i) {
        return R.layout.item_recomend_video;
    }

    @Override
    public void bindView(View view, int i, int i1, Object o, CachedViewHolder cachedViewHolder, boolean b) {
        VideoDetail.BindBean item = (VideoDetail.BindBean) o;
        cachedViewHolder.findView(R.id.recommend_title, TextView.class).setText(item.getTitleX());
        cachedViewHolder.findView(R.id.recommend_author, TextView.class).setText(item.getAuthor());

        cachedViewHolder.findView(R.id.recommend_time, TextView.class).setText(item.getPub_time());
        //加载图片
        ImageView img = cachedViewHolder.findView(R.id.recommend_img, ImageView.class);
        ImageLoader.load(context, item.getImage(), img);
        cachedViewHolder.findView(R.id.recommend_author, TextView.class).setVisibility(StringUtils.isNotEmpty((Object) item.getAuthor()) ? View.VISIBLE : View.GONE);

    }
}
