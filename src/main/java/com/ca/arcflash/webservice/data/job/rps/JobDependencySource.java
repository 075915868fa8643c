package com.ca.arcflash.webservice.data.job.rps;

/**
 * The job of a plan that other jobs may depend on.
 */
public class JobDependencySource {
	private String planGlobalGuid;

	public String getPlanGlobalGuid() {
		return planGlobalGuid;
	}

	public void setPlanGlobalGuid(String planGlobalGuid) {
		this.planGlobalGuid = planGlobalGuid;
	}
}
