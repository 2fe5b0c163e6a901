/*
 * Shows a video's detail page in a JCVideoPlayerKanfa player. The id and an optional thumbnail
 * come from the intent, and the detail is fetched by a signed POST. A successful reply sets up the
 * player, fills a header above the comment list, lists recommended videos and updates the bottom
 * bar. Playback begins through a simulated click on the player's start button about 500 ms after
 * setup, posted back to the main thread through handler. A recommended-item click changes videoId
 * and reruns the load, while a thumbs-up tap changes the local like state and sends a like
 * request. The player is paused and resumed with the activity lifecycle, and
 * JCVideoPlayer.releaseAllVideos runs in onDestroy.
 */
package com.obneza.news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;
import com.obneza.news.util.ScreenUtil;
import com.obneza.news.util.ShareHelper;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.ChannelContents;
import com.obneza.news.data.modle.detail.VideoDetail;
import com.obneza.news.event.SendCommentEvent;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.UserManager;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.CommentAdapter;
import com.obneza.news.ui.adapter.RecommendVideoAdapter;
import com.obneza.news.ui.view.PageBottomBar;
import com.obneza.news.ui.widget.JCVideoPlayerKanfa;
import com.obneza.news.ui.widget.ListViewLoadMore;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频详情
 */
public class VideoPageJieCaoActivity extends BaseActivity implements View.OnClickListener, JCVideoPlayerKanfa.PlayerCallback {

    /**
     * Intent extra key for the content id; its value matches the cid form field that
     * loadVideoDetail sends.
     */
    public static final String EXTRA_CID = "cid";
    ViewGroup parentLayout;

    ImageView backButton;

    //底部栏
    PageBottomBar bottomBar;

    //评论列表
    ListViewLoadMore videoList;

    View statusView;

    /**
     * The like request also reads this, so recommended-item clicks update it before reloading.
     */
    private long videoId;

    // 视频数据
    private VideoDetail videoDetail;

    // 评论Adapter
    private CommentAdapter commentAdapter;
    /**
     * 评论类型
     */
    private int commentType = 0;


    /**
     * These fields are filled from headerView, not from the activity layout, by ButterKnife.bind
     * in onCreate.
     */
    @Bind(R.id.video_detail_title)
    TextView videoTitle;
    @Bind(R.id.video_detail_des)
    TextView videoDes;
    @Bind(R.id.video_detail_author)
    TextView videoAuthor;
    @Bind(R.id.video_detail_thumbsUp)
    TextView videoThumbsUp;
    @Bind(R.id.video_recommend_lv)
    ListView videoRecommendLv;
    @Bind(R.id.video_recommend_line)
    View videoRecommendLine;
    @Bind(R.id.comment_layout)
    RelativeLayout commentLayout;


    private View headerView;


    private JCVideoPlayerKanfa player;

