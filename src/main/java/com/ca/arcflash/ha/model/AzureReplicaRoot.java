package com.ca.arcflash.ha.model;

/**
 * The replica of a node on Azure: when it was replicated and the GUID of its newest session.
 */
public class AzureReplicaRoot extends ReplicaRoot {
	private long replicaTime;
	private String latestReplicatedSession;

	public long getReplicaTime() {
		return replicaTime;
	}

	public void setReplicaTime(long replicaTime) {
		this.replicaTime = replicaTime;
	}

	public String getLatestReplicatedSession() {
		return latestReplicatedSession;
	}

	public void setLatestReplicatedSession(String latestReplicatedSession) {
		this.latestReplicatedSession = latestReplicatedSession;
	}
}
