package com.ca.arcflash.failover;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;

import java.io.Serializable;

/**
 * The base of the failover commands of each kind of target: the set-up of the session a failover
 * boots from.
 */
public abstract class PreFailoverCommand implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract int configureBootableSession(String job, FailoverJobScript jobScript, VMSnapshotsInfo snapshotForD2DSession,
			long jobID) throws Exception;
}
