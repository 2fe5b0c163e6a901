package com.obneza.news;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the share, feedback, coupon, update, download, push and web-page tests take as a user
 * would: tapping a card, a tab or a text, and answering the permission request.
 */
public abstract class MiscJobsHarness extends AppHarness {

    /**
     * Singletons hold the application (or activity) of the test that made them; a new process
     * starts without them (Dexter and the push agent are made again by MyApplication.onCreate).
     */
    @Before
    public void freshLibrarySingletons() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        Dexter.initialize(app);
        Field context = PushAgent.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(PushAgent.getInstance(app), app);
        for (String name : new String[]{"com.obneza.news.manager.ApkDownloadManager.instance",
                "org.greenrobot.eventbus.EventBus.defaultInstance"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Taps the card with this title in the list on screen, scrolling down to it as a user would
     * (a fling to the end of the list loads its next page).
     */
    protected static void tapCard(Activity activity, String title) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (tapCardOnScreen(activity, title)) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("no card " + title);
    }

    private static boolean tapCardOnScreen(Activity activity, String title) {
        for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
            if (!list.getGlobalVisibleRect(new Rect()) || list.getAdapter() == null) {
                continue;
            }
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                list.scrollToPosition(p);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
                if (holder != null && textsOf(holder.itemView).contains(title)) {
                    holder.itemView.performClick();
                    return true;
                }
                int count = list.getAdapter().getItemCount();
                if (p == count - 1 && p > 0) {
                    list.scrollToPosition(0);
                    shadowOf(Looper.getMainLooper()).idle();
                    list.scrollToPosition(p - 1);
                    shadowOf(Looper.getMainLooper()).idle();
                    list.smoothScrollToPosition(p);
                    long end = System.currentTimeMillis() + 3000;
                    while (list.getAdapter().getItemCount() == count && System.currentTimeMillis() < end) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    }
                    if (list.getAdapter().getItemCount() > count) {
                        p--;
                    }
                }
            }
        }
        return false;
    }

    /** Taps the shown view with this text (a tab title, a link). */
    protected static void tapText(Activity activity, String text) {
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                View target = view;
                while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                settlePagers(activity);
                return;
            }
        }
        throw new AssertionError("no text " + text);
    }

    /** Lets the pagers finish a smooth scroll, as the frames drawn on a device would. */
    private static void settlePagers(Activity activity) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (ViewPager pager : views(activity.getWindow().getDecorView(), ViewPager.class)) {
                pager.computeScroll();
            }
        }
    }

    /** Lets Dexter's permission activity (started by a share) come up and find the permission granted. */
    protected static void allowStorage(Activity from) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DexterActivity dexter = startedActivity(from);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last dialog of this type on screen, or null (the home screen's guide may show above it). */
    protected static <T extends Dialog> T shownDialog(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    protected static List<String> textsOf(View root) {
        List<String> out = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            if (view.getText().length() > 0) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
