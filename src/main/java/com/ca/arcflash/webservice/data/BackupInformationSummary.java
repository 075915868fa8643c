/*
 * Gathers what a backup status view shows: the newest full, incremental and resync recovery
 * points, how many recovery points there are, the destination's capacity, the data store's health
 * and running state, the recovery point server's details, retention, schedule flags and licence.
 * It holds no logic and is filled field by field through its setters, so any field never set stays
 * null, false or 0.
 */
package com.ca.arcflash.webservice.data;

import com.ca.arcflash.rps.webservice.data.datastore.DataStoreRunningState;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;

public class BackupInformationSummary {
	/**
	 * Each of the three newest points is null until set, and a summary may carry any of them
	 * without the others.
	 */
	private RecoveryPoint recentFullBackup;
	private RecoveryPoint recentIncrementalBackup;
	private RecoveryPoint recentResyncBackup;
	/**
	 * Stored as given; nothing here derives it from the three newest points.
	 */
	private int recoveryPointCount;
	/**
	 * A single long rather than a DestinationCapacity with its three sizes, so this class fixes no
	 * unit or breakdown.
	 */
	private long destinationCapacity;
	private boolean advanced;
	private AdvanceSchedule advanceSchedule;
	/**
	 * Kept apart from the periodEnabled of advanceSchedule, so setting one leaves the other
	 * unchanged.
	 */
	private boolean periodEnabled;
	/**
	 * Starts as null rather than UNKNOWN, so readers see null until setDsHealth is called.
	 */
	private RpsDataStoreHealthStatus dsHealth;
	private DataStoreRunningState dsRunningState;
	private RPSInfo rpsInfo;
	/**
	 * A string, not a Date, so its format is whatever the code filling the summary writes.
	 */
	private String mergeJobScheduleTime;
	/**
	 * Stored independently of backupSet; neither value is derived from the other here.
	 */
	private int retentionCount;
	private boolean inSchedule;
	private boolean backupSet;
	private String backupDestination;
	/**
	 * Null until set, so a caller reading isLicensed must check for null first.
	 */
	private LicInfo licInfo;

	public RecoveryPoint getRecentFullBackup() {
		return recentFullBackup;
	}

	public void setRecentFullBackup(RecoveryPoint recentFullBackup) {
		this.recentFullBackup = recentFullBackup;
	}

	public RecoveryPoint getRecentIncrementalBackup() {
		return recentIncrementalBackup;
	}

	public void setRecentIncrementalBackup(RecoveryPoint recentIncrementalBackup) {
		this.recentIncrementalBackup = recentIncrementalBackup;
	}

	public RecoveryPoint getRecentResyncBackup() {
		return recentResyncBackup;
	}

	public void setRecentResyncBackup(RecoveryPoint recentResyncBackup) {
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

	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}

	public AdvanceSchedule getAdvanceSchedule() {
		return advanceSchedule;
	}

	public void setAdvanceSchedule(AdvanceSchedule advanceSchedule) {
		this.advanceSchedule = advanceSchedule;
	}

	public boolean isPeriodEnabled() {
		return periodEnabled;
	}

	public void setPeriodEnabled(boolean periodEnabled) {
		this.periodEnabled = periodEnabled;
	}

	public RpsDataStoreHealthStatus getDsHealth() {
		return dsHealth;
	}

	public void setDsHealth(RpsDataStoreHealthStatus dsHealth) {
		this.dsHealth = dsHealth;
	}

	public DataStoreRunningState getDsRunningState() {
		return dsRunningState;
	}

	public void setDsRunningState(DataStoreRunningState dsRunningState) {
		this.dsRunningState = dsRunningState;
	}

	public RPSInfo getRpsInfo() {
		return rpsInfo;
	}

	public void setRpsInfo(RPSInfo rpsInfo) {
		this.rpsInfo = rpsInfo;
	}

	public String getMergeJobScheduleTime() {
		return mergeJobScheduleTime;
	}

	public void setMergeJobScheduleTime(String mergeJobScheduleTime) {
		this.mergeJobScheduleTime = mergeJobScheduleTime;
	}

	public int getRetentionCount() {
		return retentionCount;
	}

	public void setRetentionCount(int retentionCount) {
		this.retentionCount = retentionCount;
	}

	public boolean isInSchedule() {
		return inSchedule;
	}

	public void setInSchedule(boolean inSchedule) {
		this.inSchedule = inSchedule;
	}

	public boolean isBackupSet() {
		return backupSet;
	}

	public void setBackupSet(boolean backupSet) {
		this.backupSet = backupSet;
	}

	public String getBackupDestination() {
		return backupDestination;
	}

	public void setBackupDestination(String backupDestination) {
		this.backupDestination = backupDestination;
	}

	public LicInfo getLicInfo() {
		return licInfo;
	}

	public void setLicInfo(LicInfo licInfo) {
		this.licInfo = licInfo;
	}
}
