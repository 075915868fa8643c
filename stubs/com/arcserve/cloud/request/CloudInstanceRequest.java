package com.arcserve.cloud.request;

/**
 * Stand-in for the cloud provider's request on one instance (VM): by its ID, or by its name in a
 * resource group.
 */
public class CloudInstanceRequest {
	private String instanceName;
	private String resourceGroup;
	private String instanceId;
	private boolean waitRequestComplete;
	private boolean deleteAll;

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setWaitRequestComplete(boolean waitRequestComplete) {
		this.waitRequestComplete = waitRequestComplete;
	}

	public boolean isDeleteAll() {
		return deleteAll;
	}

	public void setDeleteAll(boolean deleteAll) {
		this.deleteAll = deleteAll;
	}
}
