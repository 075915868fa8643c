package com.ca.arcflash.webservice.service.internal.backup;

import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.service.AbstractBackupService;

/**
 * The input of a makeup processor: a plan's backup configuration and the service that schedules
 * its backups.
 */
public abstract class AbstractBackupParameter {

	public abstract BackupConfiguration getBackupConfiguration();

	public abstract AbstractBackupService getService();
}
