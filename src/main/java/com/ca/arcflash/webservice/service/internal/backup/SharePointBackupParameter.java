/*
 * Wraps a SharePoint backup configuration as a backup parameter. At construction it converts the
 * configuration once, through the SharePoint backup service singleton, into a generic
 * BackupConfiguration. It keeps both forms, and the service accessor returns that same singleton.
 */
package com.ca.arcflash.webservice.service.internal.backup;

import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.service.AbstractBackupService;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;

public class SharePointBackupParameter extends AbstractBackupParameter
{
	BackupConfiguration configuration;
	SharePointBackupConfig singleNodeConfig;

	public SharePointBackupParameter(SharePointBackupConfig config)
	{
		singleNodeConfig = config;
		// The conversion runs only here, and getBackupConfiguration returns this stored result
		// rather than converting again.
		this.configuration = SharePointBackupService.getInstance().convert2BackupConfiguration(config);
	}

	public BackupConfiguration getBackupConfiguration()
	{
		return this.configuration;
	}

	public AbstractBackupService getService()
	{
		return SharePointBackupService.getInstance();
	}

	public SharePointBackupConfig getSingleNodeConfig()
	{
		return singleNodeConfig;
	}
}
