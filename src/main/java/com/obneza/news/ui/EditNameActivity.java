/*
 * Edits the user's nickname and gender and saves them to the server. start passes the current
 * gender and nickname as extras, and onCreate finishes at once unless both are non-empty.
 * setupViews fills the input, checks the radio button for the gender, and wires up the clear
 * button, a text watcher and the gender listener. Each text edit sends a server check of the new
 * nickname, cancelling the one still pending. The title's right button checks the length and calls
 * saveProfile, which posts nickname and gender and closes the screen on success.
 */
package com.obneza.news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.User;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.network.volley.SimpleHttpRequest;
import com.obneza.news.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class EditNameActivity extends BaseActivity {

    private static final String EXTRAS_USER_GENDER = "gender";
    private static final String EXTRAS_USER_NICK_NAME = "name";
    /**
     * Gender codes sent to the server. The radio group's first child stands for "m" and its second
     * for "f".
     */
    private static final String GENDER_MALE = "m";
    private static final String GENDER_FEMALE = "f";
    EditText nameInput;
    RadioGroup genderGroup;
    ImageView clearButton;

    private String gender;
    private String nickname;
    /**
     * Holds the in-flight nickname check so the next edit can cancel it; it is null when no check
     * is pending.
     */
    private SimpleHttpRequest pendingRequest;

    public static void start(Context context, String gender, String nickname) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRAS_USER_GENDER, gender);
        bundle.putString(EXTRAS_USER_NICK_NAME, nickname);
        Intent intent = new Intent(context, EditNameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_user_info);
        // These lookups must come before setupViews, which uses all three views.
        nameInput = (EditText) findViewById(R.id.tv_name);
        genderGroup = (RadioGroup) findViewById(R.id.radio_group);
        clearButton = (ImageView) findViewById(R.id.iv_close);
        if (hasRequiredExtras()) {
            setupViews();
        } else {
            finish();
        }
    }

    /**
     * Both values must be non-empty. Gender is read first, so an empty gender returns false
     * without reading the nickname. Missing keys yield "" and also fail.
     */
    private boolean hasRequiredExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            gender = extras.getString(EXTRAS_USER_GENDER, "");
            if (!TextUtils.isEmpty(gender)) {
                nickname = extras.getString(EXTRAS_USER_NICK_NAME, "");
                if (!TextUtils.isEmpty(nickname)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setupViews() {
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleMiddleText("修改昵称");
        setTitleDivider(R.color.divider_color);
        setTitleRightText("确定");

        // The text is set before the watcher is added, so the starting nickname is never sent for
        // a check.
        nameInput.setText(nickname);
        // Places the cursor after the last character, for example at index 4 for "abcd".
        if (nickname != null) {
            nameInput.setSelection(nickname.length());
        }
        // Only an exact "m" selects the first button; "f" or any other value selects the second.
        // This runs before the change listener is attached, so gender keeps its extras value until
        // the user taps a button.
        if (gender.equals(GENDER_MALE)) {
            ((RadioButton) (genderGroup.getChildAt(0))).setChecked(true);
        } else {
            ((RadioButton) (genderGroup.getChildAt(1))).setChecked(true);
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which cancels any pending check and sends
                // none for the empty string.
                nameInput.setText("");
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    checkNickname(s.toString());
                }
            }
        });

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the two buttons leaves gender unchanged.
                switch (checkedId) {
                    case R.id.radio_man:
                        gender = GENDER_MALE;
                        break;
                    case R.id.radio_woman:
                        gender = GENDER_FEMALE;
                        break;
                }
            }
        });
    }

    // Checks the nickname on the server while typing; a newer check replaces a pending one
    private void checkNickname(String nickname) {
        // Cancelling first means only the newest text has a live request. If "ab" is followed by
        // "abc", the check for "ab" is dropped if it hasn't finished.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        // Empty text only cancels; no request is sent.
        if (!TextUtils.isEmpty(nickname)) {
            final Map<String, String> params = new HashMap<>();
            params.put("nickname", nickname);
            params.put("devID", DeviceUtils.getDeviceId());
            pendingRequest = new SimpleHttpRequest(Request.Method.POST, ApiUrls.USER_NAME_CHECK_URL, "data") {
                @Override
                public Map<String, String> getHeaders() {
                    return RequestSigner.signParams(params);
                }

                @Override
                protected Map<String, String> getParams() {
                    return params;
                }

                @Override
                protected void onResponse(HttpResult<String> result) {
                    // A non-success code shows the server's message as a toast, while success
                    // stays silent.
                    if (ResultCode.handleResultCode(EditNameActivity.this, result.code) != ResultCode.SUCCESS) {
                        showToast(result.message);
                    }
                }

                @Override
                protected void onErrorResponse(Exception e) {

                }
            };
            pendingRequest.execute();
        }
    }

    /**
     * Sends the nickname taken in onRightClick and the gender from the extras or the radio group.
     * The same map is signed for the headers and sent as the body.
     */
    private void saveProfile() {
        final Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("gender", gender);
        new HttpGsonRequest<User>(Request.Method.POST, ApiUrls.USER_UPDATE_PROFILE_URL, "data") {
            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(params);
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected void onResponse(HttpResult result) {
                // Success shows a toast and finishes, and EditInfoActivity reloads the profile
                // when it resumes. A failure code shows the server message, and a transport error
                // shows change_password_fail.
                if (ResultCode.handleResultCode(EditNameActivity.this, result.code) == ResultCode.SUCCESS) {
                    showToast(R.string.change_password_success);
                    finish();
                } else {
                    showToast(result.message);
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                showToast(R.string.change_password_fail);
            }
        }.execute();
    }

    @Override
    public void onRightClick() {
        // Null or empty text shows empty_name and leaves the nickname field untouched.
        Editable editable = nameInput.getText();
        if (editable != null && !editable.toString().isEmpty()) {
            nickname = editable.toString();
            // length counts UTF-16 units, so nine characters pass and ten show nickname_limit. The
            // too-long text has already replaced nickname but is not sent.
            if (nickname.length() > 9) {
                showToast(R.string.nickname_limit);
            } else {
                saveProfile();
            }
        } else {
            showToast(R.string.empty_name);
        }
    }
}
