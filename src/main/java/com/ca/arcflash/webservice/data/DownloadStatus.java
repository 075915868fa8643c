/*
 * Five states of a download, listed in a fixed order.
 */
package com.ca.arcflash.webservice.data;

public enum DownloadStatus {
	READY, BUSY, IDLE, ERROR, EXPIRED
}
