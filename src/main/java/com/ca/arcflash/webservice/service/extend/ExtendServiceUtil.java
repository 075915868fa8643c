package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.jni.NativeFacade;

/**
 * Helpers shared by the extend services and jobs.
 */
public final class ExtendServiceUtil {

	private ExtendServiceUtil() {
	}

	/**
	 * Encrypts the plan's passwords through the engine, as they are kept on disk.
	 */
	public static void encrypt(SharePointBackupConfig config) {
		config.setPassword(getNativeFacade().encryptString(config.getPassword()));
	}

	public static void decrypt(SharePointBackupConfig config) {
		config.setPassword(getNativeFacade().decryptString(config.getPassword()));
	}

	private static NativeFacade getNativeFacade() {
		return SharePointBackupService.getInstance().getNativeFacade();
	}
}
