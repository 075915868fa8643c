/*
 * Holds a virtual machine's name and instance UUID as two independent plain properties; nothing
 * checks them, so either stays null until set.
 */
package com.ca.arcflash.webservice.data.vsphere;

/**
 * A virtual machine as a job names it.
 */
public class VirtualMachine {
	private String vmName;

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	private String vmInstanceUUID;

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}
}
