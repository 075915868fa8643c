/*
 * Pairs a mailbox's email address with its account's display name, both plain strings stored as
 * given with no format check.
 */
package com.ca.arcflash.webservice.data.backup.extend;

public class Mailbox {
	private String emailAddress;
	private String accountDisplayName;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getAccountDisplayName() {
		return accountDisplayName;
	}

	public void setAccountDisplayName(String accountDisplayName) {
		this.accountDisplayName = accountDisplayName;
	}
}
