package com.arcserve.cloud.model.compute;

/**
 * Stand-in for the cloud provider's description of an instance: the availability zone it runs in.
 */
public class CloudInstance {
	private final String availabilityZone;

	public CloudInstance(String availabilityZone) {
		this.availabilityZone = availabilityZone;
	}

	public String getAvailabilityZone() {
		return availabilityZone;
	}
}
