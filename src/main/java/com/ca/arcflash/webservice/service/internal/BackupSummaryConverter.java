/*
 * Builds the web service's summary of a destination from the engine's. The three latest backups
 * (full, incremental and resync) each go through the shared recovery point converter; the recovery
 * point count and capacity are copied as they are.
 */
package com.ca.arcflash.webservice.service.internal;

import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;

/**
 * Turns the engine's summary of a destination into the web service's.
 */
public class BackupSummaryConverter {
	private final RecoveryPointConverter recoveryPointConverter = new RecoveryPointConverter();

	public BackupInformationSummary convert(JBackupInfoSummary summary) {
		BackupInformationSummary result = new BackupInformationSummary();
		// If the engine has no latest backup of a type, that field stays null, because the
		// converter returns null for null.
		result.setRecentFullBackup(recoveryPointConverter.convert(summary.getRecentFullBackup()));
		result.setRecentIncrementalBackup(recoveryPointConverter.convert(summary.getRecentIncrementalBackup()));
		result.setRecentResyncBackup(recoveryPointConverter.convert(summary.getRecentResyncBackup()));
		result.setRecoveryPointCount(summary.getRecoveryPointCount());
		result.setDestinationCapacity(summary.getDestinationCapacity());
		return result;
	}
}
