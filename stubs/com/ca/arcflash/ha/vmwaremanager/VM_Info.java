/*
 * Each getter reads the wrapped inventory element when called; a missing attribute gives an empty
 * string, false, or 0 for the two counts, and a non-numeric count throws NumberFormatException.
 */
package com.ca.arcflash.ha.vmwaremanager;

import org.w3c.dom.Element;

/**
 * Stand-in for the VMware library's description of a VM: the attributes of its element of the
 * inventory (VMInventory); createdBy names what of the product made it (VCM, IVM, ARVM, ARVMLinux,
 * ARIVMLinux, IVMLinux or VSBVM).
 */
public class VM_Info {
	private final Element vm;

	VM_Info(Element vm) {
		this.vm = vm;
	}

	public String getVMvmInstanceUUID() {
		return vm.getAttribute("uuid");
	}

	public String getVMName() {
		return vm.getAttribute("name");
	}

	public String getVMVMX() {
		return vm.getAttribute("vmx");
	}

	public String getVMHostName() {
		return vm.getAttribute("hostName");
	}

	public String getvmEsxHost() {
		return vm.getAttribute("host");
	}

	public String getvmGuestOS() {
		return vm.getAttribute("guestOS");
	}

	public String getVmCluster() {
		return vm.getAttribute("cluster");
	}

	public String getVmVersion() {
		return vm.getAttribute("version");
	}

	public String getConnectionState() {
		return vm.getAttribute("connectionState");
	}

	public String getIpAddresses() {
		return vm.getAttribute("ipAddresses");
	}

	public int getCpuSocketCount() {
		return vm.hasAttribute("cpuSockets") ? Integer.parseInt(vm.getAttribute("cpuSockets")) : 0;
	}

	public int getMemoryMB() {
		return vm.hasAttribute("memoryMB") ? Integer.parseInt(vm.getAttribute("memoryMB")) : 0;
	}

	public boolean isEssentialLicense() {
		return Boolean.parseBoolean(vm.getAttribute("essentialLicense"));
	}

	public boolean isManagedByVCloud() {
		return Boolean.parseBoolean(vm.getAttribute("managedByVCloud"));
	}

	public boolean isUEFI() {
		return Boolean.parseBoolean(vm.getAttribute("UEFI"));
	}

	public boolean isVCM() {
		return isCreatedBy("VCM");
	}

	public boolean isIVM() {
		return isCreatedBy("IVM");
	}

	public boolean isARVM() {
		return isCreatedBy("ARVM");
	}

	public boolean isARVMLinux() {
		return isCreatedBy("ARVMLinux");
	}

	public boolean isARIVMLinux() {
		return isCreatedBy("ARIVMLinux");
	}

	public boolean isIVMLinux() {
		return isCreatedBy("IVMLinux");
	}

	public boolean isVSBVM() {
		return isCreatedBy("VSBVM");
	}

	private boolean isCreatedBy(String creator) {
		return creator.equals(vm.getAttribute("createdBy"));
	}
}
