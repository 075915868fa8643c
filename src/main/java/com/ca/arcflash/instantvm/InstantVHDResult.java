package com.ca.arcflash.instantvm;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an instant VHD job: its error code (0 when the VHDs are ready), the VHDs, and
 * whether the machine boots with UEFI.
 */
public class InstantVHDResult {
	private String jobUUID;
	private int errCode;
	private boolean UEFI;
	private List<InstantVHDInfo> vhdList = new ArrayList<InstantVHDInfo>();

	public String getJobUUID() {
		return jobUUID;
	}

	public void setJobUUID(String jobUUID) {
		this.jobUUID = jobUUID;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public boolean isUEFI() {
		return UEFI;
	}

	public void setUEFI(boolean uEFI) {
		UEFI = uEFI;
	}

	public List<InstantVHDInfo> getVhdList() {
		return vhdList;
	}
}
