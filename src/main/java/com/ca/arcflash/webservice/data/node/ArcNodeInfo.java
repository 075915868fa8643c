package com.ca.arcflash.webservice.data.node;

/**
 * A node the central console manages.
 */
public class ArcNodeInfo {
	private String nodeUUID;

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}
}
