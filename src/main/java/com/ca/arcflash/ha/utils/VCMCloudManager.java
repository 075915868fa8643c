package com.ca.arcflash.ha.utils;

import com.arcserve.cloud.AzureCloud;
import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.exception.CloudException;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.replication.AmazonEC2Storage;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.service.HAService;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.apache.log4j.Logger;

/**
 * The connections to the cloud targets of the virtual standby jobs, and helpers on their storage.
 */
public class VCMCloudManager {
	private static final Logger logger = Logger.getLogger(VCMCloudManager.class);
	/**
	 * The driver files put into the instances made in EC2.
	 */
	public static final String ec2_local_config = "ec2_config.ini";
	public static final String ec2_local_pv_08 = "ec2_pv_2008.zip";
	public static final String ec2_local_pv_12 = "ec2_pv_2012.zip";

	/**
	 * What a cloud target tells about itself.
	 */
	public static class CloudInfo {
	}

	/**
	 * Signs in to the subscription of the job script's first destination with its client.
	 */
	public static ICloudCompute getCloudManger(ReplicationJobScript jobScript) throws Exception {
		return connect(jobScript);
	}

	/**
	 * Signs in to the cloud the node's replication job script converts to, making VMs in the
	 * resource group of the failover's target.
	 */
	public static ICloudCompute getCloudManger(FailoverJobScript jobScript) throws Exception {
		MSAzure msAzure = (MSAzure) jobScript.getFailoverMechanism().get(0);
		return connect(HAService.getInstance().getReplicationJobScript(jobScript.getAFGuid()))
				.withResourceGroup(msAzure.getResourceGroup());
	}

	public static ICloudStorage getCloudStorage(ReplicationJobScript jobScript) throws Exception {
		return connect(jobScript);
	}

	/**
	 * Where the node's objects are kept in the storage of its EC2 destination: the node's folder of
	 * the bucket.
	 */
	public static String getCloudSnapshotStoragePrefix(ReplicationJobScript jobScript) {
		return ((AmazonEC2Storage) jobScript.getReplicationDestination().get(0)).getBucketName() + "/" + jobScript.getAFGuid();
	}

	public static void uploadToCloud(ICloudStorage storage, String prefix, String localFilePath, String key) throws Exception {
		storage.putObject(prefix, key, Paths.get(localFilePath));
	}

	private static AzureCloud connect(ReplicationJobScript jobScript) throws CloudException {
		ReplicationDestination dest = jobScript.getReplicationDestination().get(0);
		if (dest instanceof AmazonEC2Storage) {
			AmazonEC2Storage ec2 = (AmazonEC2Storage) dest;
			return AzureCloud.connect(ec2.getAwsServerName(), ec2.getAccessKey(), ec2.getSecretKey());
		}
		MSAzureReplicationDestination azure = (MSAzureReplicationDestination) dest;
		return AzureCloud.connect(azure.getSubscriptionID(), azure.getClientID(), azure.getClientKey());
	}

	/**
	 * The object key under prefix, in its version versionID (the current one for null).
	 */
	public static InputStream getFileFromStorage(ICloudStorage storage, String prefix, String key, String versionID)
			throws CloudComputeException {
		return storage.getObject(prefix, key, versionID);
	}

	/**
	 * The MD5 of the file in hexadecimal, null when it cannot be read.
	 */
	public static String calcFileMD5(String path) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(path))));
		} catch (Exception e) {
			logger.error("Fail to compute the MD5 of " + path, e);
			return null;
		}
	}
}
