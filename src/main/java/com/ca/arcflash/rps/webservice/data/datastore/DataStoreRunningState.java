package com.ca.arcflash.rps.webservice.data.datastore;

/**
 * The running state of a data store; the recovery point server reports it as the number of the
 * state (its ordinal).
 */
public enum DataStoreRunningState {
	UNKNOWN, RUNNING, STOPPED, DELETED;

	public static DataStoreRunningState parseInt(int state) {
		return state >= 0 && state < values().length ? values()[state] : UNKNOWN;
	}
}
