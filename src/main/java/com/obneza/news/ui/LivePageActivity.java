/*
 * Hosts a live broadcast detail screen: it reads a broadcast id from the launch extras, posts it
 * to the detail endpoint and uses the reply to drive an IjkVideoView, the comment bar and a list
 * of related items. A tap on a list item replaces the id and repeats the request, reusing the same
 * player and views. The video area's height is worked out once and reapplied whenever rotation
 * ends fullscreen, while screenMode records which layout is active so back and finish buttons
 * either leave or rotate back to portrait. Player setup in onCreate must run before any playback
 * and is undone in onDestroy.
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
import com.obneza.news.data.modle.detail.LiveDetail;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.event.SendCommentEvent;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.adapter.VideoPageAdapter;
import com.obneza.news.ui.ijkplayer.IjkVideoView;
import com.obneza.news.ui.ijkplayer.LiveCustomMediaController;
import com.obneza.news.ui.ijkplayer.WithTitleCustomMediaController;
import com.obneza.news.ui.view.PageBottomBar;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频直播详情页
 */
public class LivePageActivity extends BaseActivity {
    IjkVideoView videoView;
    View videoViewShadow;
    ViewGroup videoContainer;
    RecyclerView videoList;
    PageBottomBar bottomBar;
    View statusBarView;
    ViewGroup parentLayout;
    ImageView backgroundImage;
    ImageView backButton;

