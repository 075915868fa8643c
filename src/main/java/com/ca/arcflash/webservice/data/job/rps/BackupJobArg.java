/*
 * Carries the arguments of one job for a backup node as a plain bean, with one getter and one
 * setter per field and no checks. The job is filled field by field, so any long, int or boolean
 * that is never set stays 0 or false.
 */
package com.ca.arcflash.webservice.data.job.rps;

/**
 * A job a recovery point server runs for a backup node.
 */
public class BackupJobArg {
	private long jobId;
	private String jobName;
	/**
	 * jobType is a long and backupType is an int. They are two separate codes, and nothing here
	 * converts one into the other.
	 */
	private long jobType;
	private int backupType;
	private String planGlobalGuid;
	private String d2dUUID;
	private String d2dName;
	/**
	 * periodRetentionFlag is a raw int, 0 until set, and is not decoded here.
	 */
	private int periodRetentionFlag;
	private String dataStoreUUID;
	private String policyUUID;
	/**
	 * scheduledTime is a long whose unit is not fixed in this class. It reads 0 when never set.
	 */
	private long scheduledTime;
	/**
	 * manual defaults to false, so a job built without calling setManual reads as not manual.
	 */
	private boolean manual;
	/**
	 * oriJobID and retryTimes are stored as given. Nothing here links oriJobID to jobId or
	 * increments retryTimes.
	 */
	private long oriJobID;
	private int retryTimes;

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public long getJobType() {
		return jobType;
	}

	public void setJobType(long jobType) {
		this.jobType = jobType;
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}

	public String getD2dUUID() {
		return d2dUUID;
	}

	public void setD2dUUID(String d2dUUID) {
		this.d2dUUID = d2dUUID;
	}

	public String getD2dName() {
		return d2dName;
	}

	public void setD2dName(String d2dName) {
		this.d2dName = d2dName;
	}

	public int getPeriodRetentionFlag() {
		return periodRetentionFlag;
	}

	public void setPeriodRetentionFlag(int periodRetentionFlag) {
		this.periodRetentionFlag = periodRetentionFlag;
	}

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}

	public String getPolicyUUID() {
		return policyUUID;
	}

	public void setPolicyUUID(String policyUUID) {
		this.policyUUID = policyUUID;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public long getOriJobID() {
		return oriJobID;
	}

	public void setOriJobID(long oriJobID) {
		this.oriJobID = oriJobID;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}
}
