package com.arcserve.cloud.request;

/**
 * Stand-in for the cloud provider's request on a security group: by its ID, or by its name in a
 * resource group.
 */
public class CloudSecurityGroupRequest {
	private String securityGroupId;
	private String securityGroupName;
	private String resourceGroup;

	public String getSecurityGroupId() {
		return securityGroupId;
	}

	public void setSecurityGroupId(String securityGroupId) {
		this.securityGroupId = securityGroupId;
	}

	public String getSecurityGroupName() {
		return securityGroupName;
	}

	public void setSecurityGroupName(String securityGroupName) {
		this.securityGroupName = securityGroupName;
	}

	public String getResourceGroup() {
		return resourceGroup;
	}

	public void setResourceGroup(String resourceGroup) {
		this.resourceGroup = resourceGroup;
	}
}
