package com.ca.arcflash.jni.common;

/**
 * Which volume of which session to mount, and where: the backup destination and its credentials,
 * the session's path under it, the volume's GUID and the mount folder.
 */
public class JMountRecoveryPointParams {
	private String dest;
	private String domain;
	private String user;
	private String pwd;
	private String subPath;
	private String volGUID;
	private String mountPath;

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getSubPath() {
		return subPath;
	}

	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}

	public String getVolGUID() {
		return volGUID;
	}

	public void setVolGUID(String volGUID) {
		this.volGUID = volGUID;
	}

	public String getMountPath() {
		return mountPath;
	}

	public void setMountPath(String mountPath) {
		this.mountPath = mountPath;
	}
}
