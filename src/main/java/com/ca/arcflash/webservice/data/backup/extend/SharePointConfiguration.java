package com.ca.arcflash.webservice.data.backup.extend;



/**
 * What saveSharePointConfiguration keeps of a SharePoint plan.
 */
public class SharePointConfiguration {
	private SharePointBackupConfig backupConfiguration;

	public SharePointBackupConfig getBackupConfiguration() {
		return backupConfiguration;
	}

	public void setBackupConfiguration(SharePointBackupConfig backupConfiguration) {
		this.backupConfiguration = backupConfiguration;
	}
}
