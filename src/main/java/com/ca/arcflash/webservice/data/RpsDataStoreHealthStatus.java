/*
 * Four health levels; their order fixes each constant's ordinal, with UNKNOWN as zero.
 */
package com.ca.arcflash.webservice.data;

public enum RpsDataStoreHealthStatus {
	UNKNOWN, RED, YELLOW, GREEN
}
