package com.ca.arcflash.webservice.edge.d2dreg;

/**
 * Where the central console that a node is registered with listens.
 */
public class EdgeRegInfo {
	private String edgeHost;
	private int edgePort;

	public String getEdgeHost() {
		return edgeHost;
	}

	public void setEdgeHost(String edgeHost) {
		this.edgeHost = edgeHost;
	}

	public int getEdgePort() {
		return edgePort;
	}

	public void setEdgePort(int edgePort) {
		this.edgePort = edgePort;
	}
}
