package com.ca.arcflash.instantvm;

/**
 * The backup session an instant VM node is made from: its destination and the connection to it,
 * its name (S0000000001) and UUID, and its password.
 */
public class SessionInfo {
	private String backupDestination;
	private String userName;
	private String password;
	private String sessionNum;
	private String sessionUUID;
	private String sessionPassword;
	private boolean RPSSession;

	public String getBackupDestination() {
		return backupDestination;
	}

	public void setBackupDestination(String backupDestination) {
		this.backupDestination = backupDestination;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionNum() {
		return sessionNum;
	}

	public void setSessionNum(String sessionNum) {
		this.sessionNum = sessionNum;
	}

	public void setSessionUUID(String sessionUUID) {
		this.sessionUUID = sessionUUID;
	}

	public void setSessionPassword(String sessionPassword) {
		this.sessionPassword = sessionPassword;
	}

	public void setRPSSession(boolean rPSSession) {
		RPSSession = rPSSession;
	}
}
