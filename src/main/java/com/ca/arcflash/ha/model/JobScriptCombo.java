package com.ca.arcflash.ha.model;

import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;

/**
 * The job scripts of a node's virtual standby policy: its replication and its failover.
 */
public class JobScriptCombo {
	private FailoverJobScript failoverJobScript;
	private ReplicationJobScript repJobScript;

	public FailoverJobScript getFailoverJobScript() {
		return failoverJobScript;
	}

	public void setFailoverJobScript(FailoverJobScript failoverJobScript) {
		this.failoverJobScript = failoverJobScript;
	}

	public ReplicationJobScript getRepJobScript() {
		return repJobScript;
	}

	public void setRepJobScript(ReplicationJobScript repJobScript) {
		this.repJobScript = repJobScript;
	}
}
