/*
 * Posts and deletes questions on the server, reporting each outcome only through an
 * AddQuestionEvent or DelQuestionEvent posted on EventHub. Both methods follow the same pattern.
 * They build form parameters, let RequestSigner add device and user fields and return the signed
 * headers, then execute the request.
 */
package com.obneza.news.manager;

import com.android.volley.Request;
import com.obneza.news.data.constants.ApiUrls;
import com.obneza.news.event.AddQuestionEvent;
import com.obneza.news.event.DelQuestionEvent;
import com.obneza.news.network.volley.HttpResult;
import com.obneza.news.network.volley.SimpleHttpRequest;

import java.util.HashMap;
import java.util.Map;

public class QuestionManager {
    private static QuestionManager instance = null;

    private QuestionManager() {

    }

    public static QuestionManager getInstance() {
        if (null == instance) {
            instance = new QuestionManager();
        }
        return instance;
    }

    /**
     * id is sent as the cid parameter; content and lawyer are put in as given, without the
     * empty-string concatenation used for the id.
     */
    public void addQuestion(final long id, final String lawyer, final String content) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("cid", id + "");
        params.put("content", content);
        params.put("lawyer", lawyer);

        new SimpleHttpRequest(Request.Method.POST,
                ApiUrls.PROBLEM_ADD_URL, "data") {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Signing adds devID and, for a logged-in user, uid and sessionid to params, so
                // the request body carries them as well.
                return RequestSigner.signParams(params);
            }

            @Override
            protected void onResponse(HttpResult<String> result) {
                AddQuestionEvent event = new AddQuestionEvent(AddQuestionEvent.ADD_SUCCESS);
                event.result = result;
                EventHub.post(event);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                EventHub.post(new AddQuestionEvent(AddQuestionEvent.ADD_FAIL));
            }
        }.execute();
    }

    public void deleteQuestion(final long id) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("id", id + "");

        // Deletion goes to the user post delete endpoint with only the question id.
        new SimpleHttpRequest(Request.Method.POST,
                ApiUrls.USER_DELETE_POST_URL, "") {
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
                DelQuestionEvent event = new DelQuestionEvent(DelQuestionEvent.DEL_SUCCESS);
                event.result = result;
                // Only the success event carries the question id and result; DEL_FAIL is posted
                // bare.
                event.questionId = id;
                EventHub.post(event);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                EventHub.post(new DelQuestionEvent(DelQuestionEvent.DEL_FAIL));
            }
        }.execute();
    }
}
