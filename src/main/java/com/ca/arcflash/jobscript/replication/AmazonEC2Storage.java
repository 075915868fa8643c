package com.ca.arcflash.jobscript.replication;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An Amazon EC2 target of the replication: the endpoint (server name) and the access keys that sign
 * in to it, the bucket keeping the node's objects, the proxy instance that converts the sessions and
 * the security group of the instances made.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AmazonEC2Storage extends ReplicationDestination {
	private String awsServerName;
	private String accessKey;
	private String secretKey;
	private String bucketName;
	private String proxyInstanceID;
	private String vmSecurityGroupID;

	public String getAwsServerName() {
		return awsServerName;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getProxyInstanceID() {
		return proxyInstanceID;
	}

	public String getVmSecurityGroupID() {
		return vmSecurityGroupID;
	}
}
