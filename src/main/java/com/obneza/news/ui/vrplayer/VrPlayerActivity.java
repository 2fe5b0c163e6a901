/*
 * Shows a VR video page for one content id: the id arrives in the intent, a signed POST fetches a
 * VrVideoDetail, and the response drives player setup, header text, the recommended news list, the
 * comment list and the collect and comment counters. The UVMediaPlayer is created once a detail
 * exists and is driven through PlayerController and the player's callbacks, and most overridden
 * player methods do nothing or return zero or false when there is no player. Orientation changes
 * switch between a portrait layout with a computed player height and a full-screen landscape
 * layout. Collect and comment results arrive as EventHub events that update videoDetail and the
 * icons.
 */
package com.obneza.news.ui.vrplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.CommentResult;
import com.obneza.news.data.modle.detail.VrVideoDetail;
import com.obneza.news.event.AddCollectEvent;
import com.obneza.news.event.DelCollectEvent;
import com.obneza.news.event.SendCommentEvent;
import com.obneza.news.manager.CardNavigator;
import com.obneza.news.manager.CollectManager;
import com.obneza.news.manager.EventHub;
import com.obneza.news.manager.UserManager;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.ui.CommentListActivity;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.adapter.CommentAdapter;
import com.obneza.news.ui.adapter.NewsCardAdapter2;
import com.obneza.news.ui.view.CommentVrDialog;
import com.obneza.news.ui.view.LoginDialog;
import com.obneza.news.ui.widget.ListViewLoadMore;
import com.obneza.news.util.Logger;
import com.obneza.news.util.NetworkUtils;
import com.obneza.news.util.PlayerUtils;
import com.obneza.news.util.ShareHelper;
import com.obneza.news.manager.RequestSigner;
import com.utovr.player.UVEventListener;
import com.utovr.player.UVInfoListener;
import com.utovr.player.UVMediaPlayer;
import com.utovr.player.UVMediaType;
import com.utovr.player.UVPlayerCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a 360 VR video together with its details, recommended news and comments.
 * 
 * The activity implements PlayerCallback so the player toolbar can control
 * playback, e.g. when the progress bar is dragged.
 */
public class VrPlayerActivity extends BaseActivity implements PlayerController.PlayerCallback, UVPlayerCallBack {
	// BASE DATA
	public static void start(Context context, long contentId) {
		// FLAG_ACTIVITY_NEW_TASK lets callers start this page from a context that is not an
		// activity; the id travels under the cid key that readIntentExtras reads.
		Bundle bundle = new Bundle();
		bundle.putLong("cid", contentId);
		Intent intent = new Intent(context, VrPlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private long contentId;
	// VIEW INJECT
	@Bind(R.id.video_detail_title)
	TextView videoTitle;
	@Bind(R.id.video_detail_des)
	TextView videoDes;
	@Bind(R.id.recommend_news_layout)
	RelativeLayout recommendNewsLayout;
	@Bind(R.id.video_recommend_lv)
	RecyclerView videoRecommendLv;
	@Bind(R.id.video_recommend_line)
	View videoRecommendLine;
	@Bind(R.id.comment_layout)
	RelativeLayout commentLayout;
	
	// VIEWS
	private RelativeLayout playView;
	private ImageView bufferImage;
	private ImageView backImage;
	private TextView commentText;
	private ImageView commentIcon;
	private ListViewLoadMore videoListView;
	private ImageView collectIcon;
	private TextView commentNumText;
	private ImageView shareIcon;
	private CollectManager collectManager;
	private View headerView;
	private CommentAdapter commentAdapter;

	// API
	private UVMediaPlayer mediaPlayer = null;
	private PlayerController controller = null;
	private VrVideoDetail videoDetail;
	private String videoUrl = "http://cache.utovr.com/201508270528174780.m3u8";

	private UserManager userManager;
	// FLAGS
	private boolean bufferShowing = true;
	private boolean autoPlay = true;
	// 1: portrait, 0: landscape
	protected int screenMode = 1;
	/**
	 * Zero means not yet computed; computePlayerHeight fills it once and reuses it after that.
	 */
	private int playerHeight = 0;
	/**
	 * Set when switching to portrait turns dual-screen off, so the next switch to landscape turns
	 * it back on.
	 */
	private boolean dualScreenPending = false;
	private CommentVrDialog commentDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr_player);
		EventHub.register(this);
		// Subscribing before the request lets collect and comment events reach this instance;
		// without a valid id the activity finishes before initViews runs.
		if (readIntentExtras()) {
			initViews();
			loadVideoDetail();
		} else {
			finish();
		}
	}
	
