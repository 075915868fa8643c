package com.ca.arcflash.webservice.edge.license;

/**
 * Stand-in for the licence source's answers: a licence holds (VALID, TRIAL), has run out (EXPIRED)
 * or is missing (UNLICENSED).
 */
public enum LICENSEDSTATUS {
	VALID, TRIAL, EXPIRED, UNLICENSED
}
