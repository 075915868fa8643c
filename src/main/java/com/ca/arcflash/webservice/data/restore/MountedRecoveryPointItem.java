/*
 * Holds a single long, mountDiskSignature, set and read as is and 0 until set.
 */
package com.ca.arcflash.webservice.data.restore;

public class MountedRecoveryPointItem {
	private long mountDiskSignature;

	public long getMountDiskSignature() {
		return mountDiskSignature;
	}

	public void setMountDiskSignature(long mountDiskSignature) {
		this.mountDiskSignature = mountDiskSignature;
	}
}
