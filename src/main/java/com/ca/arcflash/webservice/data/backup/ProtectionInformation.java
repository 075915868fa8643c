package com.ca.arcflash.webservice.data.backup;

import java.util.Date;

/**
 * How a node is protected by the backups of one type: how many recovery points, the newest one's
 * time and when the type's schedule runs next.
 */
public class ProtectionInformation {
	private int backupType;
	private int count;
	private Date lastBackupTime;
	private Date nextBackupTime;

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public Date getLastBackupTime() {
		return lastBackupTime;
	}

	public void setLastBackupTime(Date lastBackupTime) {
		this.lastBackupTime = lastBackupTime;
	}

	public Date getNextBackupTime() {
		return nextBackupTime;
	}

	public void setNextBackupTime(Date nextBackupTime) {
		this.nextBackupTime = nextBackupTime;
	}
}
