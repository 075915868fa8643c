package com.ca.arcflash.ha.model;

/**
 * A production server (node) in the replica repository: its AF GUID and host name, its replica,
 * and the session its most recent replication is converting.
 */
public class ProductionServerRoot {
	private String productionServerAFUID;
	private String productionServerHostname;
	private ReplicaRoot replicaRoot;
	private String mostRecentReplic;

	public String getProductionServerAFUID() {
		return productionServerAFUID;
	}

	public void setProductionServerAFUID(String productionServerAFUID) {
		this.productionServerAFUID = productionServerAFUID;
	}

	public String getProductionServerHostname() {
		return productionServerHostname;
	}

	public void setProductionServerHostname(String productionServerHostname) {
		this.productionServerHostname = productionServerHostname;
	}

	public ReplicaRoot getReplicaRoot() {
		return replicaRoot;
	}

	public void setReplicaRoot(ReplicaRoot replicaRoot) {
		this.replicaRoot = replicaRoot;
	}

	public String getMostRecentReplic() {
		return mostRecentReplic;
	}

	public void setMostRecentReplic(String mostRecentReplic) {
		this.mostRecentReplic = mostRecentReplic;
	}

	public void clearMostRecentReplic() {
		mostRecentReplic = null;
	}
}
