package com.ca.arcflash.webservice.data.vsphere;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The backup configuration of a virtual machine (or of a group of them).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VMBackupConfiguration {
	private BackupVM backupVM;

	public BackupVM getBackupVM() {
		return backupVM;
	}

	public void setBackupVM(BackupVM backupVM) {
		this.backupVM = backupVM;
	}

	// the plan the cfg belongs to
	private String planGUID;
	private String planGlobalGUID;
	private String planName;

	public String getPlanGUID() {
		return planGUID;
	}

	public void setPlanGUID(String planGUID) {
		this.planGUID = planGUID;
	}

	public String getPlanGlobalGUID() {
		return planGlobalGUID;
	}

	public String getPlanName() {
		return planName;
	}
}
