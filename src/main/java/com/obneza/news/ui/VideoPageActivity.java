/*
 * Shows one video's detail page. It reads a content id from the launching intent and posts it to
 * the video-detail endpoint with signed headers. It then plays the returned URL in an
 * IjkVideoView, fills the bottom bar and hands the detail to the list adapter. Tapping a card in
 * that list replaces videoId and reruns the same load, so one player view plays each chosen video
 * in turn. The controller's full-screen button requests landscape or portrait, and
 * onConfigurationChanged passes the resulting orientation to setFullscreen. setFullscreen sets
 * screenMode, which decides whether back closes the page or only rotates it back to portrait.
 * SendCommentEvent posts from EventHub keep the shown comment count current while the page is
 * registered.
 */
package com.obneza.news.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;
import com.obneza.news.util.ScreenUtil;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.detail.VideoDetail;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.event.SendCommentEvent;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.UserManager;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.VideoDetailAdapter;
import com.obneza.news.ui.ijkplayer.IjkVideoView;
import com.obneza.news.ui.ijkplayer.WithTitleCustomMediaController;
import com.obneza.news.ui.view.PageBottomBar;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频详情
 *
 */
public class VideoPageActivity extends BaseActivity {

    /**
     * Intent extra key for the content id; its value matches the literal cid form field that
     * loadVideoDetail sends.
     */
    public static final String EXTRA_CID = "cid";
    ViewGroup parentLayout;
    //调整高度时需要的受影响view
    ViewGroup videoContainer;

    IjkVideoView videoView;

    //媒体控制器
    WithTitleCustomMediaController mediaController;

    /**
     * Overlay shown whenever the video is not playing: at setup and on pause, until onResume,
     * onPrepared or an error hides it.
     */
    View videoViewShadow;

    /**
     * Plain back arrow that finishes the page; onPrepared hides it, leaving the controller's own
     * finish button, which goes through handleBackPress.
     */
    ImageView backButton;

    //底部栏
    PageBottomBar bottomBar;

    //相关视频列表
    RecyclerView videoList;

    View statusView;


    /**
     * Id of the video being shown; readVideoId sets it, and card clicks overwrite it before each
     * reload.
     */
    private long videoId;

    // 视频数据
    private VideoDetail videoDetail;

    // 相关推荐Adapter
    private VideoDetailAdapter cardAdapter;

    private UserManager userManager;
    /**
     * 评论类型
     */
    private int commentType = 0;

