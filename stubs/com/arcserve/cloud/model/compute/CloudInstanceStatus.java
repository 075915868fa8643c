package com.arcserve.cloud.model.compute;

/**
 * Stand-in for the cloud provider's state of a VM: its ID, its status (running, stopped) and the
 * backup session it was made from.
 */
public class CloudInstanceStatus {
	private final String instanceId;
	private final String status;
	private final String sessionGuid;

	public CloudInstanceStatus(String instanceId, String status, String sessionGuid) {
		this.instanceId = instanceId;
		this.status = status;
		this.sessionGuid = sessionGuid;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getStatus() {
		return status;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}
}
