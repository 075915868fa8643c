package com.ca.arcflash.webservice.data.export.extend;

import java.util.Objects;

/**
 * A node of a SharePoint plan and the folder its recovery points are copied to; two are equal when
 * their node UUIDs are.
 */
public class SharePointCopyNode {
	private String nodeUUID;
	private String destination;

	public String getNodeUUID() {
		return nodeUUID;
	}

	public void setNodeUUID(String nodeUUID) {
		this.nodeUUID = nodeUUID;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SharePointCopyNode
				&& Objects.equals(nodeUUID, ((SharePointCopyNode) other).nodeUUID);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(nodeUUID);
	}
}
