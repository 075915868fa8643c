package com.arcserve.cloud.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud provider's description of a blob or of a snapshot of it (snapshotID not
 * null): its name, URL, size and metadata, of which the upload writes SessionGuid, SessionNum and
 * OSDisk and a snapshot adds Bootable and Timestamp. Blobs sort by session number, then Timestamp,
 * name and snapshot ID, so the first is the oldest session's.
 */
public class BlobSnapshot implements Comparable<BlobSnapshot> {
	private final String name;
	private final String snapshotID;
	private final String url;
	private final long size;
	private final Map<String, String> metadata;

	public BlobSnapshot(String name, String snapshotID, String url, long size, Map<String, String> metadata) {
		this.name = name;
		this.snapshotID = snapshotID;
		this.url = url;
		this.size = size;
		this.metadata = new HashMap<String, String>(metadata);
	}

	public String getName() {
		return name;
	}

	public String getSnapshotID() {
		return snapshotID;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}

	public Map<String, String> getMetadata() {
		return metadata;
	}

	public String getGuid() {
		return metadata.get("SessionGuid");
	}

	public String getSessionNum() {
		return metadata.get("SessionNum");
	}

	public boolean isBootable() {
		return "true".equals(metadata.get("Bootable"));
	}

	public boolean isOSDisk() {
		return "true".equals(metadata.get("OSDisk"));
	}

	@Override
	public int compareTo(BlobSnapshot other) {
		int order = Long.compare(number(getSessionNum()), number(other.getSessionNum()));
		if (order == 0) {
			order = Long.compare(number(metadata.get("Timestamp")), number(other.metadata.get("Timestamp")));
		}
		if (order == 0) {
			order = name.compareTo(other.name);
		}
		return order != 0 ? order : String.valueOf(snapshotID).compareTo(String.valueOf(other.snapshotID));
	}

	private static long number(String value) {
		try {
			return value == null ? -1 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
