package com.ca.arcflash.service.common;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the nodes whose activity log is synchronised to the central console.
 */
public class ActivityLogSyncher {
	private static final ActivityLogSyncher instance = new ActivityLogSyncher();
	private final Set<String> nodes = ConcurrentHashMap.newKeySet();

	private ActivityLogSyncher() {
	}

	public static ActivityLogSyncher getInstance() {
		return instance;
	}

	public void addVM(String nodeUUID) {
		if (nodeUUID != null) {
			nodes.add(nodeUUID);
		}
	}
}
