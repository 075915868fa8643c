/*
 * Holds a plan's mail settings: which job outcomes (success, failure, missed) send a mail, plus
 * the recipients and subject. Each flag is independent of the others, and all three start false.
 */
package com.ca.arcflash.webservice.data.backup;

/**
 * Where the mails of a plan's jobs go.
 */
public class BackupEmail {
	private boolean enableEmailOnMissedJob;
	/**
	 * A single string; this class does not split or check the addresses in it.
	 */
	private String recipients;
	private String subject;
	private boolean enableEmailOnSuccess;
	private boolean enableEmailOnFailure;

	public boolean isEnableEmailOnMissedJob() {
		return enableEmailOnMissedJob;
	}

	public void setEnableEmailOnMissedJob(boolean enableEmailOnMissedJob) {
		this.enableEmailOnMissedJob = enableEmailOnMissedJob;
	}

	public String getRecipients() {
		return recipients;
	}

	public void setRecipients(String recipients) {
		this.recipients = recipients;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isEnableEmailOnSuccess() {
		return enableEmailOnSuccess;
	}

	public void setEnableEmailOnSuccess(boolean enableEmailOnSuccess) {
		this.enableEmailOnSuccess = enableEmailOnSuccess;
	}

	public boolean isEnableEmailOnFailure() {
		return enableEmailOnFailure;
	}

	public void setEnableEmailOnFailure(boolean enableEmailOnFailure) {
		this.enableEmailOnFailure = enableEmailOnFailure;
	}
}
