package com.ca.arcflash.jobscript.failover;

/**
 * The Azure target of a failover: the storage account and container holding the node's disks, and
 * the VM made from them (its name, resource group, region and size).
 */
public class MSAzure extends Virtualization {
	private String storageAccount;
	private String container;
	private String virtualMachineDisplayName;
	private String resourceGroup;
	private String region;
	private String vmSize;

	public String getStorageAccount() {
		return storageAccount;
	}

	public void setStorageAccount(String storageAccount) {
		this.storageAccount = storageAccount;
	}

	public String getContainer() {
		return container;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public String getVirtualMachineDisplayName() {
		return virtualMachineDisplayName;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public String getRegion() {
		return region;
	}

	public String getVmSize() {
		return vmSize;
	}
}
