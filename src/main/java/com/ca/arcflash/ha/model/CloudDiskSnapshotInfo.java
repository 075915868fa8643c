package com.ca.arcflash.ha.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The snapshot of one disk of a session in the cloud: the volume and its snapshot and bootable
 * snapshot.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CloudDiskSnapshotInfo {
	private String volumeId;
	private String snapshotId;
	private String bootableSnapshotId;

	public String getVolumeId() {
		return volumeId;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public String getbootableSnapshotId() {
		return bootableSnapshotId;
	}
}
