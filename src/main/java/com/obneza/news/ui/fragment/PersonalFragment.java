/*
 * Shows the user's profile header, shortcuts to the user's lists and feedback, a Wi-Fi-only image
 * switch and the cache size. initViews binds views and click handlers once and restores the switch
 * from AppHelper. Each onResume then redraws the header from UserManager and re-reads the cache
 * size. When the user is logged in, the header first shows the session nickname; loadUserInfo then
 * posts a signed request and, on success, overwrites the image URL, nickname and gender that
 * onClick later passes to EditInfoActivity. When logged out, those three fields are cleared and
 * the header shows the login prompt.
 */
package com.obneza.news.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.User;
import com.obneza.news.data.modle.personal.UserInfo;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.UserManager;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.ui.CollectsActivity;
import com.obneza.news.ui.EditInfoActivity;
import com.obneza.news.ui.FeedBackActivity;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.MyCommentActivity;
import com.obneza.news.ui.MyCouponActivity;
import com.obneza.news.ui.MyQuestionActivity;
import com.obneza.news.util.AppHelper;
import com.obneza.news.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心：MainActivity的第四个tab。用户资料（未登录时进入登录），收藏、评论、提问、优惠券、意见反馈，
 * 仅Wi-Fi下加载图片的设置，以及缓存大小和清除缓存。
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read by ImageLoader.resumeOrPauseLoading: when on, images load only over Wi-Fi.
     */
    private static final String KEY_WIFI_DOWN_SETTING = "key_wifi_down_setting";

    /**
     * Bound in initViews; onResume and the request callback both use these views, so they must be
     * set before either runs.
     */
    ImageView userImage;
    TextView userNameView;
    CheckBox wifiDownBox;
    TextView cacheSizeView;

    /**
     * The profile shown and handed to EditInfoActivity; image and gender come from
     * USER_MESSAGE_URL.
     */
    private String imageUrl;
    /**
     * Filled from the session nickname first, then replaced by the server's value when the profile
     * request succeeds.
     */
    private String userName;
    private String gender;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    protected boolean useStateView() {
        return false;
    }

    @Override
    public void initViews() {
        userImage = (ImageView) rootView.findViewById(R.id.iv_user_image);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        wifiDownBox = (CheckBox) rootView.findViewById(R.id.cb_wifi_down);
        cacheSizeView = (TextView) rootView.findViewById(R.id.tv_cache_size);
        rootView.findViewById(R.id.ll_user).setOnClickListener(this);
        rootView.findViewById(R.id.tv_collects).setOnClickListener(this);
        rootView.findViewById(R.id.tv_my_comment).setOnClickListener(this);
        rootView.findViewById(R.id.tv_my_question).setOnClickListener(this);
        rootView.findViewById(R.id.tv_my_coupon).setOnClickListener(this);
        rootView.findViewById(R.id.tv_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.ll_clear_cache).setOnClickListener(this);

        // The switch is restored before its listener is attached, so restoring it neither writes
        // the value back nor calls ImageLoader; it is off when nothing is stored.
        wifiDownBox.setChecked(AppHelper.getInstance().getBoolean(KEY_WIFI_DOWN_SETTING, false));
        wifiDownBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppHelper.getInstance().putBoolean(KEY_WIFI_DOWN_SETTING, isChecked);
                // Runs right after the value is stored, so ImageLoader reads the new setting.
                ImageLoader.resumeOrPauseLoading(activity);
            }
        });
    }

    /**
     * Runs again when returning from login, the profile or a cleared cache elsewhere, so the header
     * and the cache size are current.
     */
    @Override
    public void onResume() {
        super.onResume();
        showUser();
        cacheSizeView.setText(FileUtils.getCacheSize());
    }

    private void showUser() {
        UserManager userManager = UserManager.getInstance(activity);
        if (userManager.isLoggedIn()) {
            User user = userManager.getUser();
            userName = user.nickname;
            userNameView.setText(userName);
            // imageUrl holds whatever the last successful request stored, and is null before the
            // first answer or after a logout.
            ImageLoader.loadOvalWithPlaceholder(activity, imageUrl, userImage, R.drawable.default_avatar);
            // A profile request goes out on every resume while the user is logged in.
            loadUserInfo();
        } else {
            // Clearing the fields keeps a later login from briefly showing or passing on the
            // previous user's avatar and gender.
            imageUrl = null;
            userName = null;
            gender = null;
            userNameView.setText(R.string.personal_login);
            userImage.setImageResource(R.drawable.default_avatar);
        }
    }

    private void loadUserInfo() {
        // The same empty map is signed for the headers and sent as the body, so what is signed
        // matches what is posted.
        final Map<String, String> params = new HashMap<>();
        // dataKey "data" selects the response's data member, which is parsed into UserInfo.
        new HttpGsonRequest<UserInfo>(Request.Method.POST, ApiUrls.USER_MESSAGE_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult<UserInfo> result) {
                // The view may be gone when the answer arrives.
                if (rootView == null) {
                    return;
                }
                // handleResultCode sees every result code, failures included; the fields change
                // only on success with a non-null body, so a failed answer leaves the previous
                // profile on screen.
                if (ResultCode.handleResultCode(activity, result.code) == ResultCode.SUCCESS && result.data != null) {
                    imageUrl = result.data.image;
                    userName = result.data.nickname;
                    gender = result.data.gender;
                    userNameView.setText(userName);
                    ImageLoader.loadOvalWithPlaceholder(activity, imageUrl, userImage, R.drawable.default_avatar);
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {

            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logged-in users edit the profile with the values loaded last; others are sent to log
            // in, and onResume redraws the header on return.
            case R.id.ll_user:
                if (UserManager.getInstance(activity).isLoggedIn()) {
                    EditInfoActivity.start(activity, imageUrl, userName, gender);
                } else {
                    LoginActivity.start(activity);
                }
                break;
            case R.id.tv_collects:
                startActivity(new Intent(activity, CollectsActivity.class));
                break;
            case R.id.tv_my_comment:
                startActivity(new Intent(activity, MyCommentActivity.class));
                break;
            case R.id.tv_my_question:
                startActivity(new Intent(activity, MyQuestionActivity.class));
                break;
            case R.id.tv_my_coupon:
                startActivity(new Intent(activity, MyCouponActivity.class));
                break;
            case R.id.tv_feedback:
                startActivity(new Intent(activity, FeedBackActivity.class));
                break;
            // Clearing happens synchronously in the click handler, so the size read right after it
            // already shows the new value.
            case R.id.ll_clear_cache:
                FileUtils.clearCache();
                cacheSizeView.setText(FileUtils.getCacheSize());
                showToastRes(R.string.personal_cache_cleared);
                break;
        }
    }
}
