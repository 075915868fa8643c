package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.jni.common.JMountRecoveryPointParams;
import com.ca.arcflash.webservice.data.restore.MountedRecoveryPointItem;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.log4j.Logger;

/**
 * Stand-in for the native backup engine. It keeps its state in plain files under the folders the
 * calls name. A session is the folder dest/subPath (backslashes in subPath separate folders too);
 * each volume of it is the subfolder named by the volume's GUID without its "\\?\" prefix and
 * trailing backslash, e.g. Volume{...}. Mounting a volume turns the mount folder into a symbolic
 * link to that subfolder, so the volume's files appear under the mount path; the mount is
 * read-write whatever the caller asks, and its disk signature is taken from the volume's path.
 */
public class NativeFacadeImpl implements NativeFacade {
	private static final Logger logger = Logger.getLogger(NativeFacadeImpl.class);
	private static final long ERROR_FAIL = 1;
	private static final long ERROR_NOT_FOUND = 2;

	@Override
	public long mountRecoveryPointItem(JMountRecoveryPointParams params, boolean writable) {
		Path volume = getSessionFolder(params.getDest(), params.getSubPath()).resolve(getVolumeName(params.getVolGUID()));
		if (!Files.isDirectory(volume)) {
			logger.error("No volume " + volume);
			return ERROR_NOT_FOUND;
		}
		Path mount = Paths.get(params.getMountPath());
		try {
			// the mount folder the caller made must be empty
			Files.deleteIfExists(mount);
			Files.createSymbolicLink(mount, volume.toAbsolutePath());
			return 0;
		} catch (IOException e) {
			logger.error("Fail to mount " + volume + " onto " + mount, e);
			return ERROR_FAIL;
		}
	}

	@Override
	public MountedRecoveryPointItem getMountedRecoveryPointItem(String dest, String domain, String user,
			String pwd, String subPath, String mountPath) {
		Path volume = getMountedVolume(Paths.get(mountPath));
		if (volume == null || !volume.startsWith(getSessionFolder(dest, subPath).toAbsolutePath())) {
			return null;
		}
		MountedRecoveryPointItem item = new MountedRecoveryPointItem();
		item.setMountDiskSignature(getDiskSignature(volume));
		return item;
	}

	@Override
	public long disMountRecoveryPointItem(String mountPath, long diskSignature) {
		Path mount = Paths.get(mountPath);
		Path volume = getMountedVolume(mount);
		if (volume == null || getDiskSignature(volume) != diskSignature) {
			return ERROR_NOT_FOUND;
		}
		try {
			Files.delete(mount);
			return 0;
		} catch (IOException e) {
			logger.error("Fail to dismount " + mount, e);
			return ERROR_FAIL;
		}
	}

	private static Path getSessionFolder(String dest, String subPath) {
		return Paths.get(dest, subPath.split("[\\\\/]+"));
	}

	private static String getVolumeName(String volGUID) {
		String name = volGUID.startsWith("\\\\?\\") ? volGUID.substring(4) : volGUID;
		return name.endsWith("\\") ? name.substring(0, name.length() - 1) : name;
	}

	private static Path getMountedVolume(Path mount) {
		try {
			return Files.isSymbolicLink(mount) ? Files.readSymbolicLink(mount) : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static long getDiskSignature(Path volume) {
		return Integer.toUnsignedLong(volume.toString().hashCode());
	}
}
