package com.ca.arcflash.webservice.data.remotedeploy;

/**
 * A machine the setup is deployed to: its name, the account that logs on to it, the folder to
 * install in, and its deployment status.
 */
public class RemoteDeployTarget {
	private String serverName;
	private String userName;
	private String password;
	private String installPath;
	private String status;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
