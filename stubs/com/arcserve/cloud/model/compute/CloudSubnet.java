package com.arcserve.cloud.model.compute;

/**
 * Stand-in for the cloud provider's description of a subnet: its availability zone.
 */
public class CloudSubnet {
	private final String availabilityZone;

	public CloudSubnet(String availabilityZone) {
		this.availabilityZone = availabilityZone;
	}

	public String getAvailabilityZone() {
		return availabilityZone;
	}
}
