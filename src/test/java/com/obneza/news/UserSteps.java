package com.obneza.news;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.obneza.news.manager.RequestSigner;
import com.obneza.news.manager.UserManager;
import com.obneza.news.ui.LoginActivity;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.robolectric.Shadows.shadowOf;

/** Steps a user takes in the comment, collect and question jobs, shared by their tests. */
abstract class UserSteps extends AppHarness {

    /** Taps the list item showing this text (scrolling its list to it) and returns the page it opens. */
    static <T extends Activity> T openItem(Activity from, String text) {
        tapItem(from.getWindow().getDecorView(), text);
        return startedActivity(from);
    }

    /** Taps the item of a shown RecyclerView or ListView under root that shows this text. */
    static void tapItem(View root, String text) {
        Runnable tap = itemTap(root, text);
        if (tap == null) {
            throw new AssertionError("no list item shows " + text);
        }
        tap.run();
    }

    private static Runnable itemTap(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
                list.scrollToPosition(pos);
                relayout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View item = list.getChildAt(i);
                    if (withText(item, text) != null) {
                        return item::performClick;
                    }
                }
            }
            return null;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int pos = 0; pos < list.getCount(); pos++) {
                list.setSelection(pos);
                relayout(list);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View item = list.getChildAt(i);
                    int at = list.getFirstVisiblePosition() + i;
                    if (withText(item, text) != null) {
                        return () -> list.performItemClick(item, at, list.getItemIdAtPosition(at));
                    }
                }
            }
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Runnable found = itemTap(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The user waits a second: delayed work and animations (the clock stands still otherwise) run. */
    static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the tab with this title on the screen and waits until its page has scrolled in. */
    static void tapTab(Activity activity, String title) {
        View screen = activity.getWindow().getDecorView();
        View tab = inTabStrip(screen, title, false);
        while (!tab.isClickable() && !tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        pause();
        // Robolectric draws no frames, so the scroll a frame would finish is finished here
        finishScrolls(screen);
        finishScrolls(screen);
    }

    /** The tab title with this text inside a tab strip (a horizontal scroller or a MagicIndicator). */
    private static View inTabStrip(View view, String title, boolean inStrip) {
        inStrip |= view instanceof HorizontalScrollView || view instanceof MagicIndicator;
        if (inStrip && view instanceof TextView && ((TextView) view).getText().toString().equals(title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = inTabStrip(((ViewGroup) view).getChildAt(i), title, inStrip);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void finishScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishScrolls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Waits until the page has the named content from the server (a field it loads, e.g. its detail). */
    static void waitForLoaded(Activity page, String field) {
        waitUntil(() -> {
            try {
                Field f = page.getClass().getDeclaredField(field);
                f.setAccessible(true);
                return f.get(page) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    static void relayout(View list) {
        list.measure(makeMeasureSpec(list.getWidth(), EXACTLY), makeMeasureSpec(list.getHeight(), EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The shown TextView under view with the given text, or null. */
    static TextView withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in on the login page the given page opened for a gated action, as a user would. */
    static void loginOnGate(Activity page, String phone) {
        LoginActivity login = startedActivity(page);
        ((EditText) login.findViewById(R.id.tv_phone)).setText(phone);
        login.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> server.lastSmsCode(phone) != null);
        waitUntil(() -> login.findViewById(R.id.tv_send).isEnabled());
        ((EditText) login.findViewById(R.id.tv_password)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(() -> UserManager.getInstance(login).isLoggedIn() && login.isFinishing());
    }

    /** Types into the shown comment dialog and sends it. */
    static Dialog writeInDialog(String text) {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.comment_edit) != null) {
                dialog = shown;
            }
        }
        if (dialog == null) {
            throw new AssertionError("no comment dialog shown, latest: " + ShadowDialog.getLatestDialog());
        }
        ((EditText) dialog.findViewById(R.id.comment_edit)).append(text);
        dialog.findViewById(R.id.comment_submit).performClick();
        // the dialog sends 100 ms after it closes
        pause();
        return dialog;
    }

    /** What another device sends to the server (a visitor there), signed as the app signs. */
    static void postFromOtherDevice(String api, String... keysAndValues) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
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
        http.setRequestProperty("SIGN", RequestSigner.computeSignature(params));
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!answer.contains("\"code\":200")) {
            throw new AssertionError(answer);
        }
    }
}
