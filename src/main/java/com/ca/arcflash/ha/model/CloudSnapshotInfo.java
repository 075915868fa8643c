package com.ca.arcflash.ha.model;

import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The snapshots of a node's VM in the cloud, kept as XML in the cloud storage: the VM and its
 * sessions' snapshots in their sequence.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CloudSnapshotInfo {
	private String vmId;
	private String vmName;
	private SortedSet<CloudSnapshotSessionInfo> vmSnapshots = new TreeSet<CloudSnapshotSessionInfo>();

	public String getVmId() {
		return vmId;
	}

	public String getVmName() {
		return vmName;
	}

	public SortedSet<CloudSnapshotSessionInfo> getVmSnapshots() {
		return vmSnapshots;
	}
}
