package com.ca.arcserve.edge.app.base.serviceexception;

/**
 * A fault the central console's web service answers with.
 */
public class EdgeServiceFault extends Exception {
	private static final long serialVersionUID = 1L;

	public EdgeServiceFault(String message) {
		super(message);
	}
}
