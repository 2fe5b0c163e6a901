/*
 * Shows the user's avatar and nickname and opens editing for either one. start packs the image
 * URL, name and gender into extras. onCreate binds the views, and only if all three extras are
 * non-empty does it set up the title bar, the image uploader and the two click handlers. Each
 * onResume posts a signed request for the current profile and redraws the avatar and name from the
 * reply, so an edit made in EditNameActivity appears on return. The gender field comes first from
 * the extras and later from the server, and it is what the name editor receives.
 */
package com.obneza.news.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.personal.UserInfo;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.image.ImageLoader;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.upload.ShareImageUploader;
import com.obneza.news.util.Logger;
import com.obneza.news.util.PermissionHelper;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.HashMap;
import java.util.Map;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys written by start and read back by hasRequiredExtras.
     */
    private static final String EXTRAS_IMAGE_URL = "image";
    private static final String EXTRAS_USER_NAME = "name";
    private static final String EXTRAS_USER_GENDER = "gender";
    private String imageUrl;
    private String userName;
    private String gender;

    private ShareImageUploader imageUploader;

    @Bind(R.id.iv_user_image)
    ImageView mImage;
    @Bind(R.id.tv_user_name)
    TextView mName;
    @Bind(R.id.ll_edit_image)
    LinearLayout mEditImage;
    @Bind(R.id.ll_edit_name)
    LinearLayout mEditName;

    public static void start(Context context, String image, String name, String gender) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_IMAGE_URL, image);
        bundle.putString(EXTRAS_USER_NAME, name);
        bundle.putString(EXTRAS_USER_GENDER, gender);
        Intent intent = new Intent(context, EditInfoActivity.class);
        // NEW_TASK lets start be called with a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        // Binding has to follow setContentView, because the four annotated fields are found in the
        // inflated layout.
        ButterKnife.bind(this);
        // When an extra is missing, the screen gets no title, uploader or click handlers, but
        // onResume still loads the profile.
        if (hasRequiredExtras()) {
            setupViews();
        }
    }

    /**
     * Reads the extras in order and stops at the first empty one, so later fields stay unset. For
     * example, an empty image URL returns false with userName and gender still null. A missing key
     * yields "" through the default, which counts as empty.
     */
    private boolean hasRequiredExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUrl = extras.getString(EXTRAS_IMAGE_URL, "");
            if (!TextUtils.isEmpty(imageUrl)) {
                userName = extras.getString(EXTRAS_USER_NAME, "");
                if (!TextUtils.isEmpty(userName)) {
                    gender = extras.getString(EXTRAS_USER_GENDER, "");
                    if (!TextUtils.isEmpty(gender)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void setupViews() {
        setTitleMiddleText("编辑资料");
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleDivider(R.color.divider_color);
        showUserInfo(imageUrl, userName);
        imageUploader = new ShareImageUploader(this);
        setLifecycleListener(imageUploader);
        mEditImage.setOnClickListener(this);
        mEditName.setOnClickListener(this);
    }

    /**
     * Also stores the name, so a later tap on the name row passes the newest value to
     * EditNameActivity. default_avatar is given as the placeholder argument.
     */
    private void showUserInfo(String imageUrl, String userName) {
        this.userName = userName;
        ImageLoader.loadOvalWithPlaceholder(this, imageUrl, mImage, R.drawable.default_avatar);
        mName.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_edit_image:
                // Storage permission first, then the camera permission before picking an image
                PermissionHelper.requestPermission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // Runs only after storage permission is granted; a denial does nothing.
                        openCamera();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continues the request, so the system prompt is shown without a custom
                        // rationale.
                        permissionToken.continuePermissionRequest();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.ll_edit_name:
                // Passes gender and userName as they were last set, either from the extras or from
                // the profile reply.
                EditNameActivity.start(this, gender, userName);
                break;
        }
    }

    private void openCamera() {
        PermissionHelper.requestPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                // Reached only when both storage and camera permissions have been granted.
                imageUploader.pickImage();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                permissionToken.continuePermissionRequest();
            }
        },Manifest.permission.CAMERA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first start and coming back from
        // the name editor.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // The map is empty, and the same object is signed in getHeaders and sent as the body, so
        // headers and body always match.
        final Map<String, String> params = new HashMap<>();
        new HttpGsonRequest<UserInfo>(Request.Method.POST, ApiUrls.USER_MESSAGE_URL, "data") {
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
            protected void onResponse(HttpResult<UserInfo> result) {
                // Updates only when the code maps to SUCCESS and data is present; any other code
                // leaves the screen unchanged.
                if (ResultCode.handleResultCode(EditInfoActivity.this, result.code) == ResultCode.SUCCESS && result.data != null) {
                    gender = result.data.gender;
                    showUserInfo(result.data.image, result.data.nickname);
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {

            }
        }.execute();
    }
}
