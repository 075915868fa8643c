package com.ca.arcflash.instantvm;

/**
 * The hypervisor an instant VM or VHD job works with.
 */
public enum HypervisorType {
	VMWARE,
	HYPERV
}
