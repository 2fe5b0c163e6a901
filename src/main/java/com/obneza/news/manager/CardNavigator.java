/*
 * Opens the screen for a feed card or a favourite card according to its numeric type. The public
 * entry points differ only in where the activity comes from and how the download-error message is
 * shown. Each one wraps that message in a Runnable and passes it to a private dispatch method.
 * dispatchCard switches on card.getType() and starts the matching activity with the card's id, url
 * and title. A type it does not list opens nothing.
 */
package com.obneza.news.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.obneza.news.R;
import com.obneza.news.data.modle.news.BaseCard;
import com.obneza.news.data.modle.news.FavCard;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.ui.CusWebViewActivity;
import com.obneza.news.ui.H5SingleUrlActivity;
import com.obneza.news.ui.ImagePageActivity;
import com.obneza.news.ui.LivePageActivity;
import com.obneza.news.ui.NewsPageActivity;
import com.obneza.news.ui.QuestionPageActivity;
import com.obneza.news.ui.SpecialActivity;
import com.obneza.news.ui.VideoPageJieCaoActivity;
import com.obneza.news.ui.fragment.BaseFragment;
import com.obneza.news.ui.vrplayer.VrPlayerActivity;
import com.obneza.news.util.DeviceUtils;

/**
 * Card跳转辅助
 */
public class CardNavigator {

    /**
     * Uses the fragment's host activity; when the fragment is detached and getActivity returns
     * null, nothing opens and no message appears. The fragment itself must not be null.
     */
    public static void openCardFromFragment(BaseCard card, final BaseFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            dispatchCard(card, activity, new Runnable() {
                @Override
                public void run() {
                    fragment.showToastRes(R.string.download_url_error);
                }
            });
        }
    }

    /**
     * A null activity is ignored, and the error message is a plain short Toast tied to that
     * activity.
     */
    public static void openCard(BaseCard card, final Activity activity) {
        if (activity != null) {
            dispatchCard(card, activity, new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.download_url_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same as openCard, but the error message goes through the activity's own showToast.
     */
    public static void openCardFromActivity(BaseCard card, final BaseActivity activity) {
        if (activity != null) {
            dispatchCard(card, activity, new Runnable() {
                @Override
                public void run() {
                    activity.showToast(R.string.download_url_error);
                }
            });
        }
    }

    /**
     * A null card returns at once. The runnable runs only for type 18 when the card's url cannot
     * be handled.
     */
    private static void dispatchCard(BaseCard card, Activity activity, Runnable downloadErrorRunnable) {

        if (card == null) {
            return;
        }

        switch (card.getType()) {
            // 专题
            case 1:
                SpecialActivity.start(activity, card.getId(), card.getTitle());
                break;

            // 新闻
            case 2:
                NewsPageActivity.launch(activity, card.getId(), card.getUrl(), card.getTitle());
                break;

            // 组图
            case 3:
                ImagePageActivity.start(activity, card.getId());
                break;

            // 视频
            case 4:
                VideoPageJieCaoActivity.start(activity, card.getId());
                break;

            // 直播
            case 9:
                LivePageActivity.start(activity, card.getId());
                break;

            // VR
            case 11:
                VrPlayerActivity.start(activity, card.getId());
                break;

            // 问答页
            case 12:
                QuestionPageActivity.start(activity, card.getId(), card.getUrl(), card.getTitle(), false);
                break;

            // Opens H5SingleUrlActivity with the card's custom url under the extra key "url", not
            // the regular url that the other types use.
            case 13:
                Intent intent = new Intent(activity, H5SingleUrlActivity.class);
                intent.putExtra("url", card.getCustom_url());
                activity.startActivity(intent);
                break;

            // Types 16 and 17 share one path: the card url opens in CusWebViewActivity with an
            // empty second argument.
            case 16:
            case 17:
                CusWebViewActivity.launch(activity, card.getUrl(), "");

                break;

            case 18:
                // For type 18 the url is an action: an app-scheme link, an http link, or anything
                // else, which counts as an error.
                String action = card.getUrl();

                // An empty or null url runs the error runnable; the null check on the runnable
                // lets callers pass none.
                if (TextUtils.isEmpty(action)) {
                    if (downloadErrorRunnable != null) {
                        downloadErrorRunnable.run();
                    }
                } else {
                    if (action.startsWith("obneza://")) {
                        action = action.substring("obneza://".length());
                        DeviceUtils.openApp(activity, action);
                    } else if (action.startsWith("http")) {
                        ApkDownloadManager.getInstance(activity).
                                downloadApk(action, card.getTitle());
                    } else {
                        if (downloadErrorRunnable != null) {
                            downloadErrorRunnable.run();
                        }
                    }
                }

                break;
        }
    }

    /**
     * Favourite-card counterpart of openCardFromFragment; a detached fragment opens nothing.
     */
    public static void openFavCardFromFragment(FavCard card, final BaseFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            dispatchFavCard(card, activity, new Runnable() {
                @Override
                public void run() {
                    fragment.showToastRes(R.string.download_url_error);
                }
            });
        }
    }

    /**
     * Works like dispatchCard but for FavCard. A null card returns at once, only types 1 to 4, 9,
     * 11 and 12 open a screen, and the news and question pages take getShare_url where
     * dispatchCard takes getUrl.
     */
    private static void dispatchFavCard(FavCard card, Activity activity, Runnable downloadErrorRunnable) {

        if (card == null) {
            return;
        }

        switch (card.getType()) {
            // 专题
            case 1:
                SpecialActivity.start(activity, card.getId(), card.getTitle());
                break;

            // 新闻
            case 2:
                NewsPageActivity.launch(activity, card.getId(), card.getShare_url(), card.getTitle());
                break;

            // 组图
            case 3:
                ImagePageActivity.start(activity, card.getId());
                break;

            // 视频
            case 4:
                VideoPageJieCaoActivity.start(activity, card.getId());
                break;

            // 直播
            case 9:
                LivePageActivity.start(activity, card.getId());
                break;

            // VR
            case 11:
                VrPlayerActivity.start(activity, card.getId());
                break;

            // 问答页
            case 12:
                QuestionPageActivity.start(activity, card.getId(), card.getShare_url(), card.getTitle(), false);
                break;
        }
    }
}
