package com.ca.arcflash.failover.model;

/**
 * A disk of a backed up machine: its signature (the session keeps it as disk&lt;signature&gt;.D2D),
 * its size in bytes, and whether it holds the system volume. Disks sort by signature.
 */
public class Disk implements Comparable<Disk> {
	private long signature;
	private long size;
	private boolean systemVolume;

	public long getSignature() {
		return signature;
	}

	public void setSignature(long signature) {
		this.signature = signature;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isSystemVolume() {
		return systemVolume;
	}

	public void setSystemVolume(boolean systemVolume) {
		this.systemVolume = systemVolume;
	}

	@Override
	public int compareTo(Disk other) {
		return Long.compare(signature, other.signature);
	}
}
