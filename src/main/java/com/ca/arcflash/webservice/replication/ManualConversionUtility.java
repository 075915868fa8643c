package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.jobscript.replication.ReplicationJobScript;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversion the user starts by hand for a node whose virtual standby runs without HA support:
 * the names of the sessions to convert.
 */
public class ManualConversionUtility {
	private List<String> sessionNames = new ArrayList<String>();

	public static boolean isVSBWithoutHASupport(ReplicationJobScript jobScript) {
		return jobScript.isVsbWithoutHASupport();
	}

	public List<String> getSessionNames() {
		return sessionNames;
	}
}
