/*
 * Describes one recovery point as a plain bean: an id, a time, int codes for backup type, backup
 * status and catalog status, and a flag. Each setter stores its argument unchanged, and the ints
 * are not decoded here.
 */
package com.ca.arcflash.webservice.data.restore;

import java.util.Date;

public class RecoveryPoint {
	private long sessionID;
	/**
	 * time is a java.util.Date held by reference. Mutating the Date passed to setTime, or the one
	 * returned by getTime, changes this recovery point's time.
	 */
	private Date time;
	/**
	 * backupType and backupStatus read as 0 until set, so an unfilled point cannot be told from
	 * one whose code is 0.
	 */
	private int backupType;
	private int backupStatus;
	private boolean backupSetFlag;

	public long getSessionID() {
		return sessionID;
	}

	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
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

	public boolean isBackupSetFlag() {
		return backupSetFlag;
	}

	public void setBackupSetFlag(boolean backupSetFlag) {
		this.backupSetFlag = backupSetFlag;
	}

	/**
	 * An unfilled catalogStatus reads as 0, so callers cannot tell an omitted status from a real
	 * status of 0.
	 */
	private int catalogStatus;

	/**
	 * The status of the recovery point's catalog, given only when asked for.
	 */
	public int getCatalogStatus() {
		return catalogStatus;
	}

	public void setCatalogStatus(int catalogStatus) {
		this.catalogStatus = catalogStatus;
	}
}
