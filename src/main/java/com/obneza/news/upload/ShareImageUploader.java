/*
 * Configures the base uploader for the user portrait endpoint. pickImage goes straight to the
 * single-image selector instead of the chooser dialog, and the form adds thumbnail size fields
 * plus the default user parameters. A request counts as successful only when the server returns a
 * non-empty url, which replaces the item's url; no image id is stored.
 */
package com.obneza.news.upload;

import android.text.TextUtils;

import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.constants.ResultCode;
import com.obneza.news.data.modle.forum.ShareUploadResult;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.network.volley.HttpMultiRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.network.volley.MultipartRequestParams;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ShareImageUploader extends AbstractImageUploader {

    public ShareImageUploader(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void pickImage() {
        pickSingleImage();
    }

    @Override
    public MultipartRequestParams buildParams(UploadImageItem item) {
        MultipartRequestParams params = new MultipartRequestParams();

        // The base class's multipart field name is also sent as a value, so this text field names
        // the part that uploadFile attaches the file under.
        params.put("pic_name", getFileFieldName());
        // Fixed 150 by 150 thumbnail size, sent as text fields.
        params.put("thumb_w", "150");
        params.put("thumb_h", "150");
        // getHeaders signs devID, uid and sessionid into a map of its own; the body carries them
        // too, so the server knows whose avatar this is.
        Map<String, String> userParams = new HashMap<>();
        RequestSigner.addDefaultParams(userParams);
        for (Map.Entry<String, String> entry : userParams.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }

        return params;
    }

    @Override
    public String getUploadUrl() {
        return ApiUrls.USER_PORTRAIT_URL;
    }

    @Override
    protected HttpMultiRequest createRequest(MultipartRequestParams params, final UploadImageItem item) {
        // Overrides the base request only to parse a ShareUploadResult and check its url instead
        // of an imgid; failures still remove the item and notify the listener in the same way.
        return new HttpMultiRequest<ShareUploadResult>(getUploadUrl(), params, "data") {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers = RequestSigner.signParams(headers);
                Logger.log(headers.toString());
                return headers;
            }

            @Override
            protected void onResponse(HttpResult<ShareUploadResult> result) {
                // A success code with a null or empty url still takes the failure path.
                if (ResultCode.handleResultCode(activity, result.code) == ResultCode.SUCCESS
                        && result.data != null && !TextUtils.isEmpty(result.data.url)) {
                    item.local = false;
                    item.url = result.data.url;
                    if (listener != null) {
                        listener.onUploadSucceeded(item);
                    }
                } else {
                    items.remove(item);
                    if (listener != null) {
                        listener.onUploadFailed(item);
                    }
                }
            }

            @Override
            protected void onErrorResponse(Exception ex) {
                items.remove(item);
                if (listener != null) {
                    listener.onUploadFailed(item);
                }
            }
        };
    }
}
