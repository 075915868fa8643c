package com.ca.arcflash.webservice.service.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One lock per remote folder, so that connecting, working in and disconnecting a folder do not
 * interleave between threads.
 */
public class RemoteFolderConnCache {
	private static final RemoteFolderConnCache instance = new RemoteFolderConnCache();
	private final Map<String, Lock> locks = new ConcurrentHashMap<String, Lock>();

	private RemoteFolderConnCache() {
	}

	public static RemoteFolderConnCache getInstance() {
		return instance;
	}

	/**
	 * The lock of the folder, ignoring case and a trailing separator; null for no folder.
	 */
	public Lock getLockByPath(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		return locks.computeIfAbsent(path.replaceFirst("[\\\\/]$", "").toLowerCase(), key -> new ReentrantLock());
	}
}
