package com.ca.arcflash.webservice.jni.model;

/**
 * The state of a running job as the engine reports it. ulJobPhase 32 is the end of a job; ulJobStatus 0 running, 10 finished, 3 failed, 7 crashed, 11 skipped.
 */
public class JJobMonitor {
	private long ulJobID;
	private long ulJobType;
	private long ulJobPhase;
	private long ulJobStatus;
	private String vmInstanceUUID;

	public long getUlJobID() {
		return ulJobID;
	}

	public void setUlJobID(long ulJobID) {
		this.ulJobID = ulJobID;
	}

	public long getUlJobType() {
		return ulJobType;
	}

	public void setUlJobType(long ulJobType) {
		this.ulJobType = ulJobType;
	}

	public long getUlJobPhase() {
		return ulJobPhase;
	}

	public void setUlJobPhase(long ulJobPhase) {
		this.ulJobPhase = ulJobPhase;
	}

	public long getUlJobStatus() {
		return ulJobStatus;
	}

	public void setUlJobStatus(long ulJobStatus) {
		this.ulJobStatus = ulJobStatus;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}
}
