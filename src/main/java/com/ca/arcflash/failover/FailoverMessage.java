package com.ca.arcflash.failover;

import com.ca.arcflash.webservice.util.WebServiceMessages;

/**
 * The texts of the failover jobs, from the web service's bundle.
 */
public class FailoverMessage {

	public static String getResource(String key, Object... args) {
		return WebServiceMessages.getResource(key, args);
	}
}
