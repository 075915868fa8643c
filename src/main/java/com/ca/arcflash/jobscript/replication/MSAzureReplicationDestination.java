package com.ca.arcflash.jobscript.replication;

/**
 * An Azure target of the replication: the subscription and the application (client) that signs in
 * to it, the storage account and container the disks of the node are kept in as blobs, the upload's
 * parallelism and proxy, and whether every new session is merged into one conversion; also the
 * server's name and the security group (of a resource group) of the VMs made there.
 */
public class MSAzureReplicationDestination extends ReplicationDestination {
	private String subscriptionID;
	private String clientID;
	private String clientKey;
	private String storageAccount;
	private String container;
	private int parallelNumber;
	private String proxyServerName;
	private int proxyServerPort;
	private String proxyUserName;
	private String proxyPassword;
	private boolean forceMergeAllSessions;
	private String azureServerName;
	private String resourceGroup;
	private String securityGroup;

	public String getSubscriptionID() {
		return subscriptionID;
	}

	public void setSubscriptionID(String subscriptionID) {
		this.subscriptionID = subscriptionID;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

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

	public int getParallelNumber() {
		return parallelNumber;
	}

	public void setParallelNumber(int parallelNumber) {
		this.parallelNumber = parallelNumber;
	}

	public String getProxyServerName() {
		return proxyServerName;
	}

	public void setProxyServerName(String proxyServerName) {
		this.proxyServerName = proxyServerName;
	}

	public int getProxyServerPort() {
		return proxyServerPort;
	}

	public void setProxyServerPort(int proxyServerPort) {
		this.proxyServerPort = proxyServerPort;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPassword() {
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword) {
		this.proxyPassword = proxyPassword;
	}

	public boolean isForceMergeAllSessions() {
		return forceMergeAllSessions;
	}

	public void setForceMergeAllSessions(boolean forceMergeAllSessions) {
		this.forceMergeAllSessions = forceMergeAllSessions;
	}

	public String getAzureServerName() {
		return azureServerName;
	}

	public void setAzureServerName(String azureServerName) {
		this.azureServerName = azureServerName;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}

	public String getSecurityGroup() {
		return securityGroup;
	}

	public void setSecurityGroup(String securityGroup) {
		this.securityGroup = securityGroup;
	}
}
