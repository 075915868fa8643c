package com.arcserve.cloud.model.compute;

/**
 * Stand-in for the cloud provider's description of a security group: the network (VPC) it is in.
 */
public class CloudSecurityGroup {
	private final String networkId;

	public CloudSecurityGroup(String networkId) {
		this.networkId = networkId;
	}

	public String getNetworkId() {
		return networkId;
	}
}
