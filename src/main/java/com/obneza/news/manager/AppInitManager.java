/*
 * Lazy singleton whose init creates the UserManager singleton, so saved login state is read back
 * from storage. Repeated init calls reuse that same instance.
 */
package com.obneza.news.manager;

import android.content.Context;

/**
 * 应用启动后（主线程空闲时）才做的初始化
 */
public class AppInitManager {

    private static AppInitManager instance;

    private final Context context;

    private AppInitManager(Context context) {
        // Keeps the application context so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInitManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppInitManager(context);
        }
        return instance;
    }

    public void init() {
        // 读回上次保存的登录状态
        UserManager.getInstance(context);
    }
}
