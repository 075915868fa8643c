/*
 * Holds one job's identity, type, phase, status and method as numeric codes, with the VM and
 * server names it concerns; setters store values unchanged and nothing is validated.
 */
package com.ca.arcflash.webservice.data;

/**
 * A running job as the web service shows it.
 */
public class JobMonitor {
	private long jobID;
	/**
	 * Type, phase, status and method are plain longs rather than enums, so any value is accepted
	 * and read back unchanged.
	 */
	private long jobType;
	private long jobPhase;
	private long jobStatus;
	/**
	 * Null until set, like the two host names below.
	 */
	private String vmInstanceUUID;
	private long jobMethod;
	/**
	 * A long whose unit this class does not fix.
	 */
	private long startTime;
	private String d2dServerName;
	private String vmHostName;

	public long getJobID() {
		return jobID;
	}

	public void setJobID(long jobID) {
		this.jobID = jobID;
	}

	public long getJobType() {
		return jobType;
	}

	public void setJobType(long jobType) {
		this.jobType = jobType;
	}

	public long getJobPhase() {
		return jobPhase;
	}

	public void setJobPhase(long jobPhase) {
		this.jobPhase = jobPhase;
	}

	public long getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(long jobStatus) {
		this.jobStatus = jobStatus;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public long getJobMethod() {
		return jobMethod;
	}

	public void setJobMethod(long jobMethod) {
		this.jobMethod = jobMethod;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getD2dServerName() {
		return d2dServerName;
	}

	public void setD2dServerName(String d2dServerName) {
		this.d2dServerName = d2dServerName;
	}

	public String getVmHostName() {
		return vmHostName;
	}

	public void setVmHostName(String vmHostName) {
		this.vmHostName = vmHostName;
	}
}
