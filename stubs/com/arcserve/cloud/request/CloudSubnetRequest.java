package com.arcserve.cloud.request;

/**
 * Stand-in for the cloud provider's request on a subnet, by its ID.
 */
public class CloudSubnetRequest {
	private String subnetId;

	public String getSubnetId() {
		return subnetId;
	}

	public void setSubnetId(String subnetId) {
		this.subnetId = subnetId;
	}
}
