/*
 * Sends comment and reply posts and comment deletions to the server, and reports each outcome only
 * by posting an event through EventHub. sendComment and sendReply both end in sendCommentRequest.
 * That method builds the form parameters, has RequestSigner add device and user fields and produce
 * the signed headers, and picks the list or single event type from fromList. deleteComment follows
 * the same request pattern with only the comment id.
 */
package com.obneza.news.manager;

import android.content.Context;

import com.android.volley.Request;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.data.modle.CommentResult;
import com.obneza.news.event.DelCommentEvent;
import com.obneza.news.event.SendCommentEvent;
import com.obneza.news.event.SendCommentListEvent;
import com.obneza.news.network.volley.HttpGsonRequest;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.network.volley.SimpleHttpRequest;
import com.obneza.news.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class CommentManager {
    public static final long NO_REPLY_ID = -1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_ERROR = 3;

    /**
     * Built when the class is initialised, and needs a device id of at least 11 characters; a
     * shorter one makes substring throw at that point.
     */
    private static final String ANONYMOUS_NAME = "匿名网友"
            + DeviceUtils.getDeviceId().substring(0, 11);

    private static CommentManager instance = null;

    private CommentManager() {
    }

    public static CommentManager getInstance() {
        if (null == instance) {
            instance = new CommentManager();
        }
        return instance;
    }

    /**
     * A top-level comment is sent as a reply to NO_REPLY_ID, which keeps the replyId parameter out
     * of the request.
     */
    public void sendComment(Context context, long contentId, String content) {
        sendReply(context, contentId, content, NO_REPLY_ID);
    }

    public void sendReply(Context context, long contentId, String content, long replyId) {
        sendCommentRequest(context, contentId, content, replyId, false);
    }

    public void sendCommentRequest(Context context, long contentId, String content,
                                   long replyId, final boolean fromList) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("cid", contentId + "");
        // Concatenating with an empty string turns a null content into the text "null" rather than
        // failing.
        params.put("content", content + "");
        if (replyId != NO_REPLY_ID) {
            params.put("replyId", replyId + "");
        }

        if (UserManager.getInstance(context).isLoggedIn()) {
        }

        params.put("type", "0");

        new HttpGsonRequest<CommentResult>(Request.Method.POST,
                ApiUrls.COMMENT_ADD_URL, "data") {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // signParams adds devID and, when logged in, uid and sessionid to this same params
                // map, so the body returned by getParams carries them too. The returned header map
                // itself holds only APPKEY, SIGN, VERSION and PLATFORM.
                return RequestSigner.signParams(params);
            }

            @Override
            protected void onResponse(HttpResult result) {
                // Callers from the comment list get a SendCommentListEvent and others a
                // SendCommentEvent; both carry the server result only on success.
                if (fromList) {
                    SendCommentListEvent event = new SendCommentListEvent(SendCommentListEvent.SEND_SUCCESS);
                    event.result = result;
                    EventHub.post(event);
                } else {
                    SendCommentEvent event = new SendCommentEvent(SendCommentEvent.SEND_SUCCESS);
                    event.result = result;
                    EventHub.post(event);
                }
            }

            @Override
            protected void onErrorResponse(Exception error) {
                if (fromList) {
                    EventHub.post(new SendCommentListEvent(SendCommentListEvent.SEND_FAIL));
                } else {
                    EventHub.post(new SendCommentEvent(SendCommentEvent.SEND_FAIL));
                }
            }
        }.execute();
    }

    public void deleteComment(final long id) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");
        new SimpleHttpRequest(Request.Method.POST, ApiUrls.COMMENT_DELETE_URL, "") {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return RequestSigner.signParams(params);
            }

            @Override
            protected void onResponse(HttpResult<String> result) {
                DelCommentEvent event = new DelCommentEvent(DelCommentEvent.DEL_SUCCESS);
                event.result = result;
                // The success event carries the deleted id; the failure event carries neither id
                // nor result.
                event.cid=id;
                EventHub.post(event);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                EventHub.post(new DelCommentEvent(DelCommentEvent.DEL_FAIL));
            }
        }.execute();
    }

}
