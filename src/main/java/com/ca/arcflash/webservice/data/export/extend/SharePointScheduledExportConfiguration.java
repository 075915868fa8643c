package com.ca.arcflash.webservice.data.export.extend;

import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;

import java.util.List;

/**
 * The scheduled copy of a SharePoint plan: the plan's settings and, per node, the folder its
 * recovery points are copied to.
 */
public class SharePointScheduledExportConfiguration extends ScheduledExportConfiguration {
	private List<SharePointCopyNode> sharePointNodes;

	public List<SharePointCopyNode> getSharePointNodes() {
		return sharePointNodes;
	}

	public void setSharePointNodes(List<SharePointCopyNode> sharePointNodes) {
		this.sharePointNodes = sharePointNodes;
	}

	/**
	 * The same list as setSharePointNodes; it is kept (and read back from XML) under that name.
	 */
	public void setCopyNodes(List<SharePointCopyNode> copyNodes) {
		this.sharePointNodes = copyNodes;
	}
}
