package com.ca.arcflash.service.jni.model;

/**
 * A backup session as the engine lists it for the makeup of advanced schedules: dwBKAdvSchFlag holds
 * the period bits (daily, weekly, ...) the backup was taken for.
 */
public class JRestorePoint {
	private int dwBKAdvSchFlag;

	public int getDwBKAdvSchFlag() {
		return dwBKAdvSchFlag;
	}

	public void setDwBKAdvSchFlag(int dwBKAdvSchFlag) {
		this.dwBKAdvSchFlag = dwBKAdvSchFlag;
	}
}