    /**
     * 画面的模式，0：全屏，1：窗口
     */
    protected int screenMode = 1;
    /**
     * 窗口模式下置为true，进入全屏后清除
     */
    private boolean pendingResume = false;
    //默认竖屏的高度
    private int videoHeight = 0;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as the application
     * context.
     */
    public static void start(Context context, long id) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CID, id);
        Intent i = new Intent(context, VideoPageActivity.class);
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

        setContentView(R.layout.activity_video_page);

        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoViewShadow = findViewById(R.id.video_view_shadow);
        videoContainer = (ViewGroup) findViewById(R.id.video_container);

        videoList = (RecyclerView) findViewById(R.id.video_list);
        bottomBar = (PageBottomBar) findViewById(R.id.pager_bottom);

        statusView = findViewById(R.id.view_status);
        parentLayout = (ViewGroup) findViewById(R.id.ll_parent);

        backButton = (ImageView) findViewById(R.id.iv_back);

        // Registered here and unregistered in onDestroy, so onEvent receives SendCommentEvent for
        // the page's whole life.
        EventHub.register(this);

        // The native player libraries are loaded before setupViews wires up the video view;
        // native_profileBegin is paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // Without a usable id there is nothing to request, so the page closes before any view
        // setup or network call.
        if (readVideoId()) {
            setupViews();
            loadVideoDetail();
        } else {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only a player that is already in a playback state is restarted; before that, playVideo's
        // own start call handles playback.
        if (videoView != null && videoView.isInPlaybackState()) {
            videoViewShadow.setVisibility(View.GONE);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            videoViewShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHub.unregister(this);
        // Playback is stopped first, then release(true) frees the player's resources.
        videoView.stopPlayback();

        videoView.release(true);
        IjkMediaPlayer.native_profileEnd();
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
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(this));
        statusView.setLayoutParams(lp);
        // videoHeight must be known before the windowed layout params below use it.
        computeVideoHeight();

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
        parentLayout.setLayoutParams(rl);

        // Starts in windowed mode, which reapplies videoHeight to parentLayout, sets the window
        // flags and sets pendingResume.
        setFullscreen(false);
        mediaController = new WithTitleCustomMediaController(this);

        // Only toggles the requested orientation; the layout changes when the new configuration
        // reaches onConfigurationChanged.
        mediaController.setFullListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        // 切换为竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        // 切换为横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        });
        // 返回
        mediaController.setFinishListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        videoView.setMediaController(mediaController);
        videoViewShadow.setVisibility(View.VISIBLE);

        // Once the player is prepared, the shadow and the plain back arrow are hidden so the video
        // and its controller show.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoViewShadow.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }
        });
        // Returning true reports the error as handled; the shadow is hidden after the toast so the
        // player area is not left covered.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                showToast(R.string.toast_play_error);
                videoViewShadow.setVisibility(View.GONE);
                return true;
            }
        });

        cardAdapter = new VideoDetailAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        videoList.setLayoutManager(manager);
        videoList.setAdapter(cardAdapter);
        // The clicked position indexes cardAdapter.getCards() directly; the card's id replaces
        // videoId and the page reloads in place.
        cardAdapter.setOnItemClickListener(new VideoDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BaseCard card = cardAdapter.getCards().get(position);
                videoId = card.getId();
                loadVideoDetail();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void adjustVideoSize() {
        final float screenWidth = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = (int) (screenWidth);
        params.height = (int) (screenWidth * 3.0f / 4.0f);
    }

    /**
     * Sizes the windowed player so its box has the screen's landscape aspect: short side squared
     * over long side, plus the status bar it sits under. For a 1080x1920 screen, 1080*1080/1920 =
     * 607 by integer division; adding a 63 px status bar gives 670. The swap makes the result the
     * same in either orientation, and the zero check means it is computed once.
     */
    private void computeVideoHeight() {
        if (videoHeight == 0) {
            int widthPixels = getWindowManager().getDefaultDisplay().getWidth();
            int heightPixels = getWindowManager().getDefaultDisplay().getHeight();
            int largeWidth = widthPixels;
            int smallHeight = heightPixels;
            if (smallHeight > largeWidth) {
                int temp = smallHeight;
                smallHeight = largeWidth;
                largeWidth = temp;
            }
            videoHeight = smallHeight * smallHeight / largeWidth;
            //加上状态栏的高度
            videoHeight = videoHeight + ScreenUtil.getStatusBarHeight(this);
        }
    }

    /**
     * With no network it only shows a toast and returns, leaving the current video and views as
     * they are. The same params map feeds both the signed headers and the POST body, so the
     * signature covers exactly the fields sent.
     */
    private void loadVideoDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_error);
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("cid", "" + videoId);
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
                // The content view is shown for any response. The data is applied only when
                // handleResultCode maps the code to SUCCESS, and videoDetail is stored first
                // because playVideo and bindDetailViews read it.
                showContentView();
                if (ResultCode.handleResultCode(VideoPageActivity.this,
                        response.code) == ResultCode.SUCCESS) {
                    videoDetail = response.data;
                    playVideo();
                    bindDetailViews();
                    cardAdapter.setVideoDetail(response.data);
                    cardAdapter.setLoadState(2);
                }

            }

            @Override
            protected void onErrorResponse(Exception error) {
            }
        };
        request.execute();
    }

    /**
     * A missing detail, extend or url shows the empty view instead of playing.
     */
    private void playVideo() {
        if (videoDetail == null || videoDetail.extend == null ||
                videoDetail.extend.url == null) {
            showEmptyView();
            return;
        }
        videoView.setVideoPath(videoDetail.extend.url);
        videoView.start();
    }

    /**
     * Pushes the current detail, including its comment count, into the bottom bar; onEvent calls
     * this again after the count changes.
     */
    private void bindDetailViews() {
        bottomBar.setDetail(videoDetail);
        bottomBar.setCommentType(commentType);
    }

    /**
     * A landscape orientation means full screen; any other orientation restores the windowed
     * layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        setFullscreen(landscape);
    }

    /**
     * 设置状态，全屏或者窗口状态
     */
    private void setFullscreen(boolean fullScreen) {
        // Does nothing until parentLayout has been looked up.
        if (null != parentLayout) {
            if (fullScreen) {
                //隐藏状态栏占位
                statusView.setVisibility(View.GONE);
                // 全屏显示，隐藏状态栏并保持屏幕常亮
                screenMode = 0;
                // Clearing the opposite flag before adding this one keeps FLAG_FULLSCREEN and
                // FLAG_FORCE_NOT_FULLSCREEN from both being set; both modes keep the screen on.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // In full screen the player area grows to fill its parent.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                parentLayout.setLayoutParams(params);
                if (pendingResume && videoView != null) {
                }
                pendingResume = false;
            } else {
                //显示状态栏占位
                statusView.setVisibility(View.VISIBLE);
                // 非全屏显示，显示状态栏并保持屏幕常亮
                screenMode = 1;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Computes videoHeight here if it is still 0, so the windowed height below is
                // never 0.
                if (videoHeight == 0) {
                    computeVideoHeight();
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
                parentLayout.setLayoutParams(params);
                if (videoView != null) {
                    pendingResume = true;
                }
            }
        }
    }


    /**
     * From windowed mode, back releases the player and closes the page.
     * From fullscreen, it rotates back to portrait instead.
     */
    private void handleBackPress() {
        if (screenMode == 1) {
            // 释放播放器所占用的资源
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.release(true);
            }
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 发送评论后触发
     */
    public void onEvent(SendCommentEvent event) {
        // Only a send that succeeds and that handleResultCode maps to SUCCESS, on a detail whose
        // posts_ops equals 2, adds one to the local comment count and rebinds the bottom bar;
        // nothing is fetched again.
        if (event.code == SendCommentEvent.SEND_SUCCESS) {
            ResultCode resultCode = ResultCode.handleResultCode(this, event.result.code);
            if (resultCode == ResultCode.SUCCESS && videoDetail != null && videoDetail.posts_ops == 2) {
                videoDetail.comments++;
                bindDetailViews();
            }
        }
    }

}
