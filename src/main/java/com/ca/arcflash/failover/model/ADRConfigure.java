package com.ca.arcflash.failover.model;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The disk layout a full-machine backup session records (the session's AdrConfigure.xml): its
 * disks, and whether the machine boots with UEFI.
 */
public class ADRConfigure {
	private SortedSet<Disk> disks = new TreeSet<Disk>();
	private boolean uefi;

	public SortedSet<Disk> getDisks() {
		return disks;
	}

	public void setDisks(SortedSet<Disk> disks) {
		this.disks = disks;
	}

	public boolean isUefi() {
		return uefi;
	}

	public void setUefi(boolean uefi) {
		this.uefi = uefi;
	}
}
