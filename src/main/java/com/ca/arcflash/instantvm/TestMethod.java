package com.ca.arcflash.instantvm;

/**
 * A test an instant VM job runs on the node.
 */
public class TestMethod {
	private long testMethod;

	public void setTestMethod(long testMethod) {
		this.testMethod = testMethod;
	}
}
