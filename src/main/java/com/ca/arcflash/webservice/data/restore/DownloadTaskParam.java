package com.ca.arcflash.webservice.data.restore;

import java.util.List;

/**
 * What a download is made of: the items, each naming files of one mounted volume, and the node
 * whose recovery point holds them.
 */
public class DownloadTaskParam {
	private List<DownloadItems> itemList;
	private String nodename;
	private String nodeuuid;

	public List<DownloadItems> getItemList() {
		return itemList;
	}

	public void setItemList(List<DownloadItems> itemList) {
		this.itemList = itemList;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getNodeuuid() {
		return nodeuuid;
	}

	public void setNodeuuid(String nodeuuid) {
		this.nodeuuid = nodeuuid;
	}
}
