/*
 * Carries one plan's backup settings: a folder destination with its account or a recovery point
 * server setting, whether the plan is disabled, the throttle windows, and the full, incremental
 * and resync schedules that share one start time. Each setter stores the reference it gets, so
 * lists and schedule objects stay shared with the caller.
 */
package com.ca.arcflash.webservice.data.backup;

import java.util.List;

/**
 * The backup settings the backup services share.
 */
public class BackupConfiguration {
	private String planGUID;
	private String destination;
	private String userName;
	private String password;
	/**
	 * A boolean choosing between two kinds of destination; the folder strings and
	 * backupRpsDestSetting can both be set at once, and setting one does not clear the other.
	 */
	private boolean d2dOrRPSDestType;
	private BackupRPSDestSetting backupRpsDestSetting;
	private boolean disablePlan;

	public String getPlanGUID() {
		return planGUID;
	}

	public void setPlanGUID(String planGUID) {
		this.planGUID = planGUID;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isD2dOrRPSDestType() {
		return d2dOrRPSDestType;
	}

	public void setD2dOrRPSDestType(boolean d2dOrRPSDestType) {
		this.d2dOrRPSDestType = d2dOrRPSDestType;
	}

	public BackupRPSDestSetting getBackupRpsDestSetting() {
		return backupRpsDestSetting;
	}

	public void setBackupRpsDestSetting(BackupRPSDestSetting backupRpsDestSetting) {
		this.backupRpsDestSetting = backupRpsDestSetting;
	}

	public boolean isDisablePlan() {
		return disablePlan;
	}

	public void setDisablePlan(boolean disablePlan) {
		this.disablePlan = disablePlan;
	}

	/**
	 * The list is the same object the setter received, so later changes the caller makes to it
	 * show here.
	 */
	private List<ThrottleItem> throttleSchedule;

	/**
	 * The windows of the day in which the backups are throttled; none, or null, throttles nothing.
	 */
	public List<ThrottleItem> getThrottleSchedule() {
		return throttleSchedule;
	}

	public void setThrottleSchedule(List<ThrottleItem> throttleSchedule) {
		this.throttleSchedule = throttleSchedule;
	}

	/**
	 * For example, with an interval of 90 the second run falls 90 × 60,000 = 5,400,000 ms after
	 * startTime.
	 */
	private long startTime;
	/**
	 * Each schedule is null until set; the class supplies no default for any of the three.
	 */
	private BackupSchedule fullBackupSchedule;
	private BackupSchedule incrementalBackupSchedule;
	private BackupSchedule resyncBackupSchedule;

	/**
	 * When the schedules start (milliseconds since 1970); each runs every interval minutes from then.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public BackupSchedule getFullBackupSchedule() {
		return fullBackupSchedule;
	}

	public void setFullBackupSchedule(BackupSchedule fullBackupSchedule) {
		this.fullBackupSchedule = fullBackupSchedule;
	}

	public BackupSchedule getIncrementalBackupSchedule() {
		return incrementalBackupSchedule;
	}

	public void setIncrementalBackupSchedule(BackupSchedule incrementalBackupSchedule) {
		this.incrementalBackupSchedule = incrementalBackupSchedule;
	}

	public BackupSchedule getResyncBackupSchedule() {
		return resyncBackupSchedule;
	}

	public void setResyncBackupSchedule(BackupSchedule resyncBackupSchedule) {
		this.resyncBackupSchedule = resyncBackupSchedule;
	}
}
