package com.ca.arcflash.webservice.data.vsphere;

/**
 * The plan of a group of virtual machines, and the VMs it is saved for.
 */
public class VSphereBackupConfiguration {
	private String planName;
	private String planUUID;
	private BackupVM[] backupVMList;

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getPlanUUID() {
		return planUUID;
	}

	public void setPlanUUID(String planUUID) {
		this.planUUID = planUUID;
	}

	public BackupVM[] getBackupVMList() {
		return backupVMList;
	}

	public void setBackupVMList(BackupVM[] backupVMList) {
		this.backupVMList = backupVMList;
	}
}
