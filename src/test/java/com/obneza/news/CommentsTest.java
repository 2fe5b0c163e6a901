/*
 * Drives the comment features through the app's own screens against the shared `server` of
 * AppHarness, then checks what the server stored. Covered are sending from a news page's bottom
 * bar, visitor comments, the paged comment list with replies, and the personal "my comments"
 * screen. Most assertions compare the server's comment records before and after a UI action, so
 * they prove a comment reached the server and not only that the screen changed.
 * postFromOtherDevice posts signed requests straight over HTTP, so the lists also hold comments
 * the app under test never sent. commentId and rows turn server records and list rows into values
 * the assertions can compare.
 */
package com.obneza.news;

import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obneza.news.manager.CommentManager;
import com.obneza.news.manager.RequestSigner;
import com.obneza.news.server.NewsServer;
import com.obneza.news.ui.CommentListActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.MyCommentActivity;
import com.obneza.news.ui.NewsPageActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends AppHarness {

    /** J14: the bottom bar's comment box asks a visitor to log in first, then sends the comment. */
    @Test
    public void commentFromBottomBarAfterLoginIsKeptAndCounted() {
        MainActivity main = launchMain();
        NewsPageActivity page = openItem(main, "人工智能助手走进社区服务中心");
        // The count is a baseline because the shared server may already hold comments for content
        // 202 from earlier tests; the checks below expect exactly one more.
        int before = server.comments(202).size();
        waitForLoaded(page, "newsDetail");

        // Content 202 needs a login, so this tap starts the login page; logIn finishes it and the
        // comment dialog then takes the text.
        page.findViewById(R.id.tv_comment).performClick();
        logIn(startedActivity(page), "13900120001");
        writeInDialog("社区服务越来越方便了");

        // Sending is asynchronous, so the test polls for the success toast before it reads the
        // server.
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        List<NewsServer.Comment> comments = server.comments(202);
        assertEquals(before + 1, comments.size());
        NewsServer.Comment sent = last(comments);
        assertEquals("社区服务越来越方便了", sent.content);
        assertEquals(server.userByPhone("13900120001").id, sent.uid);
        // pid 0 marks a top-level comment; the list test below shows a reply carrying the answered
        // comment's id instead.
        assertEquals(0, sent.pid);
        // The bar's counter must move with the server, e.g. 3 stored comments before the send show
        // "4" after it.
        assertEquals(String.valueOf(before + 1), ((TextView) page.findViewById(R.id.tv_comment_num)).getText().toString());
    }

    /** Where the content allows visitors, no login is asked; an empty comment is not sent. */
    @Test
    public void visitorCommentsWhereAllowedButNotEmptyText() {
        MainActivity main = launchMain();
        NewsPageActivity page = openItem(main, "市区新开通三条公交线路");
        waitForLoaded(page, "newsDetail");
        // A baseline of comment_add requests proves the blank comment below never leaves the
        // device.
        int sends = server.requests("/api/comment_add").size();

        page.findViewById(R.id.tv_comment).performClick();
        // Content 201 lets visitors comment, so the tap must open the dialog without starting any
        // activity.
        assertNull("no login page", shadowOf(page).getNextStartedActivity());
        // Text of only spaces counts as empty: a toast is shown, the dialog stays open and no
        // request is made.
        Dialog dialog = writeInDialog("   ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(sends, server.requests("/api/comment_add").size());

        writeInDialog("新线路出行方便");
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        NewsServer.Comment sent = last(server.comments(201));
        assertEquals("新线路出行方便", sent.content);
        // uid 0 is what a visitor's comment is stored under, since no user is logged in.
        assertEquals(0, sent.uid);
    }

    /**
     * J15: the comment icon opens all comments, 8 a page, each with the comment it answers; a tap
     * on a row answers that comment, and the list then shows the answer.
     */
    @Test
    public void commentListPagesShowsRepliesAndSendsAReply() throws Exception {
        // Nine comments fill one page of 8 and spill into a second, so paging can be checked.
        for (int i = 1; i <= 9; i++) {
            postFromOtherDevice("comment_add", "cid", "204", "content", "跑友留言" + i, "type", "0");
        }
        long first = commentId(204, "跑友留言1");
        // The tenth comment answers the first one through replyId, so the list must show it with
        // its quoted source.
        postFromOtherDevice("comment_add", "cid", "204", "content", "同意楼上", "replyId", first + "", "type", "0");
        // total covers any comments for 204 from earlier tests, so the paging check does not
        // depend on exactly ten.
        int total = server.comments(204).size();

        MainActivity main = launchMain();
        NewsPageActivity page = openItem(main, "城市马拉松报名今日开启");
        waitForLoaded(page, "newsDetail");
        // The next comment_list request is answered with 400, so the list's first load fails and
        // shows the error page.
        server.failNext("comment_list", 400);
        page.findViewById(R.id.iv_comment).performClick();
        CommentListActivity list = startedActivity(page);
        // a refused first load shows the error page, whose tap loads the list
        String error = list.getString(R.string.network_error);
        waitUntil(() -> hasText(list, error));
        tapText(list, error);
        ListView listView = (ListView) list.findViewById(R.id.list_comment);
        waitUntil(() -> listView.getAdapter().getCount() >= 8);
        assertEquals(8, rows(listView).size());
        // The newest comment comes first: the reply posted last sits in row 0 and quotes the
        // comment it answers.
        assertTrue(rows(listView).get(0).contains("同意楼上"));
        assertTrue(rows(listView).get(0).contains("@匿名网友other-devic：跑友留言1"));

        // the user scrolls to the end and stops: the next page is added
        listView.setSelection(listView.getCount() - 1);
        // The selection only moves the list's visible rows after a layout pass, and the
        // idle-scroll check reads those rows.
        relayout(listView);
        list.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // At most two pages of 8 are loaded, so with 10 comments the list holds 10 rows, and with
        // 20 it would hold 16.
        waitUntil(() -> rows(listView).size() == Math.min(total, 16));

        // Tapping a row opens the comment dialog addressed to that comment.
        tapItem(list, "跑友留言5");
        writeInDialog(""); // the mention alone is not sent
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        writeInDialog("赛道补给要充足");
        waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        NewsServer.Comment reply = last(server.comments(204));
        assertEquals("赛道补给要充足", reply.content);
        // The reply's pid must equal the id of the row that was tapped, not the id of the row on
        // top.
        assertEquals(commentId(204, "跑友留言5"), reply.pid);
        // The list reloads after a send, so the new reply shows on top with its quote.
        waitUntil(() -> rows(listView).get(0).contains("赛道补给要充足"));
        assertTrue(rows(listView).get(0).contains("@匿名网友other-devic：跑友留言5"));
    }

    /**
     * J17: "my comments" on the personal tab lists the user's comments and the replies to them,
     * opens the content commented on, and deletes a comment in edit mode.
     */
    @Test
    public void myCommentsAndRepliesOpenTheContentAndDeleteInEditMode() throws Exception {
        MainActivity main = launchMain();
        // Logged in, so the comment below is stored under this user and appears among "my
        // comments".
        loginByPhone(main, "13900120002");
        // The comment is sent through CommentManager directly, skipping the page's dialog, so this
        // test only sets up data.
        CommentManager.getInstance().sendComment(main, 204, "我报名了半程");
        waitUntil(() -> server.comments(204).stream().anyMatch(c -> c.content.equals("我报名了半程")));
        // Another device answers the comment, which gives the "replies to me" tab an entry.
        postFromOtherDevice("comment_add", "cid", "204", "content", "一起加油", "replyId", commentId(204, "我报名了半程") + "", "type", "0");

        personalTab(main).findViewById(R.id.tv_my_comment).performClick();
        // A controller, not just the activity, is needed so the screen can be recreated below.
        ActivityController<MyCommentActivity> screen = startedController(main);
        waitUntil(() -> texts(screen.get()).contains("我报名了半程"));
        // the device turns: the pager shows the restored tabs, which edit mode below must reach
        screen.recreate();
        // After recreate the controller holds a new activity instance; every later step must use
        // it, not the one from before.
        MyCommentActivity mine = screen.get();
        waitUntil(() -> texts(mine).contains("我报名了半程"));
        // The "original:" line under a comment opens the news page of the commented content, here
        // 204.
        tapText(mine, "原文：城市马拉松报名今日开启");
        NewsPageActivity opened = startedActivity(mine);
        assertEquals(204L, opened.getIntent().getExtras().getLong(NewsPageActivity.KEY_CID));

        tapTab(mine, "回复我的");
        waitUntil(() -> texts(mine).contains("一起加油"));
        tapTab(mine, "我的评论");

        // In edit mode a tap on a comment asks to delete it instead of opening its content.
        tapText(mine, "编辑");
        tapItem(mine, "我报名了半程");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The server must lose the comment before the toast and the screen are checked.
        waitUntil(() -> server.comments(204).stream().noneMatch(c -> c.content.equals("我报名了半程")));
        waitUntil(() -> "删除评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(mine).contains("我报名了半程"));
    }

    /**
     * Returns the id of the first stored comment with exactly this text; with duplicates only the
     * first is found, and no match fails the test.
     */
    private static long commentId(long cid, String content) {
        for (NewsServer.Comment c : server.comments(cid)) {
            if (c.content.equals(content)) {
                return c.id;
            }
        }
        throw new AssertionError("no comment " + content);
    }

    /** The texts of each comment row as the list shows them. */
    private static List<List<String>> rows(ListView listView) {
        // Each row view is built fresh with getView, so rows beyond the visible part of the list
        // are read too.
        List<List<String>> rows = new ArrayList<>();
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Positions whose item is null are left out, so the result counts comment rows only.
            if (adapter.getItem(i) != null) {
                rows.add(textsOf(adapter.getView(i, null, listView)));
            }
        }
        return rows;
    }

    /** What another device sends to the server (a visitor there), signed as the app signs. */
    private static void postFromOtherDevice(String api, String... keysAndValues) throws Exception {
        // Arguments alternate key and value, so an odd count does not form a complete pair;
        // LinkedHashMap keeps them in the given order in the body.
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // devID is added before signing, so the signature covers it just as it covers the other
        // fields.
        params.put("devID", "other-device-0001");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + api).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        http.setRequestProperty("APPKEY", "obneza-android");
        // The signature is computed from the same map the body is built from, so both describe the
        // same fields.
        http.setRequestProperty("SIGN", RequestSigner.computeSignature(params));
        // Closing the stream ends the body before the response is read.
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response sends the request; an HTTP error status makes getInputStream throw,
        // which fails the test.
        String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A 200 HTTP status is not enough: the JSON must report code 200, otherwise the whole
        // answer becomes the failure message.
        if (!answer.contains("\"code\":200")) {
            throw new AssertionError(answer);
        }
    }
}
