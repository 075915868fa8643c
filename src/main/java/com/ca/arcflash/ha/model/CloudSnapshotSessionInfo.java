package com.ca.arcflash.ha.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The snapshot of one backup session of a VM in the cloud: the VM's snapshot (vmSid) and its parent,
 * the session, and the snapshots of its disks. Sessions sort by time, then GUID.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CloudSnapshotSessionInfo implements Comparable<CloudSnapshotSessionInfo> {
	private String vmSid;
	private String parentVmSid;
	private String sessionName;
	private String sessionGUID;
	private String snapshotDesc;
	private long timeStamp;
	private String sessionSnapshotGuid;
	private String sessionBootableSnapshotGuid;
	private List<CloudDiskSnapshotInfo> diskSnapshots = new ArrayList<CloudDiskSnapshotInfo>();

	public String getVmSid() {
		return vmSid;
	}

	public void setParentVmSid(String parentVmSid) {
		this.parentVmSid = parentVmSid;
	}

	public String getSessionName() {
		return sessionName;
	}

	public String getSessionGUID() {
		return sessionGUID;
	}

	public String getSnapshotDesc() {
		return snapshotDesc;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getSessionSnapshotGuid() {
		return sessionSnapshotGuid;
	}

	public String getSessionBootableSnapshotGuid() {
		return sessionBootableSnapshotGuid;
	}

	public List<CloudDiskSnapshotInfo> getDiskSnapshots() {
		return diskSnapshots;
	}

	@Override
	public int compareTo(CloudSnapshotSessionInfo other) {
		int order = Long.compare(timeStamp, other.timeStamp);
		return order != 0 ? order : String.valueOf(sessionGUID).compareTo(String.valueOf(other.sessionGUID));
	}
}
