package com.ca.arcflash.webservice.service;

import com.arcserve.cloud.AzureCloud;
import com.arcserve.cloud.ICloudStorage;
import com.arcserve.cloud.exception.CloudException;
import com.arcserve.cloud.model.BlobSnapshot;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.data.restore.RecoveryPointSummary;
import com.ca.arcflash.webservice.service.internal.RecoveryPointConverter;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The recovery points of backup destinations.
 */
public class RestoreService extends BaseService {
	private static final RestoreService instance = new RestoreService();

	public static RestoreService getInstance() {
		return instance;
	}

	/**
	 * The backups the destination holds that were taken between start and end, newest first.
	 */
	public RecoveryPoint[] getRecoveryPoints(String destination, String domain, String userName, String password,
			Date start, Date end, boolean useBackupSet) throws ServiceException {
		if (StringUtil.isEmptyOrNull(destination)) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		return new RecoveryPointConverter().convert2RecoveryPointsFromBackupInfo(getNativeFacade()
				.getRecentBackupsByServerTime(destination, domain, userName, password, -1, -1, start, end, null), useBackupSet);
	}

	/**
	 * How many recovery points this node has, the oldest and the newest; null without backup settings.
	 */
	public RecoveryPointSummary getRecoveryPointSummary() throws ServiceException {
		RecoveryPoint[] points = BackupService.getInstance().getRecentBackupsByServerTime(-1, -1, null, null, false);
		if (points == null) {
			return null;
		}
		RecoveryPointSummary summary = new RecoveryPointSummary();
		summary.setCount(points.length);
		if (points.length > 0) {
			summary.setNewestTime(points[0].getTime());
			summary.setOldestTime(points[points.length - 1].getTime());
		}
		return summary;
	}

	/**
	 * The recovery points copied to the cloud bucket ("storage account/container"), signed in to
	 * with the client userName and its key password: one per session whose objects (stamped with
	 * SessionNum, BackupTime, BackupType and BackupStatus) the bucket holds, newest first.
	 */
	public RecoveryPoint[] getRecoveryPointsInBucket(ArchiveCloudDestInfo info) throws Exception {
		if (info == null || StringUtil.isEmptyOrNull(info.getBucketName())) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		ICloudStorage storage;
		try {
			storage = AzureCloud.connect(info.getUserName(), info.getPassword());
		} catch (CloudException e) {
			throw new ServiceException(e.getMessage(), FlashServiceErrorCode.Common_General_Message);
		}
		Map<Long, RecoveryPoint> points = new TreeMap<Long, RecoveryPoint>(Comparator.reverseOrder());
		try {
			for (BlobSnapshot object : storage.listObjects(info.getBucketName())) {
				Map<String, String> stamp = object.getMetadata();
				if (stamp.get("SessionNum") != null) {
					RecoveryPoint point = new RecoveryPoint();
					point.setSessionID(Long.parseLong(stamp.get("SessionNum")));
					point.setTime(new Date(Long.parseLong(stamp.get("BackupTime"))));
					point.setBackupType(Integer.parseInt(stamp.get("BackupType")));
					point.setBackupStatus(Integer.parseInt(stamp.get("BackupStatus")));
					points.put(point.getSessionID(), point);
				}
			}
		} finally {
			storage.disconnect();
		}
		return points.values().toArray(new RecoveryPoint[0]);
	}
}
