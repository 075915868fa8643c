package com.ca.arcflash.jobscript.failover;

/**
 * A network adapter of the EC2 instance: its VPC and subnet.
 */
public class AmazonEC2NetworkAdapter extends NetworkAdapter {
	private String vpcID;
	private String subnetID;

	public String getVpcID() {
		return vpcID;
	}

	public String getSubnetID() {
		return subnetID;
	}
}
