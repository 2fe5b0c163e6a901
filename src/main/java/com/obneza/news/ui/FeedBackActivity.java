/*
 * Collects feedback text and a contact phone number and posts them to the server. The submit
 * button checks that both fields are non-empty, in that order, and stores them in advice and
 * phone. submitFeedback then disables the button, shows a loading indicator and posts a signed
 * request. Both the response path and the error path re-enable the button and dismiss the
 * indicator, and only a success code closes the screen.
 */
package com.obneza.news.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.obneza.news.R;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.network.volley.SimpleHttpRequest;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

    EditText contentInput;

    EditText phoneInput;

    TextView submitButton;

    private String phone;

    private String advice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        contentInput = (EditText) findViewById(R.id.input_content);
        phoneInput = (EditText) findViewById(R.id.tv_phone);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        setTitleMiddleText("意见反馈");
        setTitleLeftIcon(R.drawable.icon_back_black);
        setTitleDivider(R.color.divider_color);
        bindListeners();
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable editable = contentInput.getText();
                // The content is checked before the phone, so with both empty only the content
                // prompt appears. Text made only of spaces counts as non-empty.
                if (editable != null && !editable.toString().isEmpty()) {
                    advice = editable.toString();
                    editable = phoneInput.getText();
                    if (editable != null && !editable.toString().isEmpty()) {
                        phone = editable.toString();
                        submitFeedback();
                    } else {
                        showToast("请留下您的联系方式");
                    }
                } else {
                    showToast("请输入您反馈的内容");
                }
            }
        });
    }

    private void submitFeedback() {
        // Disabling the button stops repeated taps from sending more requests while one is in
        // flight.
        submitButton.setEnabled(false);
        showLoading("正在提交", false);
        // The same map is signed for the headers and sent as the body.
        final Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("advise", advice);
        new SimpleHttpRequest(Request.Method.POST, ApiUrls.USER_FEEDBACK_URL, "") {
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
                // The button and loading state are restored before the result code is judged, so
                // they recover after every reply.
                submitButton.setEnabled(true);
                dismissLoading();
                if (ResultCode.handleResultCode(FeedBackActivity.this, result.code) == ResultCode.SUCCESS) {
                    showToast("提交成功");
                    finish();
                } else {
                    // Falls back to a generic failure toast when the server sends no message.
                    if (result.message != null && !TextUtils.isEmpty(result.message)) {
                        showToast(result.message);
                    } else {
                        showToast("提交失败");
                    }
                }
            }

            @Override
            protected void onErrorResponse(Exception e) {
                submitButton.setEnabled(true);
                dismissLoading();
                showToast("提交失败");
            }
        }.execute();
    }
}
