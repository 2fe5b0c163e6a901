/*
 * Sets up the app process when it starts and keeps a list of live BaseActivity instances. onCreate
 * stores the static context and then runs init, which installs crash handling and sets up helpers,
 * networking, analytics and push. init also posts further setup (sharing platforms and analytics
 * options) to the main looper. Push notification clicks read the activity list to choose how to
 * open content. exit, getCurrentContext, hasStartedHomePage and getHomePage also read that list,
 * which changes only through addActivity and removeActivity.
 */
package com.obneza.news;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.markmjw.platform.PlatformConfig;

import com.obneza.news.data.constants.ChannelType;
import com.obneza.news.data.constants.SharePlatform;
import com.obneza.news.manager.AppInitManager;
import com.obneza.news.manager.VolleyManager;
import com.obneza.news.tools.ChannelUtil;
import com.obneza.news.ui.BaseActivity;
import com.obneza.news.ui.CusWebViewActivity;
import com.obneza.news.ui.ImagePageActivity;
import com.obneza.news.ui.LivePageActivity;
import com.obneza.news.ui.MainActivity;
import com.obneza.news.ui.NewsPageActivity;
import com.obneza.news.ui.QuestionPageActivity;
import com.obneza.news.ui.SpecialActivity;
import com.obneza.news.ui.VideoPageJieCaoActivity;
import com.obneza.news.ui.vrplayer.VrPlayerActivity;
import com.obneza.news.util.AppHelper;
import com.obneza.news.util.CrashHandler;
import com.obneza.news.util.FileUtils;
import com.obneza.news.util.Logger;
import com.karumi.dexter.Dexter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyApplication extends MultiDexApplication {
    private static final String PREF_FIRST_LAUNCH = "first_launch";
    /**
     * Static handle to the application, assigned in onCreate, so it stays null until the process
     * has created the application.
     */
    public static MyApplication gContext;
    private Handler mHandler;
    public static PushAgent pushAgent;
    /**
     * Copy-on-write lets the loops in exit and the lookups iterate while activities register or
     * unregister, with no ConcurrentModificationException; for example, finish() may lead to
     * removeActivity during the exit loop. Insertion order is kept, so the last element is the
     * most recently added.
     */
    private List<BaseActivity> mActivities = new CopyOnWriteArrayList<BaseActivity>();
    public static int getCoupons = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be assigned before init(), because every initializer below receives gContext.
        gContext = this;
        mHandler = new Handler();

        init();
    }
    private void init() {
        // On API 24 and above this installs a VM policy built with no detections enabled,
        // replacing the policy that was active before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        AppHelper.getInstance().init(gContext);

        // This local handler shadows the field; work posted through it runs on a later pass of the
        // main looper, after init has returned.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        // 程序崩溃的收集
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        Dexter.initialize(gContext);
        AppHelper.getInstance().init(gContext);
        VolleyManager.init(gContext);
        // Because this block is deferred, the code later in init cannot rely on sharing config,
        // AppInitManager or the MobclickAgent settings being in place.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FileUtils.createNoMediaFile();

                AppInitManager.getInstance(gContext).init();

                PlatformConfig.getInstance().initWeibo(SharePlatform.WEIBO.APP_ID, SharePlatform.WEIBO.APP_SECRET,
                        SharePlatform.WEIBO.REDIRECT_URL, "")
                        .initWechat(SharePlatform.WECHAT.APP_ID, SharePlatform.WECHAT.APP_SECRET,
                                SharePlatform.WECHAT.SCOPE, SharePlatform.WECHAT.REDIRECT_URL)
                        .initQQ(SharePlatform.QQ.APP_ID, SharePlatform.QQ.APP_SECRET);

                MobclickAgent.setCatchUncaughtExceptions(true);
                MobclickAgent.setScenarioType(gContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
                MobclickAgent.setDebugMode(false);
            }
        });
        // Analytics starts only when a non-empty channel is found; a null or empty channel skips
        // startWithConfigure entirely.
        String from = ChannelUtil.getChannel(gContext);
        Logger.log("TAG", "渠道号===" + from);
        if (!TextUtils.isEmpty(from)) {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(gContext,
                    "YOUR_UMENG_APP_KEY", from));
        }

        pushAgent = PushAgent.getInstance(gContext);

        // The result of this first call is discarded; the next line queries registration again for
        // logging.
        pushAgent.isRegistered();
        Log.e("boolean", pushAgent.isRegistered() + "" + pushAgent.getRegistrationId());
        pushAgent.setDebugMode(true);
        pushAgent.enable();
        pushAgent.onAppStart();

        // Custom (non-notification) push messages are only logged, and the logging is moved onto
        // the main thread.
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage uMessage) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("PetApplication", "dealWithCustomAction:" + uMessage.custom + " " + uMessage.text);
                    }
                });

            }
        };
        pushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(final Context context, UMessage uMessage) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log("PetApplication", "dealWithCustomAction:" + uMessage.custom + " " + uMessage.text);

                        // The extras must carry numeric "id" and "type" strings; a missing or
                        // non-numeric value makes valueOf throw, the catch below logs it, and
                        // nothing is opened. For example, id "42" with type equal to NEWS's code
                        // opens news page 42.
                        Map<String, String> extras = uMessage.extra; // 消息字典

                        try {
                            long id = Long.valueOf(extras.get("id"));
                            int type = Integer.valueOf(extras.get("type"));
                            String name = extras.get("title");
                            String url = extras.get("url");

                            // Open the target page directly if the app is already running, otherwise via the home page
                            if (mActivities.size() >= 1) {
                                toOurApp(context, type, name, url, id);
                            } else {
                                MainActivity.start(context, id, type, url, name);
                            }
                        } catch (Exception e) {
                            Logger.log(e);
                        }

                    }
                });

            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Scans ChannelType for the first constant whose code equals type and opens the matching page.
     * A type with no match, or a matching constant missing from the switch, opens nothing. Some
     * pages use only id, while NEWS and QUESTION also take url and title.
     */
    public static void toOurApp(final Context context, int type, String title, String url, long id) {
        ChannelType[] allTypes = ChannelType.values();
        for (ChannelType channelType : allTypes) {
            if (channelType.code == type) {
                switch (channelType) {
                    case SPECIAL_NEW:
                        SpecialActivity.start(context, id, title);
                        break;
                    case NEWS:
                        NewsPageActivity.launch(context, id, url, title);
                        break;
                    case IMAGES:
                        ImagePageActivity.start(context, id);
                        break;
                    case VIDEOS:
                        VideoPageJieCaoActivity.start(context, id);
                        break;
                    case VR:
                        VrPlayerActivity.start(context, id);
                        break;
                    case QUESTION:
                        QuestionPageActivity.start(context, id, url, title);
                        break;
                    case LIVES:
                        LivePageActivity.start(context, id);
                        break;
                    case OTHERS:
                        CusWebViewActivity.launch(context, url, title, false);
                        break;
                }
                // Leaves the scan after the first match, so any later constant with the same code
                // is never used.
                break;
            }
        }
    }

    public void addActivity(BaseActivity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        mActivities.remove(activity);
    }

    /**
     * Finishes every registered activity that is not already finishing and lets MobclickAgent save
     * its data. System.exit then ends the process, so nothing after this call runs.
     */
    public void exit() {
        for (Activity activity : mActivities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        MobclickAgent.onKillProcess(gContext);
        System.exit(0);
    }

    /**
     * Returns the most recently added activity, or null when none are registered.
     */
    public BaseActivity getCurrentContext() {
        if (!mActivities.isEmpty()) {
            return mActivities.get(mActivities.size() - 1);
        }
        return null;
    }

    /**
     * True as soon as any registered activity is a MainActivity, in any position.
     */
    public boolean hasStartedHomePage() {
        for (Activity activity : mActivities) {
            if (activity instanceof MainActivity) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first MainActivity in registration order, or null when none is registered.
     */
    public MainActivity getHomePage() {
        for (Activity activity : mActivities) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        return null;
    }

}
