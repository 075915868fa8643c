package com.ca.arcflash.webservice.replication;

import com.ca.arcflash.webservice.util.WebServiceMessages;

/**
 * The texts of the replication jobs, from the web service's bundle.
 */
public class ReplicationMessage {

	public static String getResource(String key, Object... args) {
		return WebServiceMessages.getResource(key, args);
	}
}
