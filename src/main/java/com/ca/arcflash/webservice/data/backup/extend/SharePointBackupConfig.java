/*
 * Collects all one SharePoint plan needs for its backups: the node list, a folder destination with
 * account or a recovery point server setting, retention, copy window, mail, the prePost and admin
 * accounts, throttle windows, and the full, incremental and resync schedules that share one start
 * time. It repeats the fields of BackupConfiguration, but the two classes are not related by type,
 * so a field added to one is not added to the other. Setters store the references they get,
 * without copying.
 */
package com.ca.arcflash.webservice.data.backup.extend;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.BackupSchedule;
import com.ca.arcflash.webservice.data.backup.RetentionPolicy;
import com.ca.arcflash.webservice.data.backup.ThrottleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A SharePoint backup plan: its nodes, where they are backed up, how long backups are kept.
 */
public class SharePointBackupConfig {
	/**
	 * Two separate identifiers, planGlobalGuid and planGuid; neither is derived from the other
	 * here.
	 */
	private String planGlobalGuid;
	private String planGuid;
	/**
	 * Starts as an empty ArrayList, so on a new instance the getter returns a list that nodes can
	 * be added to. setSharePointNodeList(null) replaces it, and the getter then returns null.
	 */
	private List<SharePointNode> sharePointNodeList = new ArrayList<SharePointNode>();
	private String destination;
	private String userName;
	private String password;
	/**
	 * Chooses between the folder fields and backupRpsDestSetting; both can be set at once, and
	 * setting one does not clear the other.
	 */
	private boolean d2dOrRPSDestType;
	private BackupRPSDestSetting backupRpsDestSetting;
	private RetentionPolicy retentionPolicy;
	/**
	 * Stored apart from the backup set count inside retentionPolicy; nothing keeps the two equal.
	 */
	private int retentionCount;
	/**
	 * Any int is accepted; the class keeps no list of valid formats.
	 */
	private int backupDataFormat;
	/**
	 * A copy window in days of the week and minutes of the day, so startMinute 60 and endMinute
	 * 300 give 01:00 to 05:00.
	 */
	private AdvanceSchedule advanceSchedule;
	private boolean disablePlan;
	/**
	 * Two accounts, prePost and admin, each a name and password stored independently of the
	 * destination account above.
	 */
	private String prePostUserName;
	private String prePostPassword;
	private String adminUserName;
	private String adminPassword;
	/**
	 * Null until set; the class creates no default mail settings.
	 */
	private BackupEmail email;
	private String planTaskUUID;
	/**
	 * One start time shared by the three schedules below; each schedule holds only its own enabled
	 * flag and interval.
	 */
	private long startTime;
	private BackupSchedule fullBackupSchedule;
	private BackupSchedule incrementalBackupSchedule;
	private BackupSchedule resyncBackupSchedule;

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}

	public String getPlanGuid() {
		return planGuid;
	}

	public void setPlanGuid(String planGuid) {
		this.planGuid = planGuid;
	}

	public List<SharePointNode> getSharePointNodeList() {
		return sharePointNodeList;
	}

	/**
	 * Keeps the caller's list itself, so changes made to it later show here.
	 */
	public void setSharePointNodeList(List<SharePointNode> sharePointNodeList) {
		this.sharePointNodeList = sharePointNodeList;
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

	public RetentionPolicy getRetentionPolicy() {
		return retentionPolicy;
	}

	public void setRetentionPolicy(RetentionPolicy retentionPolicy) {
		this.retentionPolicy = retentionPolicy;
	}

	public int getRetentionCount() {
		return retentionCount;
	}

	public void setRetentionCount(int retentionCount) {
		this.retentionCount = retentionCount;
	}

	public int getBackupDataFormat() {
		return backupDataFormat;
	}

	public void setBackupDataFormat(int backupDataFormat) {
		this.backupDataFormat = backupDataFormat;
	}

	public AdvanceSchedule getAdvanceSchedule() {
		return advanceSchedule;
	}

	public void setAdvanceSchedule(AdvanceSchedule advanceSchedule) {
		this.advanceSchedule = advanceSchedule;
	}

	public boolean isDisablePlan() {
		return disablePlan;
	}

	public void setDisablePlan(boolean disablePlan) {
		this.disablePlan = disablePlan;
	}

	public String getPrePostUserName() {
		return prePostUserName;
	}

	public void setPrePostUserName(String prePostUserName) {
		this.prePostUserName = prePostUserName;
	}

	public String getPrePostPassword() {
		return prePostPassword;
	}

	public void setPrePostPassword(String prePostPassword) {
		this.prePostPassword = prePostPassword;
	}

	public String getAdminUserName() {
		return adminUserName;
	}

	public void setAdminUserName(String adminUserName) {
		this.adminUserName = adminUserName;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public BackupEmail getEmail() {
		return email;
	}

	public void setEmail(BackupEmail email) {
		this.email = email;
	}

	public String getPlanTaskUUID() {
		return planTaskUUID;
	}

	public void setPlanTaskUUID(String planTaskUUID) {
		this.planTaskUUID = planTaskUUID;
	}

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

	/**
	 * Unlike the node list this has no initial value, so it stays null until setThrottleSchedule
	 * is called.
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
}
