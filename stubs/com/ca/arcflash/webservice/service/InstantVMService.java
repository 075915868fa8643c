package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.instantvm.InstantVHDInfo;
import com.ca.arcflash.instantvm.InstantVHDResult;
import com.ca.arcflash.instantvm.InstantVMConfig;
import com.ca.arcflash.instantvm.InstantVMNode;
import com.ca.arcflash.instantvm.SessionInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Stream;

import javax.xml.bind.JAXB;

import org.apache.log4j.Logger;

/**
 * Stand-in for the engine's instant VHD job (over Hyper-V), which makes the bootable OS disk of a
 * backup session, at once. startInstantVHD reads the disk layout of the node's session
 * (AdrConfigure.xml) and writes the VHD of its system volume's disk into the folder &lt;vmPath&gt;/&lt;job
 * UUID&gt;: the session's disk&lt;signature&gt;.D2D, which it takes as the disk's image, with the boot
 * drivers the job injects appended. The job's result is kept in Engine/InstantVHD/&lt;job UUID&gt;.properties
 * of the install folder until stopInstantVHD.
 */
public class InstantVMService {
	private static final Logger logger = Logger.getLogger(InstantVMService.class);
	private static final InstantVMService instance = new InstantVMService();

	public static InstantVMService getInstance() {
		return instance;
	}

	/**
	 * Starts the job for the config's first node; its UUID, or null when the session cannot be read.
	 */
	public String startInstantVHD(InstantVMConfig config) {
		InstantVMNode node = config.getInstantVMNodes().get(0);
		SessionInfo session = node.getSessionInfo();
		Path folder = Paths.get(session.getBackupDestination().replace('\\', '/'), "VStore", session.getSessionNum());
		String uuid = UUID.randomUUID().toString().toUpperCase();
		try {
			ADRConfigure adrConfigure = JAXB.unmarshal(folder.resolve(HACommon.ADR_CONFIGURE).toFile(), ADRConfigure.class);
			Properties result = new Properties();
			result.setProperty("uefi", String.valueOf(adrConfigure.isUefi()));
			result.setProperty("folder", Paths.get(node.getVmInfo().getVmPath(), uuid).toString());
			for (Disk disk : adrConfigure.getDisks()) {
				if (disk.isSystemVolume()) {
					Path vhd = Files.createDirectories(Paths.get(node.getVmInfo().getVmPath(), uuid))
							.resolve("disk" + disk.getSignature() + ".vhd");
					Files.copy(folder.resolve("disk" + disk.getSignature() + ".D2D"), vhd);
					Files.writeString(vhd, "boot drivers of instant VHD job " + uuid + "\n", StandardOpenOption.APPEND);
					result.setProperty("vhdFile", vhd.toString());
					result.setProperty("diskSize", String.valueOf(disk.getSize()));
				}
			}
			Path file = getJobFile(uuid);
			Files.createDirectories(file.getParent());
			try (OutputStream out = Files.newOutputStream(file)) {
				result.store(out, null);
			}
			return uuid;
		} catch (IOException | RuntimeException e) {
			logger.error("The instant VHD job of session " + folder + " cannot start", e);
			return null;
		}
	}

	/**
	 * The VHDs of the job (the boot disk, when the session has a system volume), or null for an
	 * unknown job.
	 */
	public InstantVHDResult getInstantVHD(String instantVMUUID, int timeout) {
		Properties record = load(instantVMUUID);
		if (record == null) {
			return null;
		}
		InstantVHDResult result = new InstantVHDResult();
		result.setUEFI(Boolean.parseBoolean(record.getProperty("uefi")));
		if (record.getProperty("vhdFile") != null) {
			InstantVHDInfo vhd = new InstantVHDInfo();
			vhd.setVhdFile(record.getProperty("vhdFile"));
			vhd.setDiskSize(Long.parseLong(record.getProperty("diskSize")));
			vhd.setBootVhd(true);
			result.getVhdList().add(vhd);
		}
		return result;
	}

	/**
	 * Ends the job, deleting its VHDs when deleteFiles is set; 0 when it ended, 2 for an unknown job.
	 */
	public long stopInstantVHD(String instantVMUUID, boolean deleteFiles) {
		Properties record = load(instantVMUUID);
		if (record == null) {
			return 2;
		}
		Path folder = Paths.get(record.getProperty("folder"));
		if (deleteFiles && Files.isDirectory(folder)) {
			try (Stream<Path> files = Files.walk(folder)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			} catch (IOException e) {
				logger.error("Fail to delete " + folder, e);
			}
		}
		getJobFile(instantVMUUID).toFile().delete();
		return 0;
	}

	private static Path getJobFile(String uuid) {
		return Paths.get(CommonUtil.D2DInstallPath, "Engine", "InstantVHD", uuid + ".properties");
	}

	private static Properties load(String uuid) {
		Path file = getJobFile(String.valueOf(uuid));
		if (uuid == null || !Files.isRegularFile(file)) {
			return null;
		}
		Properties record = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			record.load(in);
			return record;
		} catch (IOException e) {
			logger.error("Fail to read " + file, e);
			return null;
		}
	}
}
