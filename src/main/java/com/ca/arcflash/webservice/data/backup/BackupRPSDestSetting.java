/*
 * Names the recovery point server, data store and policy a backup goes to, each data store and
 * policy as both a name and a second identifier.
 */
package com.ca.arcflash.webservice.data.backup;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;

public class BackupRPSDestSetting {
	private RpsHost rpsHost;
	private String rpsDataStore;
	/**
	 * A separate string from rpsDataStore; setting one leaves the other unchanged, as with
	 * rpsPolicy and rpsPolicyUUID.
	 */
	private String rpsDataStoreDisplayName;
	private String rpsPolicy;
	private String rpsPolicyUUID;

	public RpsHost getRpsHost() {
		return rpsHost;
	}

	public void setRpsHost(RpsHost rpsHost) {
		this.rpsHost = rpsHost;
	}

	/**
	 * Bean introspection names this property RPSDataStore rather than rpsDataStore, because its
	 * first two letters are capitals.
	 */
	public String getRPSDataStore() {
		return rpsDataStore;
	}

	public void setRPSDataStore(String rpsDataStore) {
		this.rpsDataStore = rpsDataStore;
	}

	public String getRPSDataStoreDisplayName() {
		return rpsDataStoreDisplayName;
	}

	public void setRPSDataStoreDisplayName(String rpsDataStoreDisplayName) {
		this.rpsDataStoreDisplayName = rpsDataStoreDisplayName;
	}

	public String getRPSPolicy() {
		return rpsPolicy;
	}

	public void setRPSPolicy(String rpsPolicy) {
		this.rpsPolicy = rpsPolicy;
	}

	public String getRPSPolicyUUID() {
		return rpsPolicyUUID;
	}

	public void setRPSPolicyUUID(String rpsPolicyUUID) {
		this.rpsPolicyUUID = rpsPolicyUUID;
	}
}
