package com.ca.arcflash.jobscript.failover;

/**
 * The Amazon EC2 target of a failover: the proxy instance that converts the sessions and its
 * availability zone.
 */
public class AmazonEC2 extends Virtualization {
	private String proxyInstanceID;
	private String availibilityZone;

	public String getProxyInstanceID() {
		return proxyInstanceID;
	}

	public String getAvailibilityZone() {
		return availibilityZone;
	}
}
