/*
 * Carries one data store's overall status as a raw long, with no decoding here.
 */
package com.ca.arcflash.rps.webservice.data.ds;

public class DataStoreStatus {
	private long overallStatus;

	public long getOverallStatus() {
		return overallStatus;
	}

	public void setOverallStatus(long overallStatus) {
		this.overallStatus = overallStatus;
	}
}
