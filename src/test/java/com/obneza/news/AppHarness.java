package com.obneza.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obneza.news.manager.UserManager;
import com.obneza.news.server.NewsServer;
import com.obneza.news.ui.LoginActivity;
import com.obneza.news.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the stand-in server on loopback, ApiUrls pointed at it, and the
 * activities created by Robolectric from the manifest. Requests run on real threads, so the main
 * looper is idled until what a test waits for has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static NewsServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = NewsServer.start(0);
            System.setProperty("obneza.api.host", server.baseUrl());
        }
    }

    @After
    public void endProcess() throws Exception {
        newProcess();
    }

    /**
     * After each test, what a new process starts without: the app's singletons and the event bus's
     * subscribers (Robolectric keeps static state between tests; it clears the preferences).
     */
    protected static void newProcess() throws Exception {
        for (String name : new String[]{"manager.UserManager.instance", "manager.AppInitManager.instance",
                "util.AppHelper.instance", "util.DeviceUtils.sDeviceId"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName("com.obneza.news." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        MyApplication.getCoupons = 0;
        Object bus = de.greenrobot.event.EventBus.getDefault();
        for (String name : new String[]{"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            Field field = bus.getClass().getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(bus)).clear();
        }
    }

    /** Starts the launcher activity and waits until the home tab shows its cards. */
    protected MainActivity launchMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        waitUntil(() -> texts(activity).size() > 8);
        return activity;
    }

    /** Creates, starts and resumes the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startedActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in with a phone number through the login page, as a user would, with the code the server sent. */
    protected static void loginByPhone(Activity from, String phone) {
        LoginActivity.start(from);
        LoginActivity login = startedActivity(from);
        ((EditText) login.findViewById(R.id.tv_phone)).setText(phone);
        login.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> server.lastSmsCode(phone) != null);
        waitUntil(() -> login.findViewById(R.id.tv_send).isEnabled());
        ((EditText) login.findViewById(R.id.tv_password)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(() -> UserManager.getInstance(login).isLoggedIn());
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts the activity shows on the screen, in the order of its view tree. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
