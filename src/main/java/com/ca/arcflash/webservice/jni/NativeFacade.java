package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.jni.common.JMountRecoveryPointParams;
import com.ca.arcflash.webservice.data.restore.MountedRecoveryPointItem;

/**
 * The calls into the native backup engine. Calls returning long give 0 on success and an error
 * code otherwise.
 */
public interface NativeFacade {

	/**
	 * Mounts the volume params.getVolGUID() of the session params.getSubPath() under
	 * params.getDest() onto the empty folder params.getMountPath().
	 */
	long mountRecoveryPointItem(JMountRecoveryPointParams params, boolean writable);

	/**
	 * The volume of the session mounted onto mountPath, or null when nothing of it is mounted
	 * there.
	 */
	MountedRecoveryPointItem getMountedRecoveryPointItem(String dest, String domain, String user, String pwd,
			String subPath, String mountPath);

	long disMountRecoveryPointItem(String mountPath, long diskSignature);
}
