package com.ca.arcflash.instantvm;

/**
 * The virtual machine of an instant VM node: the folder its disks are made in.
 */
public class VMInfo {
	private String vmPath;

	public String getVmPath() {
		return vmPath;
	}

	public void setVmPath(String vmPath) {
		this.vmPath = vmPath;
	}
}
