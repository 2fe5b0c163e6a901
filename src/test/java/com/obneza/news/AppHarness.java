package com.obneza.news;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.obneza.news.manager.UserManager;
import com.obneza.news.manager.VolleyManager;
import com.obneza.news.server.NewsServer;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.adapter.ChannelPagerAdapter;
import com.obneza.news.ui.adapter.MainFragmentAdapter;
import com.umeng.message.PushAgent;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.markmjw.platform.QQManager;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the stand-in server on loopback, ApiUrls pointed at it, and the
 * activities created by Robolectric from the manifest. Requests run on real threads, so the main
 * looper is idled until what a test waits for has arrived. The steps the tests take as a user
 * would (tapping a card, a tab or a text, logging in, writing a comment, sharing) stand here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static NewsServer server;

    /**
     * Starts the server once. Then what a new process starts without: singletons that hold the
     * application of an earlier test (Dexter and the push agent, which MyApplication.onCreate made,
     * are given this test's), and a UserManager that a request of the previous test, running on
     * past its end, may have made again, logged in.
     */
    @Before
    public void startProcess() throws Exception {
        // Only the first test starts the server and sets the property; later ones reuse them.
        if (server == null) {
            server = NewsServer.start(0);
            System.setProperty("obneza.api.host", server.baseUrl());
        }
        Application app = RuntimeEnvironment.getApplication();
        // Dexter's instance is cleared before initialize below, so initialize meets no instance
        // bound to an earlier test's application.
        clearStatics("com.karumi.dexter.Dexter.instance", "com.obneza.news.manager.UserManager.instance",
                "com.obneza.news.manager.ApkDownloadManager.instance", "org.greenrobot.eventbus.EventBus.defaultInstance");
        Dexter.initialize(app);
        // This overwrites the push agent's private field by name, so a library whose field is
        // named otherwise fails every test here.
        Field context = PushAgent.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(PushAgent.getInstance(app), app);
    }

    /**
     * Cancels the test's requests first: an answer arriving after the test would otherwise run the
     * app's callbacks while Robolectric sets up the next test, which has no application yet.
     */
    @After
    public void endProcess() throws Exception {
        // A filter that accepts every request cancels all of them before the statics are reset.
        VolleyManager.getRequestQueue().cancelAll(request -> true);
        newProcess();
    }

    /**
     * After each test, what a new process starts without: the app's singletons and the event bus's
     * subscribers (Robolectric keeps static state between tests; it clears the preferences).
     */
    protected static void newProcess() throws Exception {
        clearStatics("com.obneza.news.manager.UserManager.instance", "com.obneza.news.manager.AppInitManager.instance",
                "com.obneza.news.util.AppHelper.instance", "com.obneza.news.util.DeviceUtils.sDeviceId");
        // This static counter is reset like the singletons, so no count carries into the next
        // test.
        MyApplication.getCoupons = 0;
        // This is a different EventBus class from the org.greenrobot one nulled in startProcess.
        // Its default instance is kept; only its maps are emptied.
        Object bus = de.greenrobot.event.EventBus.getDefault();
        // field reads fields the bus's own class declares, so these names must exist there.
        for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            ((Map<?, ?>) field(bus, name)).clear();
        }
    }

    /** Sets each named static field ("package.Class.field") to null. */
    private static void clearStatics(String... names) throws Exception {
        for (String name : names) {
            // The name splits at the last dot: "a.b.C.f" is class "a.b.C" and field "f". A nested
            // class needs its binary name with $.
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The value of the named field that the owner's class declares. */
    protected static Object field(Object owner, String name) {
        try {
            // This finds only fields the runtime class declares itself, not inherited ones. Any
            // failure becomes an AssertionError carrying the cause.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher activity and waits until the home tab shows its cards. */
    protected static MainActivity launchMain() {
        return launchHome().get();
    }

    /** Like launchMain, but keeps the controller, to pause and resume the home screen. */
    protected static ActivityController<MainActivity> launchHome() {
        // setup creates, starts and resumes the activity; visible attaches its window, so views
        // get sizes and onScreen can hold.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // More than 8 texts on screen is taken to mean the home cards have arrived.
        waitUntil(() -> texts(home.get()).size() > 8);
        return home;
    }

    /** Creates, starts and resumes the activity that the given one started last. */
    protected static <T extends Activity> T startedActivity(Activity from) {
        return AppHarness.<T>startedController(from).get();
    }

    /** Like startedActivity, but keeps the controller, to pause, resume or rotate the activity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> startedController(Activity from) {
        // getNextStartedActivity consumes the intent, so each started activity can be taken once,
        // and the next call gets the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        try {
            // The intent must name its component. The same intent is passed on, so the activity
            // gets its extras.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in with a phone number through the login page, as a user would. */
    protected static void loginByPhone(Activity from, String phone) {
        LoginActivity.start(from);
        logIn(startedActivity(from), phone);
    }

    /** Fills in and sends the login page's form with the code the server sent; waits until the page closed, logged in. */
    protected static void logIn(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.tv_phone)).setText(phone);
        login.findViewById(R.id.tv_send).performClick();
        // The code is read from the server's record of what it sent, and the form is filled only
        // once the send button is enabled again.
        waitUntil(() -> server.lastSmsCode(phone) != null);
        waitUntil(() -> login.findViewById(R.id.tv_send).isEnabled());
        ((EditText) login.findViewById(R.id.tv_password)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        // Both must hold, since being logged in alone does not mean the page has closed.
        waitUntil(() -> UserManager.getInstance(login).isLoggedIn() && login.isFinishing());
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the callbacks that worker threads have posted. The condition is
            // then read on this thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The 10 s deadline is real time. It is checked only after the condition has failed,
            // so a condition that turns true at the end still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep lets request threads make progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user waits a moment: the main thread runs, its clock going on (delayed tasks come due). */
    protected static void idle() {
        // 10 rounds advance the main clock by 500 ms in all, with 300 ms of real sleep between
        // them for worker threads.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the page has the named content from the server (a field it loads, e.g. its detail). */
    protected static void waitForLoaded(Activity page, String name) {
        waitUntil(() -> field(page, name) != null);
    }

    /**
     * Runs the frames a device would draw in a second: the host draws nothing, so each view's
     * smooth scroll (a pager's computeScroll, called when drawing) is driven here.
     */
    protected static void settle(Activity activity) {
        // 60 frames of 16 ms is about 960 ms of looper time. computeScroll runs on every view of
        // the window, since the host never draws.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View view : views(activity.getWindow().getDecorView(), View.class)) {
                view.computeScroll();
            }
        }
    }

    /** Lays the list out again where it is, as the next frame would after a scroll. */
    protected static void relayout(View list) {
        // Measuring exactly at the current size rebinds the rows for the new scroll position
        // without changing the list's bounds.
        list.measure(makeMeasureSpec(list.getWidth(), EXACTLY), makeMeasureSpec(list.getHeight(), EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The texts the activity shows on the screen, in the order of its view tree. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), true, out);
        return out;
    }

    /** The texts under root that are not hidden, on the screen or not (a dialog's, a list row's). */
    protected static List<String> textsOf(View root) {
        List<String> out = new ArrayList<>();
        collect(root, false, out);
        return out;
    }

    private static void collect(View view, boolean onScreen, List<String> out) {
        // A hidden or off-screen view is skipped with its whole subtree. In textsOf only
        // visibility counts.
        if (view.getVisibility() != View.VISIBLE || onScreen && !onScreen(view)) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), onScreen, out);
            }
        }
    }

    /** Whether the activity shows this text on the screen. */
    protected static boolean hasText(Activity activity, String text) {
        return texts(activity).contains(text);
    }

    /** Shown, and within the screen (not on a pager's page beside the current one). */
    protected static boolean onScreen(View view) {
        // getGlobalVisibleRect is false when the view is clipped away entirely, e.g. on a pager's
        // neighbouring page.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The TextView on screen under root with exactly this text, or null. */
    protected static TextView textView(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            // The first match in view-tree order wins.
            if (onScreen(view) && text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** The views of this type under root (root too), in the order of the view tree. */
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

    /** Taps the text on screen (a button, a link), or the nearest of its parents that takes taps. */
    protected static void tapText(Activity activity, String text) {
        TextView view = textView(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no text " + text);
        }
        tap(view);
    }

    /** Taps the tab with this title in a tab strip (a horizontal scroller or a MagicIndicator) and lets its page scroll in. */
    protected static void tapTab(Activity activity, String title) {
        for (View strip : views(activity.getWindow().getDecorView(), View.class)) {
            TextView tab = strip instanceof HorizontalScrollView || strip instanceof MagicIndicator ? textView(strip, title) : null;
            if (tab != null) {
                tap(tab);
                settle(activity);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static void tap(View view) {
        // The climb stops at the first view that is clickable or has a listener. If none does, the
        // topmost parent gets the click.
        while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the bottom tab "我的" of the home screen and returns the screen, which shows the personal page. */
    protected static View personalTab(MainActivity main) {
        // Index 3 is the fourth tab. The click goes to the tab view that holds the custom view,
        // not to the custom view itself.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_bottom);
        ((View) tabs.getTabAt(3).getCustomView().getParent()).performClick();
        idle();
        return main.getWindow().getDecorView();
    }

    /** Taps a bottom tab of the home screen and returns the list of the channel it shows first. */
    protected static RecyclerView openTab(MainActivity main, int tab, String firstCard) {
        // tab picks one of three tags, so only 0 to 2 are valid.
        main.getWindow().getDecorView().findViewWithTag(new String[]{"tab_one", "tab_two", "tab_three"}[tab]).performClick();
        waitUntil(() -> texts(main).contains(firstCard));
        ViewPager tabs = (ViewPager) main.findViewById(R.id.no_scroll_viewpager);
        View tabView = ((MainFragmentAdapter) tabs.getAdapter()).getItem(tab).getView();
        ViewPager channels = (ViewPager) tabView.findViewById(R.id.pager_video);
        Fragment channel = ((ChannelPagerAdapter) channels.getAdapter()).getCurrentFragment();
        return (RecyclerView) channel.getView().findViewById(R.id.list_video);
    }

    /** Taps the list item showing this text and returns the page it opens. */
    protected static <T extends Activity> T openItem(Activity from, String text) {
        tapItem(from, text);
        return startedActivity(from);
    }

    /**
     * Taps the item of a list on screen (a RecyclerView or a ListView) that shows this text,
     * scrolling its list to it as a user would; waits for a list still loading.
     */
    protected static void tapItem(Activity activity, String text) {
        long end = System.currentTimeMillis() + 10000;
        Runnable tap;
        // Each round advances the looper 100 ms, until a list shows the text or 10 s of real time
        // pass.
        while ((tap = itemTap(activity.getWindow().getDecorView(), text)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no list item shows " + text);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        tap.run();
    }

    /**
     * The tap on the item that shows this text in a list on screen under root, its list scrolled to
     * it (a fling to the end of a RecyclerView loads its next page); null if no item shows it.
     */
    protected static Runnable itemTap(View root, String text) {
        for (View view : views(root, View.class)) {
            if (view instanceof RecyclerView && onScreen(view) && ((RecyclerView) view).getAdapter() != null) {
                RecyclerView list = (RecyclerView) view;
                for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
                    // Each position is scrolled to and laid out, so rows beyond the first screen
                    // are bound before their texts are searched.
                    list.scrollToPosition(pos);
                    relayout(list);
                    Runnable tap = rowTap(list, text);
                    if (tap != null) {
                        return tap;
                    }
                    // At the last item, if the list loaded more, pos-- undoes the loop's pos++, so
                    // this position is searched again up to the new count. pos > 0 means count is
                    // at least 2, so count - 2 in loadsMore is a valid position.
                    if (pos == list.getAdapter().getItemCount() - 1 && pos > 0 && loadsMore(list)) {
                        pos--;
                    }
                }
            } else if (view instanceof ListView && onScreen(view)) {
                ListView list = (ListView) view;
                for (int pos = 0; pos < list.getCount(); pos++) {
                    list.setSelection(pos);
                    relayout(list);
                    Runnable tap = rowTap(list, text);
                    if (tap != null) {
                        return tap;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The tap on the list row, under list, that holds a text on screen with this text, as a finger
     * would give it: a ListView's row, or a RecyclerView's row that takes taps (not a header); or null.
     */
    private static Runnable rowTap(View list, String text) {
        for (TextView view : views(list, TextView.class)) {
            if (!onScreen(view) || !text.equals(view.getText().toString())) {
                continue;
            }
            // This climbs from the text to its row. A ListView row is the list's direct child; a
            // RecyclerView row also needs a click listener.
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                View item = row;
                if (row.getParent() instanceof ListView) {
                    ListView rows = (ListView) row.getParent();
                    // The child index counts from the first visible row: first visible 4 and child
                    // 2 gives position 6.
                    int at = rows.getFirstVisiblePosition() + rows.indexOfChild(row);
                    // The tap is returned, not run, so the caller runs it once the search is over.
                    return () -> rows.performItemClick(item, at, rows.getItemIdAtPosition(at));
                }
                if (row.getParent() instanceof RecyclerView && row.hasOnClickListeners()) {
                    // Rows without a click listener, such as headers, are passed over, and the
                    // climb goes on.
                    return item::performClick;
                }
            }
        }
        return null;
    }

    /** Flings the list onto its last item, as a user would at its end; true if that loaded more items. */
    private static boolean loadsMore(RecyclerView list) {
        int count = list.getAdapter().getItemCount();
        // Jumping to the top, then near the end, makes the final fling a real scroll that the
        // list's scroll listeners see, even if it already sat at its end.
        list.scrollToPosition(0);
        relayout(list);
        list.scrollToPosition(count - 2);
        relayout(list);
        scrollToEnd(list);
        // This waits up to 3 s of real time for the item count to grow.
        long end = System.currentTimeMillis() + 3000;
        while (list.getAdapter().getItemCount() == count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return list.getAdapter().getItemCount() > count;
    }

    /** Flings the list to its last row and lets it come to rest. */
    protected static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // At most 200 steps of 20 ms, 4 s of looper time, for the scroll to come to rest.
        for (int i = 0; i < 200 && list.getScrollState() != RecyclerView.SCROLL_STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last dialog showing of this type, or null (the home screen's guide may show above it). */
    protected static <T extends Dialog> T shownDialog(Class<T> type) {
        return shownDialog(type, View.NO_ID);
    }

    /** The last dialog showing that holds a view with this id, or null. */
    protected static Dialog shownDialogWith(int id) {
        return shownDialog(Dialog.class, id);
    }

    private static <T extends Dialog> T shownDialog(Class<T> type, int id) {
        T found = null;
        // Dialogs are kept in the order shown, so the last match wins. Dismissed ones fail
        // isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // An id of NO_ID accepts any dialog of the type.
            if (type.isInstance(dialog) && dialog.isShowing() && (id == View.NO_ID || dialog.findViewById(id) != null)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    /** Types into the comment dialog shown and sends it (the dialog sends 100 ms after it closes). */
    protected static Dialog writeInDialog(String text) {
        Dialog dialog = shownDialogWith(R.id.comment_edit);
        if (dialog == null) {
            throw new AssertionError("no comment dialog shown, latest: " + ShadowDialog.getLatestDialog());
        }
        ((EditText) dialog.findViewById(R.id.comment_edit)).append(text);
        // The text is appended to whatever the field already holds.
        dialog.findViewById(R.id.comment_submit).performClick();
        // Idling past the 100 ms delay means the send has gone out when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return dialog;
    }

    /** Lets Dexter's permission screen (a share asks for storage) find it granted, then picks this target in the share dialog. */
    protected static void shareTo(Activity from, int target) {
        // Granted before the permission activity is created, so that activity finds it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This creates Dexter's permission screen that the share started, so it can answer.
        startedActivity(from);
        waitUntil(() -> shownDialogWith(target) != null);
        shownDialogWith(target).findViewById(target).performClick();
    }

    /** Shares to QQ from the share dialog the activity asked for, and waits until QQ has the share. */
    protected static void shareToQq(Activity from) {
        // Cleared so that a share from an earlier step cannot satisfy the wait.
        QQManager.lastShared = null;
        shareTo(from, R.id.share_qq);
        waitUntil(() -> QQManager.lastShared != null);
    }

    /** The URL the page's web view loaded, once it has loaded one. */
    protected static String loadedUrl(Activity page) {
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        waitUntil(() -> web.getLastLoadedUrl() != null);
        return web.getLastLoadedUrl();
    }

    protected static <T> T last(List<T> list) {
        // An empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }
}