    private VideoPageAdapter adapter;
    private LiveDetail liveDetail;
    /**
     * Sent to the comment bar on every update and never changed here, so the bar always receives
     * 0.
     */
    private int commentType = 0;
    private long liveId;
    WithTitleCustomMediaController titleMediaController;
    LiveCustomMediaController liveMediaController;
    public static final String EXTRA_CID = "cid";
    /**
     * 1 while the portrait layout with status bar is shown, 0 in landscape fullscreen;
     * exitOrRestoreOrientation branches on it.
     */
    protected int screenMode = 1;
    private boolean shouldResume = false;
    /**
     * 0 means not yet computed; computeVideoHeight fills it once and later calls reuse the cached
     * value.
     */
    private int videoHeight = 0;
    public static void start(Context context, long cid) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_CID, cid);
        Intent intent = new Intent(context, LivePageActivity.class);
        // NEW_TASK lets callers pass an application or service context, which cannot start an
        // activity without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A translucent status bar lets the layout extend under it; initViews then sizes
        // statusBarView to the bar height so content is pushed below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The layout must be inflated before any findViewById call below, or every lookup would
        // return null.
        setContentView(R.layout.activity_video_page);
        videoView = (IjkVideoView) findViewById(R.id.video_view);
        videoViewShadow = findViewById(R.id.video_view_shadow);
        videoContainer = (ViewGroup) findViewById(R.id.video_container);
        videoList = (RecyclerView) findViewById(R.id.video_list);
        bottomBar = (PageBottomBar) findViewById(R.id.pager_bottom);
        statusBarView = findViewById(R.id.view_status);
        parentLayout = (ViewGroup) findViewById(R.id.ll_parent);
        backgroundImage = (ImageView) findViewById(R.id.iv_bg);
        backButton = (ImageView) findViewById(R.id.iv_back);
        EventHub.register(this);
        // The native player libraries must be loaded before the IjkVideoView creates a player;
        // profileBegin is paired with profileEnd in onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // Without a usable id there is nothing to request, so the screen closes at once instead of
        // showing empty views.
        if (readExtras())
        {
            initViews();
            loadLiveDetail();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a player that already has a prepared stream is restarted; before preparation the
        // shadow stays until onPrepared hides it.
        if (videoView!=null&&videoView.isInPlaybackState())
        {
            videoViewShadow.setVisibility(View.GONE);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView!=null)
        {
            videoView.pause();
            // The shadow covers the paused frame while the activity is not in front.
            videoViewShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventHub.unregister(this);
        // The player is stopped and its native resources freed before the profiling session ends.
        videoView.stopPlayback();
        videoView.release(true);
        IjkMediaPlayer.native_profileEnd();
    }

    private boolean readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // -1 is the default for a missing key, so a missing extra and an explicit -1 are both
            // treated as no id.
            liveId = bundle.getLong(EXTRA_CID, -1);
            if (liveId != -1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void initViews() {
        // Height equals the system status bar so this spacer fills the area left by the
        // translucent status flag.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(this));
        statusBarView.setLayoutParams(lp);
        computeVideoHeight();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        // parentLayout's height includes the status bar height added in computeVideoHeight, so the
        // video keeps its own height below the spacer.
        parentLayout.setLayoutParams(rlp);
        // Applies the portrait window flags and layout once before any rotation happens.
        setFullscreen(false);
        titleMediaController = new WithTitleCustomMediaController(this);
        titleMediaController.setFullListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    // Compares against the requested orientation rather than the actual one, so
                    // each tap flips between the two requested values; onConfigurationChanged then
                    // resizes the layout.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        });
        titleMediaController.setFinishListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either closes the page or, in fullscreen, only rotates back to portrait.
                exitOrRestoreOrientation();
            }
        });
        liveMediaController = new LiveCustomMediaController(this);
        liveMediaController.setFullListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        });
        liveMediaController.setFinishListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitOrRestoreOrientation();
            }
        });
        videoViewShadow.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                videoViewShadow.setVisibility(View.GONE);
                // After preparation the back arrow hides, leaving the controller's finish button
                // and the system back key as the ways out.
                backButton.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                showToast(R.string.toast_play_error);
                videoViewShadow.setVisibility(View.GONE);
                // Returning true marks the error as handled, and the shadow is removed so the
                // failed area is not left covered.
                return true;
            }
        });
        adapter = new VideoPageAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        videoList.setLayoutManager(linearLayoutManager);
        videoList.setAdapter(adapter);
        adapter.setOnItemClickListener(new VideoPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The list position indexes the adapter's card list, and the chosen card's id
                // becomes the broadcast loaded into this same screen.
                BaseCard baseCard = adapter.getCards().get(position);
                liveId = baseCard.getId();
                loadLiveDetail();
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
        float width = getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = videoContainer.getLayoutParams();
        lp.width = (int) width;
        lp.height = (int) (width * 3 / 4.0f);
    }

    private void computeVideoHeight() {
        if (videoHeight == 0) {
            // Width and height are swapped if needed so w is always the shorter side, which gives
            // the same result in either orientation.
            int w = getWindowManager().getDefaultDisplay().getWidth();
            int h = getWindowManager().getDefaultDisplay().getHeight();
            if (w > h) {
                int t = w;
                w = h;
                h = t;
            }
            // Height follows the screen's landscape aspect ratio: on 1080x1920, 1080*1080/1920 =
            // 607 in integer division, then the status bar height is added.
            videoHeight = w * w / h;
            videoHeight += ScreenUtil.getStatusBarHeight(this);
        }
    }

    private void loadLiveDetail() {
        // With no network no request is sent and the current content stays as it is.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_error);
        } else {
            final Map<String, String> params = new HashMap<String, String>();
            // The id is sent as a decimal string form parameter.
            params.put("cid", liveId + "");
            new HttpGsonRequest<LiveDetail>(Request.Method.POST, ApiUrls.BROADCAST_DETAIL_URL, "data") {
                @Override
                protected void onErrorResponse(Exception error) {
                    dismissLoading();
                    showToast(R.string.network_error);
                }

                @Override
                protected void onResponse(HttpResult<LiveDetail> result) {
                    dismissLoading();
                    // handleResultCode turns the reply code into a status; only SUCCESS updates
                    // the player, comment bar and list, and any other status leaves the screen
                    // unchanged.
                    if (ResultCode.handleResultCode(LivePageActivity.this, result.code) == ResultCode.SUCCESS) {
                        liveDetail = result.data;
                        updateVideoState();
                        updateCommentArea();
                        adapter.setLiveDetail(result.data);
                        adapter.setLoadMoreState(2);
                    }
                }

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    // The same map sent as the body is passed to the signer, and what it returns
                    // is used as the request headers; only the header names are logged.
                    Map<String, String> signParams = RequestSigner.signParams(params);
                    Logger.log(signParams.keySet().toString());
                    return signParams;
                }
            }.execute();
        }

    }

    /**
     * status 1 shows only the cover image, 2 plays the live stream and 3 plays the review clip;
     * both of these hide a cover left by an earlier item. Any other status leaves the view unchanged.
     */
    private void updateVideoState() {
        // A missing reply or a reply without the extend section shows the empty view rather than
        // touching the player.
        if (liveDetail == null || liveDetail.extend == null) {
            showEmptyView();
        } else {
            if (liveDetail.extend.status == 1) {
                backgroundImage.setVisibility(View.VISIBLE);
                ImageLoader.load(this, liveDetail.extend.video_img, backgroundImage);
            } else if (liveDetail.extend.status == 2) {//直播时段
                backgroundImage.setVisibility(View.GONE);
                // The live stream uses the live controller, while review clips use the titled
                // controller, and both fullscreen and finish actions behave the same in each.
                videoView.setMediaController(liveMediaController);
                videoView.setVideoPath(liveDetail.extend.live);
                videoView.start();
            } else if (liveDetail.extend.status == 3) {//回顾片段
                backgroundImage.setVisibility(View.GONE);
                videoView.setMediaController(titleMediaController);
                videoView.setVideoPath(liveDetail.extend.review);
                videoView.start();
            }
        }

    }

    private void updateCommentArea() {
        // Called after each successful load and after a counted comment so the bar reflects the
        // current detail object.
        bottomBar.setDetail(liveDetail);
        bottomBar.setCommentType(commentType);
    }

    /**
     * Android only delivers orientation changes here when the activity declares it handles them
     * itself; otherwise the activity is recreated and this method is skipped.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFullscreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private void setFullscreen(boolean fullscreen) {
        if (parentLayout != null) {
            if (fullscreen) {//隐藏
                statusBarView.setVisibility(View.GONE);
                screenMode = 0;
                // FORCE_NOT_FULLSCREEN is cleared first because it would otherwise keep the status
                // bar visible alongside FLAG_FULLSCREEN.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // In landscape the video area fills the whole window instead of using the computed
                // portrait height.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                parentLayout.setLayoutParams(rlp);
                if (shouldResume&&videoView!=null)
                {
                }
                shouldResume = false;

            } else {//显示
                statusBarView.setVisibility(View.VISIBLE);
                screenMode = 1;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Guards against a zero height if this branch is reached before initViews computed
                // it.
                if (videoHeight == 0) {
                    computeVideoHeight();
                }
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
                parentLayout.setLayoutParams(rlp);
                if (videoView!=null)
                {
                    shouldResume = true;
                }
            }

        }
    }

    private void exitOrRestoreOrientation() {
        // In portrait the page is left after stopping and releasing the player; in fullscreen back
        // only requests portrait, and onConfigurationChanged restores the small layout.
        if (screenMode == 1) {
            videoView.stopPlayback();
            videoView.release(true);
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    @Override
    public void onBackPressed() {
        exitOrRestoreOrientation();
    }

    /**
     * Delivered through EventHub while registered, between onCreate and onDestroy.
     */
    public void onEvent(SendCommentEvent event) {
        // The count only changes when the send event reports code 0 and its server result maps to
        // SUCCESS.
        if (event.code == 0
                && ResultCode.handleResultCode(this, event.result.code) == ResultCode.SUCCESS) {
            // Only details whose posts_ops is 2 have their local comment count raised by one, and
            // the bar is refreshed without a new request.
            if (liveDetail != null && liveDetail.posts_ops == 2) {
                liveDetail.comments += 1;
                updateCommentArea();
            }
        }
    }
}
