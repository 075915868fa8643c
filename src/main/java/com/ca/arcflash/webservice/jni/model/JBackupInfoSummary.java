/*
 * Holds what NativeFacade.GetBackupInfoSummary returns for one destination and node: three
 * JBackupInfo sessions and two totals. Each field is an independent plain property, so nothing
 * here ties recoveryPointCount to the sessions that are set, and any of the three sessions stays
 * null until set.
 */
package com.ca.arcflash.webservice.jni.model;

/**
 * The backups of a destination as the engine sums them up: the latest of each type, their count and the bytes they use.
 */
public class JBackupInfoSummary {
	private JBackupInfo recentFullBackup;
	private JBackupInfo recentIncrementalBackup;
	private JBackupInfo recentResyncBackup;
	private int recoveryPointCount;
	/**
	 * A long because byte totals soon pass the int limit of 2,147,483,647: 3 TB is
	 * 3,298,534,883,328 bytes.
	 */
	private long destinationCapacity;

	public JBackupInfo getRecentFullBackup() {
		return recentFullBackup;
	}

	public void setRecentFullBackup(JBackupInfo recentFullBackup) {
		this.recentFullBackup = recentFullBackup;
	}

	public JBackupInfo getRecentIncrementalBackup() {
		return recentIncrementalBackup;
	}

	public void setRecentIncrementalBackup(JBackupInfo recentIncrementalBackup) {
		this.recentIncrementalBackup = recentIncrementalBackup;
	}

	public JBackupInfo getRecentResyncBackup() {
		return recentResyncBackup;
	}

	public void setRecentResyncBackup(JBackupInfo recentResyncBackup) {
		this.recentResyncBackup = recentResyncBackup;
	}

	public int getRecoveryPointCount() {
		return recoveryPointCount;
	}

	public void setRecoveryPointCount(int recoveryPointCount) {
		this.recoveryPointCount = recoveryPointCount;
	}

	public long getDestinationCapacity() {
		return destinationCapacity;
	}

	public void setDestinationCapacity(long destinationCapacity) {
		this.destinationCapacity = destinationCapacity;
	}
}
