package com.arcserve.cloud.request;

import java.util.List;

/**
 * Stand-in for the cloud provider's request to make a VM of a size from managed disks, with its
 * network interfaces and the backup session it is made from.
 */
public class CloudCreateVMRequest {
	private String vmName;
	private String region;
	private String size;
	private String sessionGuid;
	private List<String> diskIDs;
	private List<AzureNetworkInterface> networkInterfaces;

	/**
	 * A network interface of the VM on a subnet of a virtual network.
	 */
	public class AzureNetworkInterface {
		public String name;
		public String networkName;
		public String subnetName;
		public boolean enableAssignPublicIP;

		public AzureNetworkInterface(String vmName) {
			name = vmName + "-nic";
		}
	}

	public String getVmName() {
		return vmName;
	}

	public void setVmName(String vmName) {
		this.vmName = vmName;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

	public List<String> getDiskIDs() {
		return diskIDs;
	}

	public void setDiskIDs(List<String> diskIDs) {
		this.diskIDs = diskIDs;
	}

	public List<AzureNetworkInterface> getNetworkInterfaces() {
		return networkInterfaces;
	}

	public void setNetworkInterfaces(List<AzureNetworkInterface> networkInterfaces) {
		this.networkInterfaces = networkInterfaces;
	}
}
