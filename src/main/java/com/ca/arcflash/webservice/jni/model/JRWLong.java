package com.ca.arcflash.webservice.jni.model;

/**
 * A long the native calls write their result into.
 */
public class JRWLong {
	private long value;

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}
}
