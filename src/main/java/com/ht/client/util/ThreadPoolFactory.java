/*
 * Lazily creates one fixed pool of three worker threads shared by all callers; any further tasks
 * wait in its queue.
 */
package com.ht.client.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: 后台任务(上传等)共用的线程池
 */
public class ThreadPoolFactory {
	private static ExecutorService pool;

	public static synchronized ExecutorService getInstance() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(3);
		}
		return pool;
	}
}
