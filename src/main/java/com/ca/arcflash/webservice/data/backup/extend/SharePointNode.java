package com.ca.arcflash.webservice.data.backup.extend;

/**
 * A SharePoint node of a plan, backed up to its own destination.
 */
public class SharePointNode {
	private String nodeUUID;
	private String nodeName;
	private String destination;

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}
}
