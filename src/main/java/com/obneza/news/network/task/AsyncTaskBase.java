package com.obneza.news.network.task;

import android.os.AsyncTask;

/**
 * 后台任务的基类
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
