package com.ca.arcflash.ha.model;

/**
 * A snapshot of a node's standby VM: the backup session it holds and its snapshot and bootable
 * snapshot.
 */
public class VMSnapshotsInfo {
	private String sessionName;
	private String sessionGuid;
	private String desc;
	private long timestamp;
	private String snapGuid;
	private String bootableSnapGuid;

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setSnapGuid(String snapGuid) {
		this.snapGuid = snapGuid;
	}

	public void setBootableSnapGuid(String bootableSnapGuid) {
		this.bootableSnapGuid = bootableSnapGuid;
	}
}
