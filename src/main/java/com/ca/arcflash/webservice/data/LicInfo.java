/*
 * A single licensed flag, false until setLicensed(true) is called.
 */
package com.ca.arcflash.webservice.data;

public class LicInfo {
	private boolean licensed;

	public boolean isLicensed() {
		return licensed;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}
}
