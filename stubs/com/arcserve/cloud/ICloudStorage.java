package com.arcserve.cloud;

import com.arcserve.cloud.exception.CloudComputeException;
import com.arcserve.cloud.model.BlobSnapshot;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.SortedSet;

/**
 * Stand-in for the cloud provider's object storage: objects addressed by a prefix and a key.
 */
public interface ICloudStorage {

	/**
	 * The object's data (the given version, or the current one for null); a missing object throws
	 * the error code "NoSuchKey".
	 */
	InputStream getObject(String prefix, String key, String versionID) throws CloudComputeException;

	/**
	 * Stores the file as the object key under prefix.
	 */
	void putObject(String prefix, String key, Path file) throws Exception;

	void disconnect();

	/**
	 * The objects (blobs) under the prefix ("account/container"), oldest session first.
	 */
	SortedSet<BlobSnapshot> listObjects(String prefix) throws Exception;
}
