package com.ca.arcflash.webservice.data.syncdata;

/**
 * The central console's request for this node's data: all of it, or only when it changed.
 */
public class SyncRequest {
	private boolean fullSync;

	public boolean isFullSync() {
		return fullSync;
	}

	public void setFullSync(boolean fullSync) {
		this.fullSync = fullSync;
	}
}
