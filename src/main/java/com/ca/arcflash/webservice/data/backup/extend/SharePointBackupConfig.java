package com.ca.arcflash.webservice.data.backup.extend;

import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.RetentionPolicy;

import java.util.List;

/**
 * A SharePoint backup plan: its nodes, where they are backed up, how long backups are kept.
 */
public class SharePointBackupConfig {
	private String planGlobalGuid;
	private String planGuid;
	private List<SharePointNode> sharePointNodeList;
	private String destination;
	private String userName;
	private String password;
	private boolean d2dOrRPSDestType;
	private BackupRPSDestSetting backupRpsDestSetting;
	private RetentionPolicy retentionPolicy;
	private int retentionCount;
	private int backupDataFormat;
	private AdvanceSchedule advanceSchedule;
	private boolean disablePlan;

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
}
