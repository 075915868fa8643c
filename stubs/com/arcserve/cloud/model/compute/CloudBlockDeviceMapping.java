package com.arcserve.cloud.model.compute;

/**
 * Stand-in for the cloud provider's description of an instance's device: its volume and the
 * snapshot the volume was made from.
 */
public class CloudBlockDeviceMapping {
	private final String volumeId;
	private final String snapshotId;

	public CloudBlockDeviceMapping(String volumeId, String snapshotId) {
		this.volumeId = volumeId;
		this.snapshotId = snapshotId;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public String getSnapshotId() {
		return snapshotId;
	}
}
