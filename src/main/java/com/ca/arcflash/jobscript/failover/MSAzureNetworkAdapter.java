package com.ca.arcflash.jobscript.failover;

/**
 * A network adapter of the Azure VM: the subnet of the virtual network it is on, and whether it gets
 * a public IP address.
 */
public class MSAzureNetworkAdapter extends NetworkAdapter {
	private String networkName;
	private String subnetName;
	private boolean enableAssignPublicIP;

	public String getNetworkName() {
		return networkName;
	}

	public String getSubnetName() {
		return subnetName;
	}

	public boolean isEnableAssignPublicIP() {
		return enableAssignPublicIP;
	}
}