    /**
     * Passes a thumbnail so the player can show a preview before the detail arrives; playVideo
     * later replaces it with share_image.
     */
    public static void startWithThumb(Context context, long id, String thumb, String videoUrl) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CID, id);
        bundle.putString("thumb", thumb);
        bundle.putString("video_url", videoUrl);
        Intent i = new Intent(context, VideoPageJieCaoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Sends no thumb extra, so setThumb in onCreate receives null.
     */
    public static void start(Context context, long id) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CID, id);
        Intent i = new Intent(context, VideoPageJieCaoActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//19  4.4
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // 布局延伸到状态栏下，并使用浅色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//23  6.0
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_video_page_jiecao);

        player = (JCVideoPlayerKanfa) findViewById(R.id.player);

        videoList = (ListViewLoadMore) findViewById(R.id.video_list);
        // 将header view 和listView 一起滑动
        headerView = LayoutInflater.from(this).inflate(R.layout.header_video_detail, null);
        // Binding must use headerView as the source, because these ids live in the header layout
        // rather than in the activity's content view.
        ButterKnife.bind(this, headerView);
        videoList.addHeaderView(headerView);
        bottomBar = (PageBottomBar) findViewById(R.id.pager_bottom);
        parentLayout = (ViewGroup) findViewById(R.id.ll_parent);
        statusView = findViewById(R.id.view_status);
        backButton = (ImageView) findViewById(R.id.iv_back);

        // Registered until onDestroy, so onEvent receives comment events while the page exists.
        EventHub.register(this);

        String thumb = getIntent().getStringExtra("thumb");
        getIntent().getStringExtra("video_url");
        player.setThumb(thumb);
        // The activity handles share clicks itself through onShare.
        player.setOnShareClickListener(this);

        // Without a usable id there is nothing to request, so the page closes before any setup or
        // network call.
        if (readVideoId()) {
            setupViews();
            loadVideoDetail(String.valueOf(videoId));
        } else {
            finish();
        }
    }

    /**
     * A message with what == 1 clicks the player's start button on the main thread; sent by
     * scheduleAutoPlay.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                player.startButton.performClick();
            }

        }
    };

    /**
     * A background thread waits 500 ms and then sends what == 1 to handler. That Handler was
     * created with the activity on the main thread, so the start-button click runs on the UI
     * thread. An interrupt during the sleep prints the trace and skips the click.
     */
    private void scheduleAutoPlay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    handler.sendEmptyMessage(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHub.unregister(this);
        // After unregistering from events, releases the player library's videos through its static
        // call.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Returns true only when the extras hold a cid other than -1; missing extras or a missing key
     * both give false, because -1 is the getLong default.
     */
    private boolean readVideoId() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.videoId = bundle.getLong(EXTRA_CID, -1);
            return videoId != -1;
        }
        return false;
    }

    private void setupViews() {
        // 处理状态高度，并动态计算出高度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil
                .getStatusBarHeight(this));
        statusView.setLayoutParams(lp);

        // Adds the status bar height to the height parentLayout has in the layout file, because
        // the layout extends under the translucent status bar. For example, 600 px plus a 63 px
        // bar gives 663. This gives a pixel height only when the layout gives parentLayout a fixed
        // height.
        int totalHeight = parentLayout.getLayoutParams().height + ScreenUtil.getStatusBarHeight(this);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight);
        parentLayout.setLayoutParams(rl);

        /**
         * 评论列表
         */
        commentAdapter = new CommentAdapter(this);
        videoList.setAdapter(commentAdapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Takes the id as a string for the cid field. The same params map is signed into the headers
     * and sent as the body. Without network it shows a toast and keeps the current page unchanged.
     */
    private void loadVideoDetail(String videoId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_error);
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("cid", videoId);
        HttpGsonRequest<VideoDetail> request = new HttpGsonRequest<VideoDetail>(
                Request.Method.POST, ApiUrls.VIDEO_DETAIL_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = RequestSigner.signParams(params);
                Logger.log(headers.toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<VideoDetail> response) {
                // On success, videoDetail is stored first because every bind method below reads
                // it; then the player, header, comments and bottom bar are set up in that order.
                showContentView();
                if (ResultCode.handleResultCode(VideoPageJieCaoActivity.this,
                        response.code) == ResultCode.SUCCESS) {
                    videoDetail = response.data;
                    playVideo();
                    bindDetailViews();
                    bindComments();
                    bindBottomBar();
                }

            }

            @Override
            protected void onErrorResponse(Exception error) {
            }
        };
        request.execute();
    }

    /**
     * Title, description, author and like state are set only when extend is present, but the
     * thumbs-up listener is attached either way. The recommended list shows only when the bind
     * data is non-empty, and a new adapter is built on each call. An item click sets videoId
     * before reloading, so a later like targets the newly shown video.
     */
    private void bindDetailViews() {
        if (videoDetail != null && videoDetail.extend != null) {
            videoTitle.setText(videoDetail.title);
            videoDes.setText(videoDetail.desc);
            videoAuthor.setText(videoDetail.extend.source);
            // An is_liked of 0 shows the gray icon; any other value shows the liked icon.
            if (videoDetail.is_liked == 0) {
                videoThumbsUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_up_gray_icon, 0, 0, 0);
            } else {
                videoThumbsUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_up_icon, 0, 0, 0);
            }
            videoThumbsUp.setText(videoDetail.likes);
        }
        videoThumbsUp.setOnClickListener(this);


        if (videoDetail != null && videoDetail.getBind() != null && videoDetail.getBind().size() > 0) {
            videoRecommendLv.setVisibility(View.VISIBLE);
            videoRecommendLine.setVisibility(View.VISIBLE);
            RecommendVideoAdapter adapter = new RecommendVideoAdapter(this);
            adapter.setItems(videoDetail.getBind());
            videoRecommendLv.setAdapter(adapter);
            videoRecommendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VideoDetail.BindBean bean = videoDetail.getBind().get(position);
                    videoId = bean.getIdX();
                    loadVideoDetail(String.valueOf(bean.getIdX()));
                }
            });
        } else {
            videoRecommendLv.setVisibility(View.GONE);
            videoRecommendLine.setVisibility(View.GONE);
        }
    }


    /**
     * If url is missing, shows the empty view and does not schedule the delayed start click.
     */
    private void playVideo() {
        if (videoDetail == null || videoDetail.extend == null ||
                videoDetail.extend.url == null) {
            showEmptyView();
            return;
        }

        // The detail's share_image replaces any thumbnail from the intent, and then the delayed
        // start click is scheduled.
        player.setUp(videoDetail.extend.url, 0, "");
        player.setThumb(videoDetail.share_image);
        scheduleAutoPlay();
    }

    /**
     * Clears the adapter first, so loading another video replaces its comments rather than
     * appending to them. The comment layout is hidden when the list is null or empty, and one
     * notifyDataSetChanged covers both cases.
     */
    private void bindComments() {
        commentAdapter.clear();
        if (videoDetail != null && videoDetail.getComment_list() != null && videoDetail.getComment_list().size() > 0) {
            commentLayout.setVisibility(View.VISIBLE);
            commentAdapter.addItems(videoDetail.getComment_list());
        } else {
            commentLayout.setVisibility(View.GONE);
        }
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * Pushes the current detail, including its comment count, into the bottom bar; onEvent calls
     * this again after the count changes.
     */
    private void bindBottomBar() {
        bottomBar.setDetail(videoDetail);
        bottomBar.setCommentType(commentType);
    }


    /**
     * 发送评论后触发
     */
    public void onEvent(SendCommentEvent event) {
        // Only a send that succeeds and that handleResultCode maps to SUCCESS, on a detail whose
        // posts_ops equals 2, adds one to the local comment count and rebinds the bottom bar.
        if (event.code == SendCommentEvent.SEND_SUCCESS) {
            ResultCode resultCode = ResultCode.handleResultCode(this, event.result.code);
            if (resultCode == ResultCode.SUCCESS && videoDetail != null && videoDetail.posts_ops == 2) {
                videoDetail.comments++;
                bindBottomBar();
            }
        }
    }

    @Override
    public void onPlay(int position) {

    }

    /**
     * Registered through setOnShareClickListener, so this callback opens the share sheet. It uses
     * videoDetail, which is set only after a load; before that it does nothing.
     */
    @Override
    public void onShare() {
        /**
         * 分享回调
         */
        if (videoDetail != null) {
            ShareHelper.shareDialogWithPermission(this, videoDetail.title, videoDetail.desc, videoDetail.share_url,
                    videoDetail.share_image);
        }
    }

    //生命周期

    @Override
    protected void onPause() {
        super.onPause();
        // The same step runs in both onPause and onStop, and the reverse step runs in
        // onRestart and onResume.
        player.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.pause();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        player.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    public void onBackPressed() {
        // The player library gets the back press first; only when backPress returns false does the
        // page close.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_detail_thumbsUp:
                // The icon, is_liked and likes text change at once, and then sendLike reports the
                // new state; the server reply is only logged, so the local change stays as it is.
                // This expects a loaded videoDetail whose likes parses as an int. For example,
                // likes "12" with is_liked 0 becomes "13" with is_liked 1, followed by
                // sendLike(videoId, 1).
                int currentLikes = Integer.parseInt(videoDetail.likes);
                if (videoDetail.is_liked == 0) {
                    // 喜欢
                    videoThumbsUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_up_icon, 0, 0, 0);
                    videoDetail.is_liked = 1;
                    currentLikes++;
                    videoDetail.likes = String.valueOf(currentLikes);
                    videoThumbsUp.setText(videoDetail.likes);
                    sendLike(videoId, 1);
                } else {
                    // 不喜欢
                    videoThumbsUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.thumbs_up_gray_icon, 0, 0, 0);
                    videoDetail.is_liked = 0;
                    currentLikes--;
                    videoDetail.likes = String.valueOf(currentLikes);
                    videoThumbsUp.setText(videoDetail.likes);
                    sendLike(videoId, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds sessionid only when a user with a non-null session is present. The headers are signed
     * over the same params that are sent as the body. The reply and any error are only written to
     * the log.
     */
    private void sendLike(long contentId, int isLike) {
        final Map<String, String> params = new HashMap<>();
        params.put("type", "4");
        params.put("content_id", String.valueOf(contentId));
        params.put("is_like", String.valueOf(isLike));
        if (UserManager.getInstance(this).getUser() != null &&
                UserManager.getInstance(this).getUser().sessionid != null) {
            params.put("sessionid", UserManager.getInstance(this).getUser().sessionid);
        }

        HttpGsonRequest<ChannelContents> request = new HttpGsonRequest<ChannelContents>(
                Request.Method.POST, ApiUrls.LIKE_INDEX_URL, "") {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = RequestSigner.signParams(params);
                Logger.log(headers.toString());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult response) {
                Logger.log("TAG", response.message);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                Logger.log("TAG", error.getMessage());
            }
        };
        request.execute();
    }


}
