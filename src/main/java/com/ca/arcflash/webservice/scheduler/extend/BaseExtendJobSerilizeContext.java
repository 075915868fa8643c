/*
 * Holds one node's job as plain fields behind getters and setters that neither check nor copy
 * anything, so a null or out-of-range value set here is read back unchanged; fields never set stay
 * null, 0 or false.
 */
package com.ca.arcflash.webservice.scheduler.extend;

/**
 * A job of a plan that was running when the web service stopped, as it is kept to be resumed.
 */
public class BaseExtendJobSerilizeContext {
	/**
	 * The plan is named twice, here and in planUUID; each is set on its own and nothing in this
	 * class keeps them in step.
	 */
	private String planGlobalGuid;
	private String nodeUUID;
	private String nodeName;
	private String jobName;
	/**
	 * Stored as given, with no unit or time zone applied here; 0 until set.
	 */
	private long scheduledTime;
	private int backupType;
	private int periodRetentionFlag;
	private boolean manual;
	/**
	 * The three recovery point server fields are independent; any may stay null, as no constructor
	 * or setter requires them.
	 */
	private String rpsDataStoreName;
	private String rpsDataStoreUUID;
	private String rpsPolicyUUID;
	private String planUUID;
	/**
	 * shrmemid and oriJobID are two separate longs, each 0 until set; neither is derived from the
	 * other here.
	 */
	private long shrmemid;
	private long oriJobID;
	/**
	 * Starts at 0 and changes only through setRetryTimes; nothing here counts or caps retries.
	 */
	private int retryTimes;

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public long getScheduledTime() {
		return scheduledTime;
	}

	public void setScheduledTime(long scheduledTime) {
		this.scheduledTime = scheduledTime;
	}

	public int getBackupType() {
		return backupType;
	}

	public void setBackupType(int backupType) {
		this.backupType = backupType;
	}

	public int getPeriodRetentionFlag() {
		return periodRetentionFlag;
	}

	public void setPeriodRetentionFlag(int periodRetentionFlag) {
		this.periodRetentionFlag = periodRetentionFlag;
	}

	public boolean isManual() {
		return manual;
	}

	public void setManual(boolean manual) {
		this.manual = manual;
	}

	public String getRpsDataStoreName() {
		return rpsDataStoreName;
	}

	public void setRpsDataStoreName(String rpsDataStoreName) {
		this.rpsDataStoreName = rpsDataStoreName;
	}

	public String getRpsDataStoreUUID() {
		return rpsDataStoreUUID;
	}

	public void setRpsDataStoreUUID(String rpsDataStoreUUID) {
		this.rpsDataStoreUUID = rpsDataStoreUUID;
	}

	public String getRpsPolicyUUID() {
		return rpsPolicyUUID;
	}

	public void setRpsPolicyUUID(String rpsPolicyUUID) {
		this.rpsPolicyUUID = rpsPolicyUUID;
	}

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public long getShrmemid() {
		return shrmemid;
	}

	public void setShrmemid(long shrmemid) {
		this.shrmemid = shrmemid;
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
