package com.ca.arcflash.webservice.data.backup.extend;

/**
 * An item of a SharePoint farm or of a backup session: a site, or an item of a site.
 */
public class SharePointItem {
	private String parentUrl;
	private String title;
	private int type;
	private String url;

	public String getParentUrl() {
		return parentUrl;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
