/*
 * Maps the engine's session records to recovery points by copying session number, time, type and
 * status. The array form also marks full backups as the start of a backup set, but only when
 * backup sets are in use.
 */
package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;

/**
 * Turns the sessions the engine lists into recovery points.
 */
public class RecoveryPointConverter {
	private static final int FULL_BACKUP = 0;

	/**
	 * With backup sets, a full backup starts a set.
	 */
	public RecoveryPoint[] convert2RecoveryPointsFromBackupInfo(JBackupInfo[] infos, boolean useBackupSet) {
		// A null array gives null, not an empty array.
		if (infos == null) {
			return null;
		}
		RecoveryPoint[] points = new RecoveryPoint[infos.length];
		for (int i = 0; i < infos.length; i++) {
			points[i] = convert(infos[i]);
			// With useBackupSet true, types 0,1,1,0 give flags true,false,false,true; with it
			// false, every flag is false.
			points[i].setBackupSetFlag(useBackupSet && infos[i].getBackupType() == FULL_BACKUP);
		}
		return points;
	}

	RecoveryPoint convert(JBackupInfo info) {
		if (info == null) {
			return null;
		}
		RecoveryPoint point = new RecoveryPoint();
		point.setSessionID(info.getSessionNumber());
		point.setTime(info.getTime());
		point.setBackupType(info.getBackupType());
		point.setBackupStatus(info.getBackupStatus());
		return point;
	}
}
