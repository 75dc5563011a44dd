/*
 * Application subclass with three jobs: it exposes itself through a static getInstance, lazily
 * builds one shared Volley request queue, and keeps a list of activities registered by addActivity
 * so that exitMain can finish them all.
 */
package com.ht.client.util;

import android.app.Activity;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.LinkedList;
import java.util.List;

/**
 * @Description: 应用程序,记录打开的Activity,以便一次全部关闭
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here, so getInstance returns null until the application has been created.
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 整个应用共用的Volley请求队列,其调度线程只启动一次
	 */
	public synchronized RequestQueue getRequestQueue() {
		// The method is synchronized so that two first callers cannot each build a queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有记录的Activity(不结束进程)
	 */
	public void exitMain() {
		// Activities are finished in registration order and then forgotten; the process keeps
		// running.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
