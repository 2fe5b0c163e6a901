/*
 * Tests the coupons handed out at login and the version check made at launch. Before launchMain,
 * each test sets the server's coupon stock or reported version, so the app meets a known case.
 * backTo pauses and resumes the home screen, which is the point where the coupon reminder dialog
 * or the sold-out toast is expected. ExitTrap turns System.exit into an exception, so cancelling a
 * forced update can be observed without ending the test run.
 */
package com.obneza.news;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obneza.news.ui.CusWebViewActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.MyCouponActivity;
import com.obneza.news.ui.MyCouponDetailActivity;
import com.obneza.news.ui.MyOutCouponActivity;
import com.obneza.news.ui.widget.CouponRemindDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CouponsUpdateTest extends AppHarness {

    @Test
    public void couponsGivenAtLoginAreRemindedListedCopiedAndPastOnesShown() {
        // One coupon left means this login is given coupons, so the reminder dialog must appear.
        server.setCouponsLeft(1);
        MainActivity main = launchMain();
        loginByPhone(main, "13900140011");
        backTo(main);
        // The reminder's view button is the path into the coupon list.
        shownDialog(CouponRemindDialog.class).findViewById(R.id.btn_coupon_view).performClick();
        MyCouponActivity coupons = startedActivity(main);
        waitUntil(() -> texts(coupons).contains("街角咖啡"));
        assertTrue(texts(coupons).contains("城市书店"));
        // A coupon the server holds as expired must be missing here and show up under past coupons
        // below.
        assertFalse("expired coupons are not listed", texts(coupons).contains("老字号面馆"));

        // The code comes from the server's record of the user's first coupon, so the detail screen
        // is checked against stored data.
        String code = server.userByPhone("13900140011").coupons.get(0).code;
        tapItem(coupons, "街角咖啡");
        MyCouponDetailActivity detail = startedActivity(coupons);
        assertEquals("劵码:" + code, ((TextView) detail.findViewById(R.id.tv_coupon_code)).getText().toString());
        detail.findViewById(R.id.tv_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put the bare code on the clipboard, without the label shown on
        // screen.
        assertEquals(code, clipboard.getText().toString());
        assertEquals("复制成功,可以发给朋友了", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) coupons.findViewById(R.id.title_right)).getChildAt(0).performClick();
        MyOutCouponActivity past = startedActivity(coupons);
        waitUntil(() -> texts(past).contains("老字号面馆"));
        assertFalse(texts(past).contains("街角咖啡"));
    }

    @Test
    public void couponsRunOutShowTheSoldOutToastInstead() {
        // With nothing left to give, login ends in the sold-out toast and no reminder dialog.
        server.setCouponsLeft(0);
        MainActivity main = launchMain();
        loginByPhone(main, "13900140012");
        backTo(main);
        assertEquals("抱歉您来晚了~优惠券发完了", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog(CouponRemindDialog.class));
    }

    @Test
    public void newerVersionOffersItsDownloadPage() {
        MainActivity main = launchMain();
        // The server's default version 2.1.0 is newer than the app, so launch shows the update
        // dialog.
        MaterialDialog dialog = shownDialog(MaterialDialog.class);
        assertTrue(textsOf(dialog.getWindow().getDecorView()).contains("新版本 2.1.0：频道定制更顺手，视频播放更流畅。"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        CusWebViewActivity web = startedActivity(main);
        // The positive button opens the release's apk address in the app's web view.
        assertEquals(server.baseUrl() + "/app/obneza-news-2.1.0.apk", loadedUrl(web));
    }

    @Test
    public void cancellingAForcedUpdateExitsAndAnEqualVersionAsksNothing() {
        try {
            server.setVersion("2.0.10", true); // newer by number, lower as a string
            MainActivity main = launchMain();
            MaterialDialog dialog = shownDialog(MaterialDialog.class);
            // A forced update must not be dismissable by back or an outside touch, leaving only
            // its buttons.
            assertFalse("a forced update cannot be dismissed", shadowOf(dialog).isCancelable());
            // The previous security manager is kept and restored in finally, so the trap cannot
            // outlive this block.
            SecurityManager before = System.getSecurityManager();
            System.setSecurityManager(new ExitTrap());
            try {
                // The negative button of a forced update exits the app; the trap turns exit(0)
                // into the exception caught below.
                dialog.getActionButton(DialogAction.NEGATIVE).performClick();
                fail("the app did not exit");
            } catch (SecurityException exit) {
                assertEquals("exit 0", exit.getMessage());
            } finally {
                System.setSecurityManager(before);
            }
            assertTrue(main.isFinishing());

            server.setVersion("2.0.3", false);
            // A baseline of version requests lets the test wait until the new launch has really
            // asked.
            int asked = server.requests("/api/version").size();
            launchMain();
            waitUntil(() -> server.requests("/api/version").size() > asked);
            // Only after the version answer has arrived does a missing dialog prove nothing was
            // offered.
            assertNull(shownDialog(MaterialDialog.class));
        } finally {
            // The default version is restored even on failure, so later tests again see an update
            // offered.
            server.setVersion("2.1.0", false);
        }
    }

    /** The user comes back to the home screen (the login page has closed). */
    private static void backTo(MainActivity main) {
        // Pausing and resuming replays the home screen's return to the front, where coupon results
        // are shown.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitUntil(() -> true);
    }

    /** Turns System.exit into an exception, so the test sees the app exit instead of ending. */
    private static class ExitTrap extends SecurityManager {
        /**
         * Every other permission check is allowed, including the one that puts the previous
         * manager back.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The message carries the exit status, which the forced-update test expects to be 0.
            throw new SecurityException("exit " + status);
        }
    }
}
