/*
 * Pairs a SharePoint plan's backup settings with its copy settings, a
 * ScheduledExportConfiguration; the two halves are set independently, and either may be null.
 */
package com.ca.arcflash.webservice.data.backup.extend;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;



/**
 * What saveSharePointConfiguration keeps of a SharePoint plan: its backup and its copy settings.
 */
public class SharePointConfiguration {
	private SharePointBackupConfig backupConfiguration;
	/**
	 * Null until setCopyConfiguration is called; nothing here checks that it belongs to the same
	 * plan as backupConfiguration.
	 */
	private ScheduledExportConfiguration copyConfiguration;

	public SharePointBackupConfig getBackupConfiguration() {
		return backupConfiguration;
	}

	public void setBackupConfiguration(SharePointBackupConfig backupConfiguration) {
		this.backupConfiguration = backupConfiguration;
	}

	public ScheduledExportConfiguration getCopyConfiguration() {
		return copyConfiguration;
	}

	public void setCopyConfiguration(ScheduledExportConfiguration copyConfiguration) {
		this.copyConfiguration = copyConfiguration;
	}
}
