/*
 * Robolectric tests of the personal tab, the profile screen, the name and gender editor and the
 * avatar upload, all run against the harness's test `server`. Each test drives activities through
 * `ActivityController`s and reads the intents they start from shadows. Each then checks two
 * things: what the screen shows, including the URL Glide was given for an avatar, and what the
 * server recorded about users, requests and uploads. `openProfile` reads the logged-in user from
 * `UserManager`, so a login must come before it. The avatar test sets the static `Gallery.path`
 * before it registers `Gallery`, because the picker reads the photo from that provider.
 */
package com.obneza.news;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.karumi.dexter.DexterActivity;
import com.obneza.news.manager.UserManager;
import com.obneza.news.server.NewsServer;
import com.obneza.news.ui.CollectsActivity;
import com.obneza.news.ui.EditInfoActivity;
import com.obneza.news.ui.EditNameActivity;
import com.obneza.news.ui.FeedBackActivity;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.MyCommentActivity;
import com.obneza.news.ui.MyCouponActivity;
import com.obneza.news.ui.MyQuestionActivity;
import com.obneza.news.ui.UpdataPhotoActivity;
import com.obneza.news.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31 the personal tab, J22 the profile, J23 name and gender, J24 the avatar. */
public class PersonalTest extends AppHarness {

