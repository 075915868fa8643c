package com.ca.arcflash.jobscript.failover;

/**
 * The Azure target of a failover: the storage account and container holding the node's disks.
 */
public class MSAzure {
	private String storageAccount;
	private String container;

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
}
