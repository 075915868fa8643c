/*
 * Health of a data store, as getDataStoreHealthStatus returns it.
 */
package com.ca.arcflash.rps.webservice.data.datastore;

public enum DataStoreHealthStatus {
	UNKNOWN, RED, YELLOW, GREEN
}
