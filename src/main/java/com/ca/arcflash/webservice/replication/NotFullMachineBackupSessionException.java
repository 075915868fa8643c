package com.ca.arcflash.webservice.replication;

/**
 * A session of the backup destination is not a backup of the whole machine (it records no disk
 * layout), so it cannot be converted; replication error code 16387.
 */
public class NotFullMachineBackupSessionException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotFullMachineBackupSessionException(String sessionName) {
		super("The session " + sessionName + " is not a full machine backup.");
	}
}
