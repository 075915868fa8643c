package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.jni.common.JMountRecoveryPointParams;
import com.ca.arcflash.webservice.data.LicInfo;
import com.ca.arcflash.webservice.data.restore.MountedRecoveryPointItem;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JSharePointItem;
import com.ca.arcflash.webservice.service.ServiceException;

import java.util.Date;
import java.util.List;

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

	/**
	 * The sessions of nodeUUID under dest taken between begin and end; a backupType or
	 * backupStatus below 0 takes every type or status.
	 */
	JBackupInfo[] getRecentBackupsByServerTime(String dest, String domain, String user, String pwd, int backupType,
			int backupStatus, Date begin, Date end, String nodeUUID);

	JBackupInfoSummary GetBackupInfoSummary(String dest, String domain, String user, String pwd, boolean detail,
			String nodeUUID);

	LicInfo getLicInfo();

	/**
	 * When the node's merge job runs next, "showManualMerge" when it only runs by hand, or null when
	 * it has no merge schedule.
	 */
	String getMergeScheduleTime(String nodeUUID);

	/**
	 * The root site of the SharePoint farm of url, opened with the user's credentials; the farm's
	 * browsing is then cached until cleanSharePointCache.
	 */
	JSharePointItem getSharePointRootSite(String url, String user, String pwd) throws ServiceException;

	/**
	 * The children of parent; for a null parent, the root sites opened so far.
	 */
	List<JSharePointItem> getSharePointChildren(JSharePointItem parent) throws ServiceException;

	void cleanSharePointCache(String url);

	/**
	 * 0 when the user and password log on to the farm of url, an error code otherwise.
	 */
	long verifySharePointUserPassword(String url, String user, String pwd);

	/**
	 * The SharePoint items a backup session recorded under parent; for a null parent, its root
	 * sites. Never null.
	 */
	List<JSharePointItem> getSharePointChildrenFromSession(String sessionRootPath, String user, String pwd,
			long sessionNum, String sessionPass, JSharePointItem parent) throws ServiceException;

	String encryptString(String text);

	String decryptString(String text);
}
