/*
 * Reports each non-null uncaught throwable to MobclickAgent, then hands it to the default handler
 * captured at construction, so build this before installing it as default.
 */
package com.obneza.news.util;

import com.obneza.news.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (ex != null) {
			MobclickAgent.reportError(MyApplication.gContext, ex);
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
