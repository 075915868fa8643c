package com.ca.arcflash.ha.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver files put into the VMs made in the cloud, kept as XML.
 */
public class CloudDriverFiles {
	private List<CloudDriverFileInfo> driverFiles = new ArrayList<CloudDriverFileInfo>();

	public List<CloudDriverFileInfo> getDriverFiles() {
		return driverFiles;
	}

	public void setDriverFiles(List<CloudDriverFileInfo> driverFiles) {
		this.driverFiles = driverFiles;
	}
}
