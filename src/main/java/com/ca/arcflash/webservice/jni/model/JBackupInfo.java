/*
 * Holds one session that NativeFacade.getRecentBackupsByServerTime lists, and each newest backup
 * of a kind in JBackupInfoSummary; plain properties with no checks.
 */
package com.ca.arcflash.webservice.jni.model;

import java.util.Date;

/**
 * A backup session as the engine lists it.
 */
public class JBackupInfo {
	private long sessionNumber;
	private Date time;
	/**
	 * Compared with that call's backupType and backupStatus arguments, where an argument below 0
	 * takes every type or status.
	 */
	private int backupType;
	private int backupStatus;

	public long getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(long sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public int getBackupStatus() {
		return backupStatus;
	}

	public void setBackupStatus(int backupStatus) {
		this.backupStatus = backupStatus;
	}
}
