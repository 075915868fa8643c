package com.ca.arcflash.webservice.common;

/**
 * Stand-in for the licence source's failure to check a licence.
 */
public class LicenseCheckException extends Exception {
	private static final long serialVersionUID = 1L;
}