	// The player page lays out its own toolbar and goes full screen, so it takes neither wrapper.
	@Override
	protected boolean useStateLayout() {
		return false;
	}

	@Override
	protected boolean useTitleBar() {
		return false;
	}

	private boolean readIntentExtras() {
		boolean hasId = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Long.MIN_VALUE is the missing-id sentinel, so an id equal to it is treated as
			// absent.
			contentId = bundle.getLong("cid", Long.MIN_VALUE);
			if (contentId != Long.MIN_VALUE) {
				hasId = true;
			}
		}
		return hasId;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mediaPlayer != null) {
			mediaPlayer.onPause();
		}
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		EventHub.unregister(this);
		super.onDestroy();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Back is always consumed here, so the default back handling never runs; handleBack
		// decides between leaving landscape and finishing.
		case KeyEvent.KEYCODE_BACK: {
			handleBack();
			handled = true;
			break;
		}
		}
		if (!handled) {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape means full screen; any other orientation gets the portrait layout.
		boolean full = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		setFullScreen(full);
	}

	private void setFullScreen(boolean full) {
		// rootLayout is null until initViews runs, so an orientation change before that does
		// nothing.
		if (rootLayout != null) {
			if (full) {
				screenMode = 0;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				// Both modes keep the screen on; only the fullscreen flags swap.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				rootLayout.setLayoutParams(lp);
				// Restores the dual-screen mode that the last switch to portrait turned off; the
				// pending flag is cleared either way.
				if (dualScreenPending && mediaPlayer != null) {
					controller.setDualScreen(true);
				}
				dualScreenPending = false;
				// controller is only created in setupPlayer, so before a detail has loaded only the
				// layout changes.
				if (controller != null) {
					controller.updateScreenMode(true, 0);
				}
			} else {
				screenMode = 1;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				computePlayerHeight();
				// Portrait shows the player at the computed height instead of the whole window.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);
				rootLayout.setLayoutParams(lp);
				// Dual-screen is turned off in portrait and remembered for the next landscape
				// switch.
				if (mediaPlayer != null && mediaPlayer.isDualScreenEnabled()) {
					controller.setDualScreen(false);
					dualScreenPending = true;
				}
				if (controller != null) {
					controller.updateScreenMode(false, 0);
				}
			}
		}
	}

	private RelativeLayout rootLayout = null;

	private void initViews() {
		playView = (RelativeLayout) findViewById(R.id.activity_rlPlayView);
		rootLayout = (RelativeLayout) findViewById(R.id.activity_rlParent);
		bufferImage = (ImageView) findViewById(R.id.activity_imgBuffer);
		backImage = (ImageView) findViewById(R.id.activity_imgBack);
		commentText = (TextView) findViewById(R.id.tv_comment);
		commentNumText = (TextView) findViewById(R.id.tv_comment_num);
		commentIcon = (ImageView) findViewById(R.id.iv_comment);
		collectIcon = (ImageView) findViewById(R.id.iv_collect);
		shareIcon =  (ImageView) findViewById(R.id.iv_share);
		videoListView = (ListViewLoadMore) findViewById(R.id.recycler_video);
		headerView=LayoutInflater.from(this).inflate(R.layout.header_vr_detail, null);
		// The header is inflated without a parent, and its views are bound to the @Bind fields
		// through the ViewBinder, which looks them up in this header rather than in the activity
		// layout.
		ButterKnife.bind(this,headerView);
		videoListView.addHeaderView(headerView);
		commentAdapter=new CommentAdapter(this);
		videoListView.setAdapter(commentAdapter);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleBack();
			}
		});
		commentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before the detail has loaded (or when it failed) there is nothing to comment on.
				if (videoDetail == null) {
					return;
				}
				if (userManager == null) {
					userManager = UserManager.getInstance(VrPlayerActivity.this);
				}
				// Logged-in users comment at once; guests may too when the detail allows tourist
				// comments, otherwise the dialog opens only after a successful login.
				if (!userManager.isLoggedIn() && !videoDetail.comment_tourist) {
					LoginActivity.start(VrPlayerActivity.this, new LoginDialog.LoginStatusListener() {
						@Override
						public void onLoginSuccess(Context context) {
							showCommentDialog();
						}

						@Override
						public void onLoginFailed() {

						}
					});
				} else {
					showCommentDialog();
				}
			}
		});
		commentIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (videoDetail == null) {
					return;
				}
				// Opens the full comment list with the counters and posting options from the
				// loaded detail.
				CommentListActivity.start(VrPlayerActivity.this, videoDetail.id, videoDetail.comments, videoDetail.comment_tourist, videoDetail.posts_ops);
			}
		});
		collectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (videoDetail == null) {
					return;
				}
				if (userManager == null) {
					userManager = UserManager.getInstance(VrPlayerActivity.this);
				}
				// Collecting always needs a login; after a successful login the toggle runs as if
				// it had been tapped.
				if (userManager.isLoggedIn()) {
					toggleCollect();
				} else {
					LoginActivity.start(VrPlayerActivity.this, new LoginDialog.LoginStatusListener() {
						@Override
						public void onLoginSuccess(Context context) {
							toggleCollect();
						}

						@Override
						public void onLoginFailed() {

						}
					});
				}
			}
		});
		shareIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (videoDetail == null) {
					return;
				}
				ShareHelper.shareDialogWithPermission(VrPlayerActivity.this, videoDetail.title, videoDetail.desc,
						videoDetail.share_url, videoDetail.share_image);
			}
		});
	}
	/**
	 * Called after each successful detail load. The first call only creates the player and
	 * controller and applies the portrait layout, leaving the source to createEnv; later calls
	 * reuse the player and switch its source to the new detail's url.
	 */
	private void setupPlayer() {
		if (mediaPlayer == null) {
			// 创建播放器，播放器需要一个承载视频的控件。
			mediaPlayer = new UVMediaPlayer(this, playView);
			// 设置全景视频播放界面的toolbar, 可以隐藏/显示播放器界面的toolbar。
			RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.activity_rlToolbar);
			// 第二个参数是截屏按钮对象。第三个参数为返回按钮对象。
			mediaPlayer.setToolbar(toolbar, null, backImage);

			// Created together with the player and never cleared, so code that finds mediaPlayer
			// non-null can also use controller.
			controller = new PlayerController(toolbar, this, true);
			// 初始播放器为竖屏播放模式
			setFullScreen(false);
		} else {
			// 设置播放资源，播放资源可以是本地路径文件和HTTP的URL类型。
			mediaPlayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, videoDetail.extend.url);
			controller.onSourceSet();
		}
	}

	/**
	 * 释放播放器。
	 */
	public void releasePlayer() {
		if (mediaPlayer != null) {
			// Nulling the field makes the guarded methods below return zero or false and lets
			// setupPlayer create a fresh player.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void seekTo(long msec) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void play() {
		// Play and pause check the current state first, so repeated calls do nothing.
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.play();
		}
	}

	@Override
	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public long getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public long getBufferedPosition() {
		return mediaPlayer != null ? mediaPlayer.getBufferedPosition() : 0;
	}

	@Override
	public long getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void setGyroEnabled(boolean enabled) {
		if (mediaPlayer != null) {
			mediaPlayer.setGyroEnabled(enabled);
		}
	}

	@Override
	public boolean isGyroEnabled() {
		return mediaPlayer != null ? mediaPlayer.isGyroEnabled() : false;
	}

	@Override
	public void setDualScreenEnabled(boolean enabled) {
		if (mediaPlayer != null) {
			mediaPlayer.setDualScreenEnabled(enabled);
		}
	}

	@Override
	public boolean isDualScreenEnabled() {
		return mediaPlayer != null ? mediaPlayer.isDualScreenEnabled() : false;
	}

	@Override
	public void lockLandscape() {
		// Forcing landscape leads to the full-screen layout through onConfigurationChanged.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void cancelToolbarHide(boolean landscapeMode) {
		if (mediaPlayer != null) {
			mediaPlayer.cancelHideToolbar();
		}
	}

	@Override
	public void createEnv() {
		// Initialises the created player, attaches both listeners and loads the detail's url; it
		// reads videoDetail, which onResponse assigns before setupPlayer creates the player.
		try {
			mediaPlayer.initPlayer();
			mediaPlayer.setListener(playerEventListener);
			mediaPlayer.setInfoListener(playerInfoListener);
			if(videoDetail==null){}
			// 设置播放资源，播放资源可以是本地路径文件和HTTP的URL类型。
			mediaPlayer.setSource(UVMediaType.UVMEDIA_TYPE_MP4, videoDetail.extend.url);
			controller.onSourceSet();
		} catch (Exception e) {
			// Any failure is only logged; the page stays open.
			Log.e("utovr", e.getMessage(), e);
		}
	}

	@Override
	public void updateProgress(long progress) {
		if (controller != null) {
			controller.updateProgress();
		}
	}

	private void handleBack() {
		// In portrait, back stops the controller, releases the player and closes the page; in
		// landscape it only asks for portrait, and the layout follows through
		// onConfigurationChanged.
		if (screenMode == 1) {
			if (controller != null) {
				controller.onStopped();
			}
			releasePlayer();
			finish();
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void computePlayerHeight() {
		if (playerHeight == 0) {
			// Uses the display size in whichever orientation is current, swapping so that width
			// holds the longer side.
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			if (width <= height) {
				int temp = height;
				height = width;
				width = temp;
			}
			// The short side squared over the long side: for a 1080 by 1920 display, height 1080
			// and width 1920 give 1080*1080/1920, which integer division makes 607.
			playerHeight = height * height / width;
		}
	}

	private UVEventListener playerEventListener = new UVEventListener() {
		@Override
		public void onVideoSizeChanged(int width, int height) {
			// nothing to do
		}

		@Override
		public void onStateChanged(int playbackState) {
			Log.i("utovr", "+++++++ playbackState:" + playbackState);

			// Only states 3, 4 and 5 are acted on; in state 3 the buffer image is shown only while
			// autoplay is on and the player is already playing.
			switch (playbackState) {
			case 3:
				if (autoPlay && mediaPlayer != null && mediaPlayer.isPlaying()) {
					bufferShowing = true;
					PlayerUtils.setBufferingVisible(bufferImage, true);
				}
				break;
			case 4:
				// 准备好停止缓冲动画。
				controller.onReady();
				if (bufferShowing) {
					bufferShowing = false;
					PlayerUtils.setBufferingVisible(bufferImage, false);
				}
				break;
			case 5:
				controller.onStopped();
				break;
			default:
				break;
			}
		}

		@Override
		public void onError(Exception e, int status) {
			// The status picks the toast text through PlayerUtils.
			Toast.makeText(VrPlayerActivity.this, PlayerUtils.getErrorMessage(status), Toast.LENGTH_SHORT).show();
		}
	};

	private UVInfoListener playerInfoListener = new UVInfoListener() {
		@Override
		public void onLoadStarted() {
		}

		@Override
		public void onLoadCompleted() {
			// Load completion also hides the buffer image if state 4 has not already done so.
			if (bufferShowing) {
				bufferShowing = false;
				PlayerUtils.setBufferingVisible(bufferImage, false);
			}
			if (controller != null) {
				controller.onLoadCompleted();
			}
		}

		@Override
		public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
			// 可以用于监控网络速度，做自适应码流的参考
		}
	};



	private void loadVideoDetail() {
		// Without a network only a toast is shown; videoDetail stays null, so the click handlers
		// keep returning early.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		} else {
			final Map<String, String> params = new HashMap<String, String>();
			// The same cid map is sent as the POST body through getParams and passed to
			// RequestSigner to build the request headers.
			params.put("cid", "" + contentId);
			// method 1: POST
			HttpGsonRequest<VrVideoDetail> request=new HttpGsonRequest<VrVideoDetail>(Request.Method.POST, ApiUrls.VR_DETAIL_URL, "data") {
				@Override
				public Map<String, String> getHeaders() {
					Map<String, String> map = RequestSigner.signParams(params);
					Logger.log(map.toString());
					return map;
				}
				@Override
				protected Map<String, String> getParams() {
					return params;
				}
				@Override
				protected void onResponse(HttpResult<VrVideoDetail> result) {
					// The detail is stored before setupPlayer because both setupPlayer and
					// createEnv read its url; other result codes leave videoDetail unchanged.
					if (ResultCode.handleResultCode(VrPlayerActivity.this, result.code) == ResultCode.SUCCESS) {
						videoDetail = result.data;
						setupPlayer();
						bindRecommendList();
						bindComments();
						updateCollectState();
					}
				}

				@Override
				protected void onErrorResponse(Exception e) {
					// On a failed request with no earlier detail, updateCollectState disables the
					// collect and comment controls.
					updateCollectState();
				}
			};
			request.execute();
		}
	}

	private void bindRecommendList() {
		if (videoDetail != null) {
			videoTitle.setText(videoDetail.title);
			videoDes.setText(videoDetail.desc);
		}
		// The recommendation block, its list and its divider line are shown only when the detail
		// has a non-empty bind list; a new adapter is built on each call.
		if (videoDetail != null && videoDetail.getBind() != null && videoDetail.getBind().size() > 0) {
			recommendNewsLayout.setVisibility(View.VISIBLE);
			videoRecommendLv.setVisibility(View.VISIBLE);
			videoRecommendLine.setVisibility(View.VISIBLE);
			final NewsCardAdapter2 adapter = new NewsCardAdapter2(this, 1);
			adapter.setLoadMoreState(2);
			final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			videoRecommendLv.setLayoutManager(layoutManager);
			videoRecommendLv.setAdapter(adapter);
			adapter.setCards(videoDetail.getBind());
			adapter.setOnItemClickListener(new NewsCardAdapter2.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Position indexes the adapter's own card list, which was filled from the bind
					// list above.
					CardNavigator.openCard(adapter.getCards().get(position), VrPlayerActivity.this);
				}
			});
		} else {
			recommendNewsLayout.setVisibility(View.GONE);
			videoRecommendLv.setVisibility(View.GONE);
			videoRecommendLine.setVisibility(View.GONE);
		}
	}
	private void bindComments(){
		// Clearing first keeps a reload from appending to the previous comments; the adapter is
		// notified even when nothing was added.
		commentAdapter.clear();
		if(videoDetail!=null&&videoDetail.getComment_list()!=null&&videoDetail.getComment_list().size()>0){
			commentLayout.setVisibility(View.VISIBLE);
			commentAdapter.addItems(videoDetail.getComment_list());
		}else{
			commentLayout.setVisibility(View.GONE);
		}
		commentAdapter.notifyDataSetChanged();
	}
	private void updateCollectState() {
		if (videoDetail != null) {
			// An is_faved of 1 shows the pressed icon and any other value the normal one; a zero
			// comment count hides the counter.
			if (videoDetail.is_faved == 1) {
				collectIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_pressed));
			} else {
				collectIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_nomal));
			}
			if (videoDetail.comments == 0) {
				commentNumText.setVisibility(View.GONE);
			} else {
				commentNumText.setVisibility(View.VISIBLE);
				commentNumText.setText(String.valueOf(videoDetail.comments));
			}
		}else{
			// With no detail, the controls that need one are disabled; the share icon stays
			// enabled and returns early on its own.
			collectIcon.setEnabled(false);
			commentText.setEnabled(false);
			commentIcon.setEnabled(false);
		}

	}
	private void showCommentDialog() {
		// The dialog is created once and reopened with this detail's ids on every call.
		if (commentDialog == null) {
			commentDialog = CommentVrDialog.create(this);
		}
		commentDialog.openWithIds(videoDetail.id,-1L,0, Integer.valueOf(videoDetail.user.id));
		commentDialog.show();
	}
	private void toggleCollect() {
		// The icon stays disabled until the matching AddCollectEvent or DelCollectEvent arrives
		// and re-enables it, which blocks a second request in between.
		collectIcon.setEnabled(false);
		if (collectManager == null) {
			collectManager = CollectManager.getInstance();
		}
		if (videoDetail.is_faved == 1) {
			collectManager.delCollect(this, videoDetail.id);
		} else {
			collectManager.addCollect(this, videoDetail.id);
		}
	}
	public void onEvent(SendCommentEvent event) {
		// A sent comment counts only if the event succeeded and the server result code is SUCCESS;
		// the server's msg, or a default text when it is empty, is shown.
		if (event.code == SendCommentEvent.SEND_SUCCESS) {
			if (ResultCode.handleResultCode(this, event.result.code) == ResultCode.SUCCESS) {
				String msg = ((CommentResult) event.result.data).msg;
				Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.comment_success) : msg, Toast.LENGTH_SHORT).show();
				// The local count is raised only when posts_ops is 2, then redrawn through
				// updateCollectState.
				if (videoDetail.posts_ops == 2) {
					videoDetail.comments += 1;
					updateCollectState();
				}
			} else if (!TextUtils.isEmpty(event.result.message)) {
				Toast.makeText(this, event.result.message, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.comment_failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.comment_failed, Toast.LENGTH_SHORT).show();
		}
	}

	public void onEvent(AddCollectEvent event) {
		// Re-enabled on every outcome, undoing the disable in toggleCollect.
		collectIcon.setEnabled(true);
		if (event.code == AddCollectEvent.ADD_SUCCESS) {
			// is_faved is updated here so the next toggle sends a delete.
			if (ResultCode.handleResultCode(this, event.result.code) == ResultCode.SUCCESS) {
				videoDetail.is_faved = 1;
				collectIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_pressed));
				Toast.makeText(this, R.string.add_collect_success, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.add_collect_failed, Toast.LENGTH_SHORT).show();
		}
	}

	public void onEvent(DelCollectEvent event) {
		collectIcon.setEnabled(true);
		if (event.code == DelCollectEvent.DEL_SUCCESS) {
			if (ResultCode.handleResultCode(this, event.result.code) == ResultCode.SUCCESS) {
				// Setting is_faved to 0 makes the next toggle send an add.
				videoDetail.is_faved = 0;
				collectIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_collect_nomal));
				Toast.makeText(this, R.string.del_collect_success, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.del_collect_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
