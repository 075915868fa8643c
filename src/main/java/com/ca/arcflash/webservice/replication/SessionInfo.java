package com.ca.arcflash.webservice.replication;

/**
 * A backup session on the backup destination: its name (S0000000001), GUID and folder, when it was
 * taken, whether it is a full backup, and the size of its data.
 */
public class SessionInfo {
	String sessionName;
	String sessionGuid;
	String sessionFolder;
	long sessionDataSize;
	long backupTime;
	boolean full;
	String encryptPasswordHash;

	public String getSessionName() {
		return sessionName;
	}

	public String getSessionGuid() {
		return sessionGuid;
	}

	public String getSessionFolder() {
		return sessionFolder;
	}

	public long getBackupTime() {
		return backupTime;
	}

	public boolean ifFull() {
		return full;
	}

	public String getEncryptPasswordHash() {
		return encryptPasswordHash;
	}
}