    @Test
    public void personalTabLogsInThenOpensTheUsersPagesAndSettings() throws Exception {
        // Puts a 2048-byte file into the app's cache directory before the home screen starts, so
        // the tab measures a cache that holds something; the clear-cache step at the end must
        // delete it.
        File cached = new File(FileUtils.getDirPath(FileUtils.DIR_CACHE), "page.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        ActivityController<MainActivity> home = launchHome();
        MainActivity main = home.get();
        View personal = personalTab(main);
        assertTrue(texts(main).contains("点击登录"));
        assertNotEquals("0.00MB", ((TextView) personal.findViewById(R.id.tv_cache_size)).getText().toString());
        // Logged out, the user row leads to login; `getNextStartedActivity` takes the intent off
        // the shadow's queue, so later reads see only newer starts.
        personal.findViewById(R.id.ll_user).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        loginByPhone(main, "13900130101");
        // Pausing and resuming makes the tab reload, so it shows the user who just logged in.
        home.pause().resume();
        NewsServer.User user = server.userByPhone("13900130101");
        // The avatar loads asynchronously, so the test polls until Glide's model for the view is
        // the server's image URL.
        waitUntil(() -> user.image.equals(glideModel(personal.findViewById(R.id.iv_user_image))));
        assertTrue(texts(main).contains(user.nickname));

        // `entries` and `pages` are parallel arrays: the view at index i must start the activity
        // at the same index, so a new entry needs its page at the same position.
        int[] entries = {R.id.tv_collects, R.id.tv_my_comment, R.id.tv_my_question, R.id.tv_my_coupon, R.id.tv_feedback};
        Class<?>[] pages = {CollectsActivity.class, MyCommentActivity.class, MyQuestionActivity.class,
                MyCouponActivity.class, FeedBackActivity.class};
        for (int i = 0; i < entries.length; i++) {
            personal.findViewById(entries[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Robolectric's network is mobile, so Wi-Fi-only pauses the image loads
        personal.findViewById(R.id.cb_wifi_down).performClick();
        // Checking the box pauses this activity's Glide requests, and unchecking it resumes them.
        assertTrue(Glide.with(main).isPaused());
        personal.findViewById(R.id.cb_wifi_down).performClick();
        assertFalse(Glide.with(main).isPaused());

        // Clearing must show the toast, reset the label to 0.00MB and remove the file written at
        // the start.
        personal.findViewById(R.id.ll_clear_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals("0.00MB", ((TextView) personal.findViewById(R.id.tv_cache_size)).getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void profileShowsTheServersAvatarAndName() throws Exception {
        EditInfoActivity profile = openProfile(loggedIn("13900130102")).get();
        NewsServer.User user = server.userByPhone("13900130102");
        assertTrue(texts(profile).contains(user.nickname));
        assertEquals(user.image, glideModel(profile.findViewById(R.id.iv_user_image)));
    }

    @Test
    public void renameChecksTheNameWhileTypingThenSavesNameAndGender() throws Exception {
        ActivityController<MainActivity> home = loggedIn("13900130103");
        // Keeps the first user's nickname so that the user who logs in next can try to take it.
        String taken = server.userByPhone("13900130103").nickname;
        // someone else signs in on this phone, with QQ (the phone login page is for the logged out)
        LoginActivity.start(home.get());
        LoginActivity login = startedActivity(home.get());
        login.findViewById(R.id.qq_btn).performClick();
        // The QQ login is done once the login screen is finishing; the profile opened after it
        // belongs to the QQ user.
        waitUntil(login::isFinishing);
        ActivityController<EditInfoActivity> profile = openProfile(home);
        profile.get().findViewById(R.id.ll_edit_name).performClick();
        EditNameActivity edit = startedActivity(profile.get());

        ((EditText) edit.findViewById(R.id.tv_name)).setText(taken);
        // The name is checked while it is typed, and the answer comes back asynchronously, so the
        // test waits for the toast that says the name is in use.
        waitUntil(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) edit.findViewById(R.id.tv_name)).setText("新名字");
        edit.findViewById(R.id.radio_woman).performClick();
        tapText(edit, "确定");
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The saved user is looked up by the id `UserManager` now holds, which is the QQ user, not
        // the phone user whose name was taken.
        NewsServer.User user = server.user(Long.parseLong(UserManager.getInstance(edit).getUser().id));
        assertEquals("新名字", user.nickname);
        // Picking the woman button is stored on the server as gender "f".
        assertEquals("f", user.gender);

        profile.pause().resume();
        waitUntil(() -> texts(profile.get()).contains("新名字"));
        // a second edit starts from the reloaded gender: changing only the name keeps f
        profile.get().findViewById(R.id.ll_edit_name).performClick();
        EditNameActivity again = startedActivity(profile.get());
        ((EditText) again.findViewById(R.id.tv_name)).setText("又一名");
        tapText(again, "确定");
        waitUntil(again::isFinishing);
        // `user` is the server's own object, so these asserts read the fields the second save
        // changed.
        assertEquals("又一名", user.nickname);
        assertEquals("f", user.gender);
    }

    @Test
    public void newAvatarIsCroppedUploadedForThisUserAndShown() throws Exception {
        // Writes a 400×300 RGB JPEG into the public pictures directory; `Gallery` hands its path
        // to the picker.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.path = photo.getPath();
        // Registers `Gallery` under the authority "media", so the picker's queries on that
        // authority get the single photo row.
        Robolectric.setupContentProvider(Gallery.class, "media");
        // With these three permissions granted, the Dexter screens that `afterPermissions` steps
        // through pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityController<EditInfoActivity> profile = openProfile(loggedIn("13900130105"));
        EditInfoActivity info = profile.get();
        info.findViewById(R.id.ll_edit_image).performClick();
        Intent pick = afterPermissions(info);
        // Builds the picker from the class named in the intent; `asSubclass` throws at once if
        // that class is not an `Activity`.
        Activity picker = Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName())
                .asSubclass(Activity.class), pick).setup().get();
        // Clicks row 0, the only photo, of the first `ListView` in the picker's window.
        shadowOf(views(picker.getWindow().getDecorView(), ListView.class).get(0)).performItemClick(0);
        // Delivers the picker's result code and intent back to the profile, as if the picker had
        // returned.
        shadowOf(info).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        UpdataPhotoActivity crop = startedActivity(info);
        // Tapping the button with that text on the crop screen starts the upload; the screen
        // finishes after the success toast.
        tapText(crop, "完成");
        waitUntil(crop::isFinishing);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        NewsServer.User user = server.userByPhone("13900130105");
        // The last avatar request must carry this user's id as `uid`, so the upload is stored for
        // the right account.
        assertEquals(String.valueOf(user.id), last(server.requests("/api/user_portrait")).get("uid"));
        assertTrue(user.image.contains("/upload/avatar" + user.id));
        // The image path the server saved for the user must point to an upload the server actually
        // holds.
        assertNotNull(server.upload(user.image));

        profile.pause().resume();
        waitUntil(() -> user.image.equals(glideModel(info.findViewById(R.id.iv_user_image))));
    }

    /** The device's image store as the picker reads it: one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; the test must set it
         * before the picker queries.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection but every row has one value, and
            // `MatrixCursor.addRow` throws when the array length differs from the column count, so
            // only a one-column projection works.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes to the gallery change nothing: `insert` returns no URI, and `delete` and
            // `update` report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts the home screen and logs in there by phone. */
    private static ActivityController<MainActivity> loggedIn(String phone) {
        ActivityController<MainActivity> home = launchHome();
        // `home` is returned still running, so callers can pause and resume it to reload the tab.
        loginByPhone(home.get(), phone);
        return home;
    }

    /** Back on the home screen after a login, opens the personal tab and from it the profile. */
    private ActivityController<EditInfoActivity> openProfile(ActivityController<MainActivity> home) throws Exception {
        MainActivity main = home.get();
        // Pausing and resuming reloads the personal tab after the login.
        home.pause().resume();
        View personal = personalTab(main);
        // The avatar URL comes from the server record of the user `UserManager` holds, which is
        // why a login must come first.
        String image = server.user(Long.parseLong(UserManager.getInstance(main).getUser().id)).image;
        waitUntil(() -> image.equals(glideModel(personal.findViewById(R.id.iv_user_image))));
        personal.findViewById(R.id.ll_user).performClick();
        ActivityController<EditInfoActivity> profile = startedController(main);
        // Waits for the profile's own avatar too, so the returned screen has finished its first
        // load.
        waitUntil(() -> image.equals(glideModel(profile.get().findViewById(R.id.iv_user_image))));
        return profile;
    }

    /** Runs each permission screen Dexter opens (the permissions granted) and returns the intent started after them. */
    private static Intent afterPermissions(Activity from) {
        // Each `DexterActivity` start is built and set up, and the loop runs until the first
        // started intent that is not Dexter's. If nothing was started, it throws.
        while (true) {
            // The condition is already true, so this returns as soon as `waitUntil` first checks
            // it.
            waitUntil(() -> true);
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next == null) {
                throw new AssertionError("nothing started");
            }
            if (!DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            // Setting up the Dexter screen runs its permission request; whatever it starts next is
            // read on the next pass.
            Robolectric.buildActivity(DexterActivity.class, next).setup();
        }
    }

    /** The URL Glide was last asked to load into the view. */
    private static Object glideModel(View view) {
        // Glide keeps its request in the view's tag; the request's `model` field, read by
        // reflection, is the URL. An untagged view gives null.
        return view.getTag() == null ? null : field(view.getTag(), "model");
    }
}
