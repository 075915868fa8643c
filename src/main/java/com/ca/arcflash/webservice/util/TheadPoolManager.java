package com.ca.arcflash.webservice.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The web service's shared thread pools, one per name, made at their first use.
 */
public class TheadPoolManager {
	private static final Map<String, ExecutorService> pools = new HashMap<String, ExecutorService>();

	public static synchronized ExecutorService getThreadPool(String name) {
		ExecutorService pool = pools.get(name);
		if (pool == null) {
			pool = Executors.newCachedThreadPool();
			pools.put(name, pool);
		}
		return pool;
	}
}
