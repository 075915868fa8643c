/*
 * Identifies a change target by group UUID, VM instance UUID and HypervisorType, each held in a
 * plain field with one getter and setter. The two UUIDs are set independently, so either may stay
 * null. The HypervisorType is kept by reference.
 */
package com.ca.arcflash.webservice.data.vsphere;

import com.ca.arcflash.instantvm.HypervisorType;

/**
 * A change the console could not take.
 */
public class HypervisorEntityChangeResponseInfo {
	private String vmGroupUuid;
	private String vmInstanceUUID;
	private HypervisorType hypervisorType;

	public String getVmGroupUuid() {
		return vmGroupUuid;
	}

	public void setVmGroupUuid(String vmGroupUuid) {
		this.vmGroupUuid = vmGroupUuid;
	}

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public HypervisorType getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(HypervisorType hypervisorType) {
		this.hypervisorType = hypervisorType;
	}
}
