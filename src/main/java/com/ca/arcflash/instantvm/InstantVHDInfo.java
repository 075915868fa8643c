package com.ca.arcflash.instantvm;

/**
 * A VHD an instant VHD job made: its local file, the size of its disk, and whether it boots.
 */
public class InstantVHDInfo {
	private String vhdFile;
	private long diskSize;
	private boolean bootVhd;

	public String getVhdFile() {
		return vhdFile;
	}

	public void setVhdFile(String vhdFile) {
		this.vhdFile = vhdFile;
	}

	public long getDiskSize() {
		return diskSize;
	}

	public void setDiskSize(long diskSize) {
		this.diskSize = diskSize;
	}

	public boolean isBootVhd() {
		return bootVhd;
	}

	public void setBootVhd(boolean bootVhd) {
		this.bootVhd = bootVhd;
	}
}
