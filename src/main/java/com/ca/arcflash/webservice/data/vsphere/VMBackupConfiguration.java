package com.ca.arcflash.webservice.data.vsphere;

/**
 * The backup configuration of a virtual machine (or of a group of them).
 */
public class VMBackupConfiguration {
	private BackupVM backupVM;

	public BackupVM getBackupVM() {
		return backupVM;
	}

	public void setBackupVM(BackupVM backupVM) {
		this.backupVM = backupVM;
	}
}
