/*
 * Names the virtual machine of one JJobScriptVSphereNode by name, UUID and a numeric type; vmType
 * has only a setter, so it cannot be read back here.
 */
package com.ca.arcflash.webservice.jni.model;

/**
 * The virtual machine of a JJobScriptVSphereNode.
 */
public class JJobScriptBackupVM {
	private int vmType;
	private String vmName;
	private String vmUUID;

	public void setVmType(int vmType) {
		this.vmType = vmType;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmUUID() {
		return vmUUID;
	}

	public void setVmUUID(String vmUUID) {
		this.vmUUID = vmUUID;
	}
}
