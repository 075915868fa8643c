package com.ca.arcflash.webservice.data.node;

import java.util.Date;

/**
 * The status the central console gave a node, who gave it and when.
 */
public class ArcNodeStatus {
	private String status;
	private String updatedBy;
	private Date time;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
