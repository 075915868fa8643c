package com.ca.arcflash.webservice.replication;

/**
 * What a running replication job carries besides its script: the sessions chosen by hand when it
 * is a manual conversion.
 */
public class BaseReplicationJobContext {
	private ManualConversionUtility manualConversionUtility;

	public ManualConversionUtility getManualConversionUtility() {
		return manualConversionUtility;
	}

	public void setManualConversionUtility(ManualConversionUtility manualConversionUtility) {
		this.manualConversionUtility = manualConversionUtility;
	}
}
