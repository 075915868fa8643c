package com.ca.arcflash.webservice.service;

/**
 * Base of the backup services.
 */
public abstract class AbstractBackupService extends BaseService {

	/**
	 * The credentials of a backup destination, the domain split from the user name.
	 */
	public static class CONN_INFO {
		private String domain;
		private String userName;
		private String pwd;

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}
	}
}
