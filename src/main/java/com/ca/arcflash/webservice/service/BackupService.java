package com.ca.arcflash.webservice.service;

import com.ca.arcflash.webservice.jni.model.JJobScript;

/**
 * The node's backup service.
 */
public class BackupService extends BaseService {
	private static final BackupService instance = new BackupService();

	private BackupService() {
	}

	public static BackupService getInstance() {
		return instance;
	}

	/**
	 * The destination with the folder hostName appended, unless its last folder is that already.
	 * The folder is joined with the separator the destination uses ("\\" for a share). userName,
	 * password and flag are those of the destination's connection, which appending does not need.
	 */
	public String appendHostNameIfNeeded(String destPath, String hostName, String userName, String password, int flag) {
		if (destPath == null || hostName == null || hostName.isEmpty()) {
			return destPath;
		}
		String path = destPath.replaceFirst("[\\\\/]$", "");
		String separator = path.contains("\\") || !path.contains("/") ? "\\" : "/";
		if (path.substring(path.lastIndexOf(separator) + 1).equalsIgnoreCase(hostName)) {
			return destPath;
		}
		return path + separator + hostName;
	}

	/**
	 * Starts the engine job of the script, with a new job ID when it has none; 0 when it started.
	 */
	public long backup(JJobScript jobScript) {
		if (jobScript.getUlJobID() == 0) {
			jobScript.setUlJobID(getNativeFacade().newJobID());
		}
		return getNativeFacade().backup(jobScript);
	}
}
