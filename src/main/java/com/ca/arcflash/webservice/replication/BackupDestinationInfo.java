package com.ca.arcflash.webservice.replication;

/**
 * The backup destination of a node (its root, without a trailing separator) and the user and
 * password that connect to it.
 */
public class BackupDestinationInfo {
	private String backupDestination;
	private String netConnUserName;
	private String netConnPwd;

	public String getBackupDestination() {
		return backupDestination;
	}

	public void setBackupDestination(String backupDestination) {
		this.backupDestination = backupDestination;
	}

	public String getNetConnUserName() {
		return netConnUserName;
	}

	public void setNetConnUserName(String netConnUserName) {
		this.netConnUserName = netConnUserName;
	}

	public String getNetConnPwd() {
		return netConnPwd;
	}

	public void setNetConnPwd(String netConnPwd) {
		this.netConnPwd = netConnPwd;
	}
}
