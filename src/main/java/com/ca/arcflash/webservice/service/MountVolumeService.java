/*
 * Mounts a recovery point's volume onto a folder through the native facade all services share,
 * looks up the mount at a path, and dismounts it. The mount and the dismount treat any nonzero
 * engine return as failure: they log the code and throw a ServiceException.
 */
package com.ca.arcflash.webservice.service;

import com.ca.arcflash.jni.common.JMountRecoveryPointParams;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.restore.MountedRecoveryPointItem;

import org.apache.log4j.Logger;

/**
 * Mounts volumes of recovery points onto folders through the native engine, finds a mount and
 * dismounts it.
 */
public class MountVolumeService extends BaseService {
	private static final Logger logger = Logger.getLogger(MountVolumeService.class);
	private static final MountVolumeService instance = new MountVolumeService();

	public static MountVolumeService getInstance() {
		return instance;
	}

	/**
	 * The caller gets only the fault code; the engine's error number, for example 5, is written to
	 * the log alone.
	 */
	public void mountRecoveryPointItem(JMountRecoveryPointParams params, boolean writable) throws ServiceException {
		long ret = getNativeFacade().mountRecoveryPointItem(params, writable);
		if (ret != 0) {
			logger.error(String.format("Fail to mount volume %s of %s onto %s, error %d", params.getVolGUID(),
					params.getSubPath(), params.getMountPath(), ret));
			throw generateAxisFault(FlashServiceErrorCode.DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION);
		}
	}

	public MountedRecoveryPointItem getMountedItems(String dest, String domain, String user, String pwd,
			String subPath, String mountPath) {
		// The engine's answer is returned unchecked, with no fault on failure.
		return getNativeFacade().getMountedRecoveryPointItem(dest, domain, user, pwd, subPath, mountPath);
	}

	public void disMountRecoveryPointItem(String mountPath, long diskSignature) throws ServiceException {
		long ret = getNativeFacade().disMountRecoveryPointItem(mountPath, diskSignature);
		if (ret != 0) {
			logger.error(String.format("Fail to dismount %s, error %d", mountPath, ret));
			// Unlike a failed mount, a failed dismount gives the generic internal-error fault.
			throw generateInternalErrorAxisFault();
		}
	}
}
