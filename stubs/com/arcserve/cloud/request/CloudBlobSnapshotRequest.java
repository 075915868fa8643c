package com.arcserve.cloud.request;

import java.util.HashMap;

/**
 * Stand-in for the cloud provider's request on the blobs of a container and their snapshots.
 */
public class CloudBlobSnapshotRequest {
	private String storageAccount;
	private String container;
	private String source;
	private boolean snapshot;
	private String snapshotID;
	private String revertToDest;
	private HashMap<String, String> metadata = new HashMap<String, String>();

	public String getStorageAccount() {
		return storageAccount;
	}

	public void setStorageAccount(String storageAccount) {
		this.storageAccount = storageAccount;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public boolean isSnapshot() {
		return snapshot;
	}

	public void setSnapshot(boolean snapshot) {
		this.snapshot = snapshot;
	}

	public String getSnapshotID() {
		return snapshotID;
	}

	public void setSnapshotID(String snapshotID) {
		this.snapshotID = snapshotID;
	}

	public String getRevertToDest() {
		return revertToDest;
	}

	public void setRevertToDest(String revertToDest) {
		this.revertToDest = revertToDest;
	}

	public HashMap<String, String> getMetadata() {
		return metadata;
	}

	public void setMetadata(HashMap<String, String> metadata) {
		this.metadata = metadata;
	}
}
