/*
 * Describes a VM as reported to the console. Only four of the eighteen fields have getters; the
 * rest are write-only from Java. All of them still travel in XML, because
 * @XmlAccessorType(XmlAccessType.FIELD) has JAXB bind every non-static, non-transient field. The
 * element names come from the field names as spelled.
 */
package com.ca.arcflash.webservice.data.vsphere;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A virtual machine as the console is told of it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VMInfo {
	private String vmInstanceUUID;
	private String vmName;
	private String vmEsxHost;
	private String vmMorIDPath;
	/**
	 * connectionState is a free String with no allowed values listed here.
	 */
	private String connectionState;
	/**
	 * cpuSocketCount and memoryMB are ints that read as 0 until set, and neither is checked here.
	 */
	private int cpuSocketCount;
	private boolean essentialLicense;
	/**
	 * ipAddresses is a single String rather than a list, and this class does no splitting or
	 * joining.
	 */
	private String ipAddresses;
	/**
	 * IVM, UEFI and VCM are capitalised field names. With field access, those exact names become
	 * the XML elements, so renaming them changes the format.
	 */
	private boolean IVM;
	private boolean managedByVCloud;
	private int memoryMB;
	private boolean UEFI;
	private boolean VCM;
	private String vmCluster;
	private String vmGuestOS;
	private String vmHostName;
	private String vmVersion;
	/**
	 * vmVMX is set through setVmVMX and leaves this class only through the field binding.
	 */
	private String vmVMX;

	public String getVmInstanceUUID() {
		return vmInstanceUUID;
	}

	public void setVmInstanceUUID(String vmInstanceUUID) {
		this.vmInstanceUUID = vmInstanceUUID;
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getVmEsxHost() {
		return vmEsxHost;
	}

	public void setVmEsxHost(String vmEsxHost) {
		this.vmEsxHost = vmEsxHost;
	}

	public String getVmMorIDPath() {
		return vmMorIDPath;
	}

	public void setVmMorIDPath(String vmMorIDPath) {
		this.vmMorIDPath = vmMorIDPath;
	}

	public void setConnectionState(String connectionState) {
		this.connectionState = connectionState;
	}

	public void setCpuSocketCount(int cpuSocketCount) {
		this.cpuSocketCount = cpuSocketCount;
	}

	public void setEssentialLicense(boolean essentialLicense) {
		this.essentialLicense = essentialLicense;
	}

	public void setIpAddresses(String ipAddresses) {
		this.ipAddresses = ipAddresses;
	}

	public void setIVM(boolean IVM) {
		this.IVM = IVM;
	}

	public void setManagedByVCloud(boolean managedByVCloud) {
		this.managedByVCloud = managedByVCloud;
	}

	public void setMemoryMB(int memoryMB) {
		this.memoryMB = memoryMB;
	}

	public void setUEFI(boolean UEFI) {
		this.UEFI = UEFI;
	}

	public void setVCM(boolean VCM) {
		this.VCM = VCM;
	}

	public void setVmCluster(String vmCluster) {
		this.vmCluster = vmCluster;
	}

	public void setVmGuestOS(String vmGuestOS) {
		this.vmGuestOS = vmGuestOS;
	}

	public void setVmHostName(String vmHostName) {
		this.vmHostName = vmHostName;
	}

	public void setVmVersion(String vmVersion) {
		this.vmVersion = vmVersion;
	}

	public void setVmVMX(String vmVMX) {
		this.vmVMX = vmVMX;
	}
}
