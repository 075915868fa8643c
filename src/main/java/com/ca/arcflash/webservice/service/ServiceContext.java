package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonUtil;

/**
 * Folders of the installation.
 */
public class ServiceContext {
	private static final ServiceContext instance = new ServiceContext();

	public static ServiceContext getInstance() {
		return instance;
	}

	public String getBinFolderPath() {
		return CommonUtil.D2DInstallPath + "BIN";
	}
}
