package com.ca.arcflash.ha.utils;

import com.arcserve.cloud.AzureCloud;
import com.arcserve.cloud.ICloudCompute;
import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudComputeException;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;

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
	 * What a cloud target tells about itself.
	 */
	public static class CloudInfo {
	}

	/**
	 * Signs in to the subscription of the job script's first destination with its client.
	 */
	public static ICloudCompute getCloudManger(ReplicationJobScript jobScript) throws Exception {
		MSAzureReplicationDestination dest = (MSAzureReplicationDestination) jobScript.getReplicationDestination().get(0);
		return AzureCloud.connect(dest.getSubscriptionID(), dest.getClientID(), dest.getClientKey());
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
