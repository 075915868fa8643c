package com.arcserve.cloud.request;

/**
 * Stand-in for the cloud provider's request to make a managed disk (type 1 OS, 0 data) of size GiB
 * from a VHD.
 */
public class CloudCreateDiskRequest {
	private String name;
	private String region;
	private int size;
	private String vhdURL;
	private long diskType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getVhdURL() {
		return vhdURL;
	}

	public void setVhdURL(String vhdURL) {
		this.vhdURL = vhdURL;
	}

	public long getDiskType() {
		return diskType;
	}

	public void setDiskType(long diskType) {
		this.diskType = diskType;
	}
}
