package com.ca.arcflash.jobscript.alert;

/**
 * The kinds of alert mail of the virtual standby jobs.
 */
public enum AlertType {
	VMHostNotReachable,
	ConversionFailed,
	Unknown,
	AutoFaiover,
	MaualFaiover,
	FailoverFailure
}
