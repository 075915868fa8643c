package com.ca.arcflash.webservice.data;

/**
 * What a server of the web service reports about itself: the cloud instance it runs on, if any.
 */
public class VersionInfo {
	private ServerCloudInfo serverCloudInfo;

	public ServerCloudInfo getServerCloudInfo() {
		return serverCloudInfo;
	}

	public void setServerCloudInfo(ServerCloudInfo serverCloudInfo) {
		this.serverCloudInfo = serverCloudInfo;
	}
}
