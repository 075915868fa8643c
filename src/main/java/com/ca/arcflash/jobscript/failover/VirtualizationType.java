package com.ca.arcflash.jobscript.failover;

/**
 * The kinds of target a node's virtual standby runs on.
 */
public enum VirtualizationType {
	VMwareESX,
	HyperV,
	AmazonEC2,
	MSAzure
}
