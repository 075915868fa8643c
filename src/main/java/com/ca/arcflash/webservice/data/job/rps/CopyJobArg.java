/*
 * Bundles a CopyJob script with the identifiers that surround it as a plain bean. jobScript and
 * srcRps are held by reference, so changes made to those objects after they are set show through
 * the getters. Every setter stores its value unchecked.
 */
package com.ca.arcflash.webservice.data.job.rps;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.restore.CopyJob;

/**
 * A copy job a recovery point server hands back to run now: the job, its plan (jobDetailGroup) and
 * node, and the server's data store.
 */
public class CopyJobArg {
	/**
	 * The CopyJob is not copied, so this holder and whoever built the job share one instance.
	 */
	private CopyJob jobScript;
	private String jobDetailGroup;
	private String d2dServerUUID;
	private long jobId;
	/**
	 * onDemand is false until set, so an argument filled without it reads as a scheduled run.
	 */
	private boolean onDemand;
	private RpsHost srcRps;
	/**
	 * policyUUID, dataStoreUUID and dataStoreName are kept separately. Nothing here checks that
	 * the name matches the UUID or that either is non-null.
	 */
	private String policyUUID;
	private String dataStoreUUID;
	private String dataStoreName;

	public CopyJob getJobScript() {
		return jobScript;
	}

	public void setJobScript(CopyJob jobScript) {
		this.jobScript = jobScript;
	}

	public String getJobDetailGroup() {
		return jobDetailGroup;
	}

	public void setJobDetailGroup(String jobDetailGroup) {
		this.jobDetailGroup = jobDetailGroup;
	}

	public String getD2dServerUUID() {
		return d2dServerUUID;
	}

	public void setD2dServerUUID(String d2dServerUUID) {
		this.d2dServerUUID = d2dServerUUID;
	}

	public long getJobId() {
		return jobId;
	}

	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public boolean isOnDemand() {
		return onDemand;
	}

	public void setOnDemand(boolean onDemand) {
		this.onDemand = onDemand;
	}

	public RpsHost getSrcRps() {
		return srcRps;
	}

	public void setSrcRps(RpsHost srcRps) {
		this.srcRps = srcRps;
	}

	public String getPolicyUUID() {
		return policyUUID;
	}

	public void setPolicyUUID(String policyUUID) {
		this.policyUUID = policyUUID;
	}

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}

	public String getDataStoreName() {
		return dataStoreName;
	}

	public void setDataStoreName(String dataStoreName) {
		this.dataStoreName = dataStoreName;
	}
}
