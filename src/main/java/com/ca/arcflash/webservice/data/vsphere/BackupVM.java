package com.ca.arcflash.webservice.data.vsphere;

/**
 * A virtual machine that a backup configuration protects.
 */
public class BackupVM {
	private String vmName;
	private String vmHostName;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmHostName() {
		return vmHostName;
	}

	public void setVmHostName(String vmHostName) {
		this.vmHostName = vmHostName;
	}
}
