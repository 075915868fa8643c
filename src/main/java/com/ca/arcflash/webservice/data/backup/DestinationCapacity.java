package com.ca.arcflash.webservice.data.backup;

/**
 * The space of a backup destination: its volume's size and free space, and the bytes its backups take.
 */
public class DestinationCapacity {
	private long totalVolumeSize;
	private long totalFreeSize;
	private long backupSize;

	public long getTotalVolumeSize() {
		return totalVolumeSize;
	}

	public void setTotalVolumeSize(long totalVolumeSize) {
		this.totalVolumeSize = totalVolumeSize;
	}

	public long getTotalFreeSize() {
		return totalFreeSize;
	}

	public void setTotalFreeSize(long totalFreeSize) {
		this.totalFreeSize = totalFreeSize;
	}

	public long getBackupSize() {
		return backupSize;
	}

	public void setBackupSize(long backupSize) {
		this.backupSize = backupSize;
	}
}
