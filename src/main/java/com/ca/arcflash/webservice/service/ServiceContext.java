package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonUtil;

import java.io.File;

/**
 * Folders of the installation.
 */
public class ServiceContext {
	private static final ServiceContext instance = new ServiceContext();

	public static ServiceContext getInstance() {
		return instance;
	}

	/**
	 * The folder of the programs the web service runs, the setting bin.path.
	 */
	public String getBinFolderPath() {
		return new File(CommonUtil.getSetting("bin.path")).getAbsolutePath();
	}

	/**
	 * The folder of the SharePoint plans, ending with a separator.
	 */
	public String getSharePointConfigFolderPath() {
		return CommonUtil.D2DInstallPath + "Configuration" + File.separator + "SharePoint" + File.separator;
	}

	/**
	 * The folder of the per-node files of the SharePoint nodes' scheduled copies, without a
	 * trailing separator.
	 */
	public String getSharePointScheduleExportConfigurationFolderPath() {
		return CommonUtil.D2DInstallPath + "Configuration" + File.separator + "SharePointScheduleExport";
	}

	/**
	 * The folder of the virtual machines' and groups' backup cfgs, without a trailing separator;
	 * made when missing.
	 */
	public String getVsphereBackupConfigurationFolderPath() {
		File folder = new File(CommonUtil.D2DInstallPath + "Configuration", "vSphere");
		folder.mkdirs();
		return folder.getPath();
	}

	/**
	 * The folder of the virtual machines' and groups' scheduled copy (export) cfgs, without a
	 * trailing separator.
	 */
	public String getVsphereScheduleExportConfigurationFolderPath() {
		return CommonUtil.D2DInstallPath + "Configuration" + File.separator + "vSphereScheduleExport";
	}
}
