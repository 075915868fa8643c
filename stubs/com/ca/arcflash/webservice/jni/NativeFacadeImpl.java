package com.ca.arcflash.webservice.jni;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.common.WindowsRegistry;
import com.ca.arcflash.jni.common.JMountRecoveryPointParams;
import com.ca.arcflash.service.jni.model.JRestorePoint;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.LicInfo;
import com.ca.arcflash.webservice.data.activitylog.ActivityLog;
import com.ca.arcflash.webservice.data.merge.MergeStatus;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.data.restore.MountedRecoveryPointItem;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JSharePointItem;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.ca.arcflash.jni.common.JJobHistory;
import com.ca.arcflash.webservice.jni.model.JJobScript;
import com.ca.arcflash.webservice.jni.model.JJobScriptNode;
import com.ca.arcflash.webservice.jni.model.JJobScriptRestoreOptionSP;
import com.arcserve.cloud.AzureCloud;
import com.ca.arcflash.jobscript.replication.AzureJobParameter;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.service.HAService;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.xml.bind.JAXB;
import org.apache.log4j.Logger;
import com.ca.arcflash.stubs.VMInventory;
import com.ca.arcflash.webservice.jni.model.JJobScriptBackupVM;
import java.util.concurrent.ConcurrentHashMap;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the native backup engine. It keeps its state in plain files under the folders the
 * calls name; every answer comes from files written earlier, never from a canned value. A session
 * to mount is the folder dest/subPath (backslashes in subPath separate folders too); each volume of
 * it is the subfolder named by the volume's GUID without its "\\?\" prefix and trailing backslash,
 * e.g. Volume{...}. Mounting a volume turns the mount folder into a symbolic link to that
 * subfolder, so the volume's files appear under the mount path; the mount is read-write whatever
 * the caller asks, and its disk signature is taken from the volume's path.
 * <p>
 * The SharePoint site http://host:port/a/b is the folder root/host/a/b (root: setting
 * sharepoint.root); subfolders are sites, files items, names starting with "." hidden. A farm's
 * users are in root/host/.users.properties (user=password), the opened sites in root/.opened.
 * Session n of a backup destination is dest/VStore/S&lt;n in 10 digits&gt; with its record
 * session.properties (time in ms, backupType, backupStatus, nodeUUID) and its SharePoint items
 * under SharePoint/host/... The licence always refuses; the merge time is the registry value of
 * the node under the Merge key; strings are AES-encrypted with the key in
 * Configuration/engine.key of the install folder, made on first use. A backup job runs on its own
 * thread, its monitor (with its throttle) in Engine/Jobs/&lt;job id&gt;.properties; the activity log
 * is Engine/ActivityLog.log.
 */
public class NativeFacadeImpl implements NativeFacade {
	private static final Logger logger = Logger.getLogger(NativeFacadeImpl.class);
	private static final long ERROR_FAIL = 1;
	private static final long ERROR_NOT_FOUND = 2;
	private static final long ERROR_LOGON_FAILURE = 1326;
	private static final long JOB_RUNNING_PHASE = 1;
	private static final long JOB_END_PHASE = 32;
	private static final long JOB_FINISHED = 10;
	private static final long JOB_FAILED = 3;
	private static final int SITE = 1;
	private static final int ITEM = 2;
	private static final Object lock = new Object();
	private static final SecureRandom random = new SecureRandom();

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

	@Override
	public long verifySharePointUserPassword(String url, String user, String pwd) {
		String[] site = parseUrl(url);
		Path farm = site == null ? null : getSharePointRoot().resolve(site[0]);
		if (farm == null || !Files.isDirectory(farm)) {
			return ERROR_NOT_FOUND;
		}
		String password = user == null ? null : loadProperties(farm.resolve(".users.properties")).getProperty(user);
		if (password == null || !password.equals(pwd)) {
			return ERROR_LOGON_FAILURE;
		}
		return Files.isDirectory(resolve(getSharePointRoot(), site)) ? 0 : ERROR_NOT_FOUND;
	}

	@Override
	public JSharePointItem getSharePointRootSite(String url, String user, String pwd) throws ServiceException {
		long error = verifySharePointUserPassword(url, user, pwd);
		if (error != 0) {
			throw new ServiceException(error == ERROR_LOGON_FAILURE ? "Logon failure: unknown user name or bad password."
					: "The site " + url + " does not exist.", FlashServiceErrorCode.Common_General_Message);
		}
		String site = trimUrl(url);
		synchronized (lock) {
			List<String> opened = readOpenedSites();
			if (!opened.contains(site)) {
				opened.add(site);
				writeOpenedSites(opened);
			}
		}
		return getSiteItem(site);
	}

	@Override
	public List<JSharePointItem> getSharePointChildren(JSharePointItem parent) throws ServiceException {
		List<String> opened = readOpenedSites();
		if (parent == null) {
			return opened.stream().filter(url -> parseUrl(url) != null).map(NativeFacadeImpl::getSiteItem)
					.collect(Collectors.toList());
		}
		String[] site = parseUrl(parent.getUrl());
		if (site == null || opened.stream().noneMatch(url -> isSameHost(url, site[0]))) {
			throw new ServiceException("The site " + parent.getUrl() + " is not opened.",
					FlashServiceErrorCode.Common_General_Message);
		}
		return listChildren(resolve(getSharePointRoot(), site), parent);
	}

	@Override
	public void cleanSharePointCache(String url) {
		String[] site = parseUrl(url);
		synchronized (lock) {
			List<String> opened = readOpenedSites();
			if (site != null && opened.removeIf(other -> isSameHost(other, site[0]))) {
				writeOpenedSites(opened);
			}
		}
	}

	@Override
	public List<JSharePointItem> getSharePointChildrenFromSession(String sessionRootPath, String user, String pwd,
			long sessionNum, String sessionPass, JSharePointItem parent) throws ServiceException {
		if (sessionRootPath == null) {
			return new ArrayList<JSharePointItem>();
		}
		Path farms = Paths.get(sessionRootPath, "VStore", String.format("S%010d", sessionNum), "SharePoint");
		if (parent != null) {
			String[] site = parseUrl(parent.getUrl());
			return site == null ? new ArrayList<JSharePointItem>() : listChildren(resolve(farms, site), parent);
		}
		return listChildren(farms, newItem("", "", SITE, "")).stream().filter(host -> host.getType() == SITE)
				.map(host -> newItem("http://" + host.getTitle(), host.getTitle(), SITE, "")).collect(Collectors.toList());
	}

	@Override
	public JBackupInfo[] getRecentBackupsByServerTime(String dest, String domain, String user, String pwd,
			int backupType, int backupStatus, Date begin, Date end, String nodeUUID) {
		List<JBackupInfo> sessions = new ArrayList<JBackupInfo>();
		File[] folders = dest == null ? null : new File(dest, "VStore").listFiles(f -> f.getName().matches("S\\d{10}"));
		for (File folder : folders == null ? new File[0] : folders) {
			Properties values = loadProperties(folder.toPath().resolve("session.properties"));
			String node = values.getProperty("nodeUUID");
			if (values.isEmpty() || nodeUUID != null && node != null && !nodeUUID.equals(node)) {
				continue;
			}
			try {
				JBackupInfo info = new JBackupInfo();
				info.setSessionNumber(Long.parseLong(folder.getName().substring(1)));
				info.setTime(new Date(Long.parseLong(values.getProperty("time"))));
				info.setBackupType(Integer.parseInt(values.getProperty("backupType")));
				info.setBackupStatus(Integer.parseInt(values.getProperty("backupStatus")));
				if ((backupType < 0 || info.getBackupType() == backupType)
						&& (backupStatus < 0 || info.getBackupStatus() == backupStatus)
						&& (begin == null || !info.getTime().before(begin)) && (end == null || !info.getTime().after(end))) {
					sessions.add(info);
				}
			} catch (RuntimeException e) {
				logger.warn("Bad session record in " + folder);
			}
		}
		sessions.sort(Comparator.comparing(JBackupInfo::getTime).thenComparing(JBackupInfo::getSessionNumber).reversed());
		return sessions.toArray(new JBackupInfo[0]);
	}

	@Override
	public JBackupInfoSummary GetBackupInfoSummary(String dest, String domain, String user, String pwd, boolean detail,
			String nodeUUID) {
		JBackupInfo[] sessions = getRecentBackupsByServerTime(dest, domain, user, pwd, -1, -1, null, null, nodeUUID);
		JBackupInfoSummary summary = new JBackupInfoSummary();
		for (int i = sessions.length - 1; i >= 0; i--) { // oldest first: the newest of a type is set last
			int type = sessions[i].getBackupType();
			if (type == 0) {
				summary.setRecentFullBackup(sessions[i]);
			} else if (type == 1) {
				summary.setRecentIncrementalBackup(sessions[i]);
			} else if (type == 2) {
				summary.setRecentResyncBackup(sessions[i]);
			}
		}
		summary.setRecoveryPointCount(sessions.length);
		if (dest != null && Files.isDirectory(Paths.get(dest))) {
			try (Stream<Path> files = Files.walk(Paths.get(dest))) {
				summary.setDestinationCapacity(files.filter(Files::isRegularFile).mapToLong(f -> f.toFile().length()).sum());
			} catch (IOException | UncheckedIOException e) {
				logger.error("Fail to measure " + dest, e);
			}
		}
		return summary;
	}

	@Override
	public LicInfo getLicInfo() {
		return new LicInfo();
	}

	@Override
	public String getMergeScheduleTime(String nodeUUID) {
		WindowsRegistry registry = new WindowsRegistry();
		int handle = registry.openKey(CommonRegistryKey.getD2DRegistryRoot() + "\\Merge");
		try {
			return nodeUUID == null ? null : registry.getValue(handle, nodeUUID);
		} finally {
			registry.closeKey(handle);
		}
	}

	@Override
	public String encryptString(String text) {
		try {
			if (text == null) {
				return null;
			}
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			byte[] data = getCipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, 16 + data.length);
			System.arraycopy(data, 0, out, 16, data.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException | IOException e) {
			logger.error("Fail to encrypt", e);
			return null;
		}
	}

	@Override
	public String decryptString(String text) {
		try {
			if (text == null) {
				return null;
			}
			byte[] in = Base64.getDecoder().decode(text);
			byte[] data = getCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
			return new String(data, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
			logger.error("Fail to decrypt", e);
			return null;
		}
	}

	/**
	 * AES keyed with the engine key, which is made on first use.
	 */
	private static Cipher getCipher(int mode, byte[] iv) throws GeneralSecurityException, IOException {
		Path file = Paths.get(CommonUtil.D2DInstallPath, "Configuration", "engine.key");
		byte[] key = new byte[16];
		synchronized (lock) {
			if (!Files.exists(file)) {
				random.nextBytes(key);
				Files.createDirectories(file.getParent());
				Files.write(file, key);
			}
			key = Files.readAllBytes(file);
		}
		if (key.length != 16) {
			throw new IOException("No 16 byte key in " + file);
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher;
	}

	/**
	 * The sites and items in folder as children of parent, sorted by name.
	 */
	private static List<JSharePointItem> listChildren(Path folder, JSharePointItem parent) {
		String url = trimUrl(parent.getUrl());
		try (Stream<Path> children = parent.getType() != ITEM && Files.isDirectory(folder) ? Files.list(folder)
				: Stream.empty()) {
			return children.map(child -> child.getFileName().toString()).filter(name -> !name.startsWith(".")).sorted()
					.map(name -> newItem(url + "/" + name, name, Files.isDirectory(folder.resolve(name)) ? SITE : ITEM, url))
					.collect(Collectors.toList());
		} catch (IOException | UncheckedIOException e) {
			logger.error("Fail to list " + folder, e);
			return new ArrayList<JSharePointItem>();
		}
	}

	private static JSharePointItem getSiteItem(String url) {
		String[] site = parseUrl(url);
		return newItem(url, site[site.length - 1], SITE, "");
	}

	private static JSharePointItem newItem(String url, String title, int type, String parentUrl) {
		JSharePointItem item = new JSharePointItem();
		item.setUrl(url);
		item.setTitle(title);
		item.setType(type);
		item.setParentUrl(parentUrl);
		return item;
	}

	/**
	 * The host (port dropped) and folders of a url, or null when it names no host or a hidden name.
	 */
	private static String[] parseUrl(String url) {
		int start = url == null ? 0 : url.indexOf("://");
		List<String> parts = new ArrayList<String>();
		for (String part : url == null ? new String[0] : url.substring(start < 0 ? 0 : start + 3).split("/")) {
			part = parts.isEmpty() ? part.replaceFirst(":\\d*$", "") : part;
			if (part.startsWith(".")) {
				return null;
			} else if (!part.isEmpty()) {
				parts.add(part);
			}
		}
		return parts.isEmpty() ? null : parts.toArray(new String[0]);
	}

	private static String trimUrl(String url) {
		return url == null ? "" : url.replaceFirst("/+$", "");
	}

	private static boolean isSameHost(String url, String host) {
		String[] site = parseUrl(url);
		return site != null && site[0].equalsIgnoreCase(host);
	}

	private static Path resolve(Path folder, String[] names) {
		return folder.resolve(String.join("/", names));
	}

	private static Path getSharePointRoot() {
		String root = CommonUtil.getSetting("sharepoint.root");
		return Paths.get(root == null ? "." : root);
	}

	private static List<String> readOpenedSites() {
		Path file = getSharePointRoot().resolve(".opened");
		try {
			return (Files.exists(file) ? Files.readAllLines(file).stream() : Stream.<String>empty()).map(String::trim)
					.filter(url -> !url.isEmpty()).distinct().collect(Collectors.toCollection(ArrayList::new));
		} catch (IOException e) {
			logger.error("Fail to read " + file, e);
			return new ArrayList<String>();
		}
	}

	private static void writeOpenedSites(List<String> sites) {
		try {
			Files.write(getSharePointRoot().resolve(".opened"), sites);
		} catch (IOException e) {
			logger.error("Fail to write the opened sites", e);
		}
	}

	private static Properties loadProperties(Path file) {
		Properties values = new Properties();
		if (Files.isRegularFile(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				logger.error("Fail to read " + file, e);
			}
		}
		return values;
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

	// Copy of recovery points. The scheduled copy of a node is the properties file
	// <nodeUUID>.SHExportCfg.ini (type 3) in the SharePoint schedule-export folder: enabled and
	// succeedBackups. A network folder is a local folder here, its backslashes read as separators;
	// the copy of session n goes to dest/VStore/S<n>. A session's copy lock is the file
	// VStore/S<n>.crplock beside it, holding the destination. Compression, encryption and the
	// number of copies to keep are not applied, and a copy to the cloud fails.
	private static final String CRP_LOCK = ".crplock";

	@Override
	public long enabledScheduledExportExtend(boolean enable, String nodeUUID, int type) {
		synchronized (lock) {
			Properties values = loadProperties(getExportFile(nodeUUID, type));
			values.setProperty("enabled", String.valueOf(enable));
			return storeProperties(values, getExportFile(nodeUUID, type));
		}
	}

	@Override
	public long addSucceedBackupNumExtend(String nodeUUID, int type) {
		synchronized (lock) {
			Properties values = loadProperties(getExportFile(nodeUUID, type));
			values.setProperty("succeedBackups", String.valueOf(getSucceedBackups(values) + 1));
			return storeProperties(values, getExportFile(nodeUUID, type));
		}
	}

	@Override
	public boolean checkScheduledExportIntervalExtend(int interval, String nodeUUID, int type) {
		synchronized (lock) {
			Properties values = loadProperties(getExportFile(nodeUUID, type));
			if (!Boolean.parseBoolean(values.getProperty("enabled")) || getSucceedBackups(values) < interval) {
				return false;
			}
			values.setProperty("succeedBackups", "0");
			return storeProperties(values, getExportFile(nodeUUID, type)) == 0;
		}
	}

	@Override
	public void validateDestUser(String dest, String domain, String user, String pwd) throws ServiceException {
		// the folder, or the nearest one above it that exists, must be writable
		Path folder = dest == null ? null : getLocalPath(dest).toAbsolutePath();
		while (folder != null && !Files.exists(folder)) {
			folder = folder.getParent();
		}
		if (folder == null || !Files.isDirectory(folder) || !Files.isWritable(folder)) {
			throw new ServiceException("Cannot write to the destination " + dest + ".",
					FlashServiceErrorCode.Common_General_Message);
		}
	}

	@Override
	public void initCopyDestination(String dest, String domain, String user, String pwd) throws ServiceException {
		validateDestUser(dest, domain, user, pwd);
		try {
			Files.createDirectories(getLocalPath(dest));
		} catch (IOException e) {
			logger.error("Fail to make " + dest, e);
			throw new ServiceException("Cannot make the destination " + dest + ".",
					FlashServiceErrorCode.Common_General_Message);
		}
	}

	@Override
	public long CanCopyJobBeSubmitted(CopyJob job) {
		job.setSubmitCopy(false);
		if (job.getSessionPath() == null) {
			return ERROR_NOT_FOUND;
		}
		JBackupInfo[] sessions = getRecentBackupsByServerTime(getLocalPath(job.getSessionPath()).toString(), null, null,
				null, -1, -1, null, null, job.getVmInstanceUUID());
		if (sessions.length > 0) {
			job.setSessionNumber(sessions[0].getSessionNumber());
			job.setSubmitCopy(job.getDestinationPath() == null
					|| !Files.isDirectory(getCopySessionFolder(job.getDestinationPath(), job.getSessionNumber())));
		}
		return 0;
	}

	@Override
	public long NetConn(String user, String pwd, String path) {
		return path != null && Files.isDirectory(getLocalPath(path)) ? 0 : ERROR_NOT_FOUND;
	}

	@Override
	public long disconnectRemotePath(String path, String domain, String user, String pwd, boolean force) {
		return NetConn(user, pwd, path); // a local folder keeps no connection to end
	}

	@Override
	public String getSessPwdFromKeyMgmtBySessNum(long sessionNumber, String sessionPath) {
		return sessionPath == null ? null : loadProperties(
				getCopySessionFolder(sessionPath, sessionNumber).resolve("session.properties")).getProperty("sessionPassword");
	}

	@Override
	public String getRPSDataStoreHashKey(String sharedPath, String user, String pwd, int flag,
			String encryptionPassword) {
		try {
			return encryptionPassword == null ? null : HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
					.digest(encryptionPassword.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public JJobMonitor copyRecoveryPoint(CopyJob job) {
		JJobMonitor monitor = new JJobMonitor();
		monitor.setUlJobType(job.getJobType());
		monitor.setUlJobPhase(JOB_END_PHASE);
		monitor.setUlJobStatus(JOB_FAILED);
		monitor.setVmInstanceUUID(job.getVmInstanceUUID());
		if (job.getSessionPath() == null || job.getDestinationPath() == null || job.getCloudInfo() != null) {
			logger.error("Cannot copy session " + job.getSessionNumber() + " of " + job.getSessionPath() + " to "
					+ (job.getCloudInfo() != null ? "the cloud" : job.getDestinationPath()));
			return monitor;
		}
		Path source = getCopySessionFolder(job.getSessionPath(), job.getSessionNumber());
		Path target = getCopySessionFolder(job.getDestinationPath(), job.getSessionNumber());
		Path crpLock = source.resolveSibling(source.getFileName() + CRP_LOCK);
		try (Stream<Path> files = Files.walk(source)) {
			Files.writeString(crpLock, job.getDestinationPath());
			for (Path file : (Iterable<Path>) files::iterator) {
				Path to = target.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(to);
				} else {
					Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			monitor.setUlJobStatus(JOB_FINISHED);
		} catch (IOException | UncheckedIOException e) {
			logger.error("Fail to copy " + source + " to " + target, e);
		} finally {
			if (!job.isAdhoc()) {
				crpLock.toFile().delete();
			}
		}
		return monitor;
	}

	@Override
	public void removeAdhocLock(CopyJob job) {
		if (job.getSessionPath() != null) {
			Path session = getCopySessionFolder(job.getSessionPath(), job.getSessionNumber());
			session.resolveSibling(session.getFileName() + CRP_LOCK).toFile().delete();
		}
	}

	@Override
	public void deleteCRPLocks(CopyJob job) {
		File[] locks = job.getSessionPath() == null ? null
				: getLocalPath(job.getSessionPath()).resolve("VStore").toFile().listFiles(f -> f.getName().endsWith(CRP_LOCK));
		for (File file : locks == null ? new File[0] : locks) {
			file.delete();
		}
	}

	private static Path getLocalPath(String path) {
		return Paths.get(path.replace('\\', '/'));
	}

	private static Path getCopySessionFolder(String path, long sessionNumber) {
		return getLocalPath(path).resolve("VStore").resolve(String.format("S%010d", sessionNumber));
	}

	private static Path getExportFile(String nodeUUID, int type) {
		return Paths.get(ServiceContext.getInstance().getSharePointScheduleExportConfigurationFolderPath(),
				nodeUUID + (type == 3 ? ".SHExportCfg.ini" : "." + type + ".ExportCfg.ini"));
	}

	private static long getSucceedBackups(Properties values) {
		return Long.parseLong(values.getProperty("succeedBackups", "0"));
	}

	private static long storeProperties(Properties values, Path file) {
		try {
			Files.createDirectories(file.getParent());
			try (OutputStream out = Files.newOutputStream(file)) {
				values.store(out, null);
			}
			return 0;
		} catch (IOException e) {
			logger.error("Fail to write " + file, e);
			return ERROR_FAIL;
		}
	}

	/**
	 * A new job id, one more than the last one given, kept in Engine/JobID of the install folder.
	 */
	@Override
	public synchronized long newJobID() {
		Path file = Paths.get(CommonUtil.D2DInstallPath, "Engine", "JobID");
		try {
			long id = Files.exists(file) ? Long.parseLong(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim()) + 1 : 1;
			Files.createDirectories(file.getParent());
			Files.write(file, String.valueOf(id).getBytes(StandardCharsets.UTF_8));
			return id;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Backs up the SharePoint site named by the job's node (its URL) into a new session under the
	 * job's destination. The session is made and 0 returned at once; the job then runs on its own
	 * thread: the site's folder tree is copied under the session's SharePoint/host/... folder, at
	 * most at the job's throttle (KB per minute, 0 for none), and the session's record written with
	 * the job's start time and its status. The job's monitor says it runs (phase 1, status 0) or
	 * ended (phase 32), finished (10) or failed (3), and holds the throttle, which updateThrottling
	 * changes and the copy reads again each second. Returns 2 when the site does not exist and 1
	 * when the session cannot be made. A site's hidden file .duration (seconds) keeps the job
	 * reported running that much longer.
	 */
	@Override
	public long backup(JJobScript jobScript) {
		if (jobScript.getpVSphereNodeList() != null) {
			return backupVM(jobScript);
		}
		JJobScriptNode node = jobScript.getPAFNodeList().get(0);
		String[] url = parseUrl(node.getPwszNodeName());
		Path site = url == null ? null : resolve(getSharePointRoot(), url);
		if (site == null || !Files.isDirectory(site)) {
			logger.error("No site " + node.getPwszNodeName());
			return ERROR_NOT_FOUND;
		}
		long start = System.currentTimeMillis();
		Path session = newSession(Paths.get(jobScript.getPwszDestination(), "VStore"));
		if (session == null) {
			return ERROR_FAIL;
		}
		Properties monitor = new Properties();
		monitor.setProperty("jobType", String.valueOf(jobScript.getUsJobType()));
		monitor.setProperty("phase", String.valueOf(JOB_RUNNING_PHASE));
		monitor.setProperty("status", "0");
		monitor.setProperty("nodeUUID", String.valueOf(jobScript.getLauncherInstanceUUID()));
		monitor.setProperty("throttling", String.valueOf(jobScript.getDwThrottlingByKB()));
		store(monitor, getEngineFile("Jobs", jobScript.getUlJobID()));
		Thread job = new Thread(() -> runBackup(jobScript, site, url, session, start), "Backup-" + jobScript.getUlJobID());
		job.setDaemon(true);
		job.start();
		return 0;
	}

	private static Path newSession(Path sessions) {
		synchronized (lock) {
			try {
				Files.createDirectories(sessions);
				long number = 1;
				try (Stream<Path> list = Files.list(sessions)) {
					number += list.map(p -> p.getFileName().toString()).filter(n -> n.matches("S\\d{10}"))
							.mapToLong(n -> Long.parseLong(n.substring(1))).max().orElse(0);
				}
				return Files.createDirectories(sessions.resolve(String.format("S%010d", number)));
			} catch (IOException e) {
				logger.error("Fail to make a session under " + sessions, e);
				return null;
			}
		}
	}

	private static void runBackup(JJobScript jobScript, Path site, String[] url, Path session, long start) {
		long jobID = jobScript.getUlJobID();
		long status = JOB_FAILED;
		Path items = resolve(session.resolve("SharePoint"), url);
		try (Stream<Path> tree = Files.walk(site)) {
			Throttle throttle = new Throttle(getEngineFile("Jobs", jobID));
			for (Path source : (Iterable<Path>) tree::iterator) {
				Path target = items.resolve(site.relativize(source).toString());
				if (Files.isDirectory(source)) {
					Files.createDirectories(target);
				} else if (!source.getFileName().toString().startsWith(".")) {
					throttle.copy(source, target);
				}
			}
			status = JOB_FINISHED;
		} catch (IOException | UncheckedIOException | InterruptedException e) {
			logger.error("The backup job " + jobID + " failed", e);
		}
		Properties record = new Properties();
		record.setProperty("time", String.valueOf(start));
		record.setProperty("backupType", String.valueOf(jobScript.getUsJobMethod()));
		record.setProperty("backupStatus", String.valueOf(status));
		record.setProperty("nodeUUID", String.valueOf(jobScript.getLauncherInstanceUUID()));
		store(record, session.resolve("session.properties"));
		synchronized (lock) {
			Properties monitor = loadProperties(getEngineFile("Jobs", jobID));
			monitor.setProperty("phase", String.valueOf(JOB_END_PHASE));
			monitor.setProperty("status", String.valueOf(status));
			monitor.setProperty("end", String.valueOf(System.currentTimeMillis() + getDuration(site)));
			store(monitor, getEngineFile("Jobs", jobID));
		}
	}

	/**
	 * Copies a job's files at most at the throttle of its monitor (KB per minute, 0 for none), which
	 * it reads again each second.
	 */
	private static class Throttle {
		private final Path monitor;
		private long kb = -1;
		private long checked;
		private long start;
		private long bytes;

		Throttle(Path monitor) {
			this.monitor = monitor;
		}

		void copy(Path source, Path target) throws IOException, InterruptedException {
			try (InputStream in = Files.newInputStream(source); OutputStream out = Files.newOutputStream(target)) {
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					pace(n);
				}
			}
		}

		private void pace(int n) throws InterruptedException {
			bytes += n;
			while (true) {
				long now = System.currentTimeMillis();
				if (now - checked >= 1000) {
					checked = now;
					long value = Long.parseLong(loadProperties(monitor).getProperty("throttling", "0"));
					if (value != kb) {
						kb = value;
						start = now;
						bytes = n;
					}
				}
				long due = kb > 0 ? start + bytes * 60000 / (kb * 1024) : now;
				if (due <= now) {
					return;
				}
				Thread.sleep(Math.min(due - now, 1000));
			}
		}
	}

	/**
	 * Sets the throttle in the monitor of a job its monitor reports running; 2 for a job that ended or
	 * is unknown.
	 */
	@Override
	public long updateThrottling(long jobID, long throttling) {
		Path file = getEngineFile("Jobs", jobID);
		synchronized (lock) {
			Properties monitor = loadProperties(file);
			if (monitor.isEmpty() || String.valueOf(JOB_END_PHASE).equals(monitor.getProperty("phase"))
					&& System.currentTimeMillis() >= Long.parseLong(monitor.getProperty("end", "0"))) {
				return ERROR_NOT_FOUND;
			}
			monitor.setProperty("throttling", String.valueOf(throttling));
			store(monitor, file);
			return 0;
		}
	}

	/**
	 * The sessions of dest taken between start and end, with the period flag of their record
	 * (periodRetentionFlag, 0 without one).
	 */
	@Override
	public JRestorePoint[] getRestorePoints(String dest, String domain, String user, String pwd, Date start, Date end,
			boolean detail) {
		JBackupInfo[] sessions = getRecentBackupsByServerTime(dest, domain, user, pwd, -1, -1, start, end, null);
		JRestorePoint[] points = new JRestorePoint[sessions.length];
		for (int i = 0; i < sessions.length; i++) {
			points[i] = new JRestorePoint();
			points[i].setDwBKAdvSchFlag(Integer.parseInt(loadProperties(getCopySessionFolder(dest, sessions[i].getSessionNumber())
					.resolve("session.properties")).getProperty("periodRetentionFlag", "0")));
		}
		return points;
	}

	/**
	 * Appends an information entry of the node to the activity log (see addLogActivityWithJobID).
	 */
	@Override
	public void addVMLogActivity(long subser, long resid, MessageIDEnum msgID, String[] args, String nodeUUID) {
		addLogActivityWithJobID(0, 0, resid, msgID, args, nodeUUID);
	}

	/**
	 * The monitor of a job that backup or restore started, or null for another job.
	 */
	@Override
	public JJobMonitor getJobMonitor(long jobID) {
		Path file = getEngineFile("Jobs", jobID);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		Properties record = loadProperties(file);
		JJobMonitor monitor = new JJobMonitor();
		monitor.setUlJobID(jobID);
		monitor.setUlJobType(Long.parseLong(record.getProperty("jobType")));
		boolean running = System.currentTimeMillis() < Long.parseLong(record.getProperty("end", "0"));
		monitor.setUlJobPhase(running ? JOB_RUNNING_PHASE : Long.parseLong(record.getProperty("phase")));
		monitor.setUlJobStatus(Long.parseLong(record.getProperty("status")));
		monitor.setVmInstanceUUID(record.getProperty("nodeUUID"));
		return monitor;
	}

	private static long getDuration(Path site) {
		Path file = site == null ? null : site.resolve(".duration");
		try {
			return file != null && Files.isRegularFile(file)
					? Long.parseLong(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim()) * 1000 : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Keeps the job's history in Engine/History/<job id>.properties of the install folder.
	 */
	@Override
	public void addJobHistory(JJobHistory history) {
		Properties record = new Properties();
		record.setProperty("jobType", String.valueOf(history.getJobType()));
		record.setProperty("jobMethod", String.valueOf(history.getJobMethod()));
		record.setProperty("jobName", String.valueOf(history.getJobName()));
		record.setProperty("planUUID", String.valueOf(history.getPlanUUID()));
		record.setProperty("node", history.getJobRunningNodeUUID() + " " + history.getJobRunningNode());
		store(record, getEngineFile("History", history.getJobId()));
	}

	/**
	 * Writes the file whole, through a file beside it, so a reader never sees it half written.
	 */
	private static void store(Properties values, Path file) {
		try {
			Files.createDirectories(file.getParent());
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			try (OutputStream out = Files.newOutputStream(temp)) {
				values.store(out, null);
			}
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			logger.error("Fail to write " + file, e);
		}
	}

	private static Path getEngineFile(String folder, long jobID) {
		return Paths.get(CommonUtil.D2DInstallPath, "Engine", folder, jobID + ".properties");
	}

	// Restore of SharePoint items: bit 1 of the option's ulOptions overwrites the files that exist
	// at the destination; without it they are kept.
	private static final long RESTORE_OVERWRITE = 1;

	/**
	 * Restores the job's items at once: each item URL names the file or folder SharePoint/host/...
	 * of the session, copied (a folder with its tree) into the option's destination folder, or,
	 * without one, into the site folder of the option's destination node URL, which the option's
	 * user must log on to. Returns 2, copying nothing, when the session or an item does not exist,
	 * and 1326 on a bad logon. The job's monitor is written as backup writes it.
	 */
	@Override
	public long restore(JJobScript jobScript) {
		JJobScriptRestoreOptionSP option = jobScript.getPRestoreOptionSP();
		Path farms = Paths.get(jobScript.getPwszDestination(), "VStore",
				String.format("S%010d", jobScript.getUlSessionNumber()), "SharePoint");
		long status = JOB_FAILED;
		try {
			List<Path> items = new ArrayList<Path>();
			for (String url : jobScript.getPRestoreItemList()) {
				String[] item = parseUrl(url);
				if (item == null || !Files.exists(resolve(farms, item))) {
					logger.error("No item " + url + " in " + farms);
					return ERROR_NOT_FOUND;
				}
				items.add(resolve(farms, item));
			}
			Path target;
			if (option.getPwszDestFolder() != null && !option.getPwszDestFolder().isEmpty()) {
				target = getLocalPath(option.getPwszDestFolder());
			} else {
				long error = verifySharePointUserPassword(option.getPwszDestNodeUrl(), option.getPwszUser(),
						option.getPwszUserPW());
				if (error != 0) {
					logger.error("Cannot restore to the site " + option.getPwszDestNodeUrl() + ", error " + error);
					return error;
				}
				target = resolve(getSharePointRoot(), parseUrl(option.getPwszDestNodeUrl()));
			}
			for (Path item : items) {
				try (Stream<Path> tree = Files.walk(item)) {
					for (Path source : (Iterable<Path>) tree::iterator) {
						Path to = target.resolve(item.getFileName().toString()).resolve(item.relativize(source).toString());
						if (Files.isDirectory(source)) {
							Files.createDirectories(to);
						} else if ((option.getUlOptions() & RESTORE_OVERWRITE) != 0 || !Files.exists(to)) {
							Files.createDirectories(to.getParent());
							Files.copy(source, to, StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
			}
			status = JOB_FINISHED;
			return 0;
		} catch (IOException | UncheckedIOException e) {
			logger.error("The restore job " + jobScript.getUlJobID() + " failed", e);
			return ERROR_FAIL;
		} finally {
			Properties monitor = new Properties();
			monitor.setProperty("jobType", String.valueOf(jobScript.getUsJobType()));
			monitor.setProperty("phase", String.valueOf(JOB_END_PHASE));
			monitor.setProperty("status", String.valueOf(status));
			monitor.setProperty("nodeUUID", String.valueOf(jobScript.getLauncherInstanceUUID()));
			store(monitor, getEngineFile("Jobs", jobScript.getUlJobID()));
		}
	}

	// Virtual standby. A session's GUID is made from its record (node, number and time). The upload
	// to Azure writes each disk of the script as a blob of the container of the node's replication
	// job: a session's disk file disk<signature>.D2D of session endSessNum is taken as the disk's
	// whole image at that session, a local VHD as it is, and the blob is stamped with the session's
	// GUID and number and whether it is the OS disk. A disk file larger than its disk does not fit
	// the VHD and fails the upload. A session lock is the file VStore/S<n>.halock holding the handle,
	// whose record Engine/Locks/<handle>.properties names the sessions; no merge runs here. The
	// activity log is Engine/ActivityLog.log of the install folder.
	private static final long ERROR_LOCKED = 33;

	@Override
	public void addLogActivityWithJobID(long level, long jobID, long resourceID, MessageIDEnum msgID, String[] args,
			String nodeUUID) {
		String line = String.join("\t", new Date().toString(), String.valueOf(level), nodeUUID, "job " + jobID,
				String.valueOf(msgID), Arrays.stream(args).filter(arg -> arg != null && !arg.isEmpty())
						.collect(Collectors.joining("\t")));
		Path file = Paths.get(CommonUtil.D2DInstallPath, "Engine", "ActivityLog.log");
		synchronized (lock) {
			try {
				Files.createDirectories(file.getParent());
				Files.writeString(file, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				logger.error("Fail to write " + file, e);
			}
		}
	}

	@Override
	public String EncryptDNSPassword(String text) {
		return encryptString(text);
	}

	@Override
	public String DecryptDNSPassword(String text) {
		return decryptString(text);
	}

	@Override
	public String getSessionGuid(String dest, long sessionNumber) {
		Properties record = loadProperties(getCopySessionFolder(dest, sessionNumber).resolve("session.properties"));
		return record.isEmpty() ? null : UUID.nameUUIDFromBytes((record.getProperty("nodeUUID") + "/" + sessionNumber
				+ "/" + record.getProperty("time")).getBytes(StandardCharsets.UTF_8)).toString().toUpperCase();
	}

	@Override
	public long startVsbToAzure(String nodeUUID, int jobType, long jobID, String jobUUID, String scriptPath,
			boolean convertSession) {
		try {
			AzureJobParameter param = JAXB.unmarshal(new File(scriptPath), AzureJobParameter.class);
			ReplicationJobScript jobScript = HAService.getInstance().getReplicationJobScript(nodeUUID);
			String container = ((MSAzureReplicationDestination) jobScript.getReplicationDestination().get(0)).getContainer();
			Path session = getCopySessionFolder(param.getDataStoreRoot(), param.getEndSessNum());
			String sessionGuid = getSessionGuid(param.getDataStoreRoot(), param.getEndSessNum());
			for (AzureJobParameter.D2DFile disk : param.getD2DFiles()) {
				Path data = convertSession ? session.resolve(disk.getDiskName()) : getLocalPath(disk.getDiskName());
				if (sessionGuid == null || Files.size(data) > disk.getDiskSize()) {
					logger.error("Cannot upload " + data + " of session " + param.getEndSessNum() + " to a disk of "
							+ disk.getDiskSize() + " bytes");
					return ERROR_FAIL;
				}
				Map<String, String> metadata = new HashMap<String, String>();
				metadata.put("SessionGuid", sessionGuid);
				metadata.put("SessionNum", String.valueOf(param.getEndSessNum()));
				metadata.put("OSDisk", String.valueOf(disk.isOSDisk()));
				AzureCloud.putBlob(decryptString(param.getAzureStorConnString()), container,
						disk.getVhdName() != null ? disk.getVhdName() : data.getFileName().toString(), data, metadata);
			}
			return 0;
		} catch (Exception e) {
			logger.error("The upload " + scriptPath + " of job " + jobID + " failed", e);
			return ERROR_FAIL;
		}
	}

	@Override
	public long lockD2DSessions(String sessionRoot, long start, long end, boolean forRemoteVCM,
			List<Integer> resultCodes) {
		long handle = random.nextLong() & Long.MAX_VALUE | 1;
		List<Path> locks = new ArrayList<Path>();
		synchronized (lock) {
			for (long n = start; n <= end; n++) {
				Path session = getCopySessionFolder(sessionRoot, n);
				Path halock = session.resolveSibling(session.getFileName() + ".halock");
				if (Files.exists(halock)) {
					locks.forEach(file -> file.toFile().delete());
					resultCodes.add((int) ERROR_LOCKED);
					return 0;
				}
				if (Files.isDirectory(session)) {
					try {
						Files.writeString(halock, String.valueOf(handle));
						locks.add(halock);
					} catch (IOException e) {
						logger.error("Fail to lock " + session, e);
					}
				}
			}
			Properties record = new Properties();
			record.setProperty("locks", locks.stream().map(Path::toString).collect(Collectors.joining(File.pathSeparator)));
			store(record, getEngineFile("Locks", handle));
		}
		resultCodes.add(0);
		return handle;
	}

	@Override
	public void unlockD2DSessions(long handle) {
		synchronized (lock) {
			Path file = getEngineFile("Locks", handle);
			for (String halock : loadProperties(file).getProperty("locks", "").split(File.pathSeparator)) {
				if (!halock.isEmpty()) {
					new File(halock).delete();
				}
			}
			file.toFile().delete();
		}
	}

	// Virtual machines, read from the hypervisors' inventory (VMInventory). A handle opens a Hyper-V
	// server with a view 11, whose elements with a VMUUID are its VMs. A backup of a VM (a script with
	// a vSphere node) needs the VM in the inventory and the job's destination: its session holds the
	// job's record and the VM's host, and the job has ended when backup returns.
	// addLogActivity writes to the activity log as addLogActivityWithJobID does, for no node or job.
	private static final Map<Long, String> hypervHandles = new ConcurrentHashMap<Long, String>();

	@Override
	public long OpenHypervHandle(String server, String user, String pwd) throws ServiceException {
		VMInventory.view(server, 11);
		long handle = random.nextLong() & Long.MAX_VALUE | 1;
		hypervHandles.put(handle, server);
		return handle;
	}

	@Override
	public Map<String, String> GetHyperVVmList(long handle) throws ServiceException {
		return getHyperVVMs(handle, "Name");
	}

	@Override
	public String GetHyperVVmNotes(long handle, String vmGuid) throws ServiceException {
		return getHyperVVMs(handle, "Notes").get(vmGuid);
	}

	/**
	 * The attribute of each VM of the handle's server, by VM GUID.
	 */
	private static Map<String, String> getHyperVVMs(long handle, String attribute) throws ServiceException {
		NodeList elements = VMInventory.view(hypervHandles.get(handle), 11).getElementsByTagName("*");
		Map<String, String> vms = new HashMap<String, String>();
		for (int i = 0; i < elements.getLength(); i++) {
			Element vm = (Element) elements.item(i);
			if (!vm.getAttribute("VMUUID").isEmpty()) {
				vms.put(vm.getAttribute("VMUUID"), vm.getAttribute(attribute));
			}
		}
		return vms;
	}

	@Override
	public void CloseHypervHandle(long handle) {
		hypervHandles.remove(handle);
	}

	@Override
	public void addLogActivity(long level, long resourceID, MessageIDEnum msgID, String msg, String arg2, String arg3,
			String arg4, String arg5) {
		addLogActivityWithJobID(level, 0, resourceID, msgID, new String[] {msg, arg2, arg3, arg4, arg5}, "");
	}

	private long backupVM(JJobScript jobScript) {
		JJobScriptBackupVM vm = jobScript.getpVSphereNodeList().get(0).getVm();
		Element found = VMInventory.findVM(null, vm.getVmUUID());
		Path session = found == null || jobScript.getPwszDestination() == null ? null
				: newSession(getLocalPath(jobScript.getPwszDestination()).resolve("VStore"));
		if (session == null) {
			logger.error("Cannot back up the VM " + vm.getVmName() + " " + vm.getVmUUID() + " to " + jobScript.getPwszDestination());
			return ERROR_NOT_FOUND;
		}
		Properties record = new Properties();
		record.setProperty("host", found.getAttribute("host"));
		record.setProperty("time", String.valueOf(System.currentTimeMillis()));
		record.setProperty("backupType", String.valueOf(jobScript.getUsJobMethod()));
		record.setProperty("backupStatus", String.valueOf(JOB_FINISHED));
		record.setProperty("nodeUUID", vm.getVmUUID());
		store(record, session.resolve("session.properties"));
		Properties monitor = new Properties();
		monitor.setProperty("jobType", String.valueOf(jobScript.getUsJobType()));
		monitor.setProperty("phase", String.valueOf(JOB_END_PHASE));
		monitor.setProperty("status", String.valueOf(JOB_FINISHED));
		monitor.setProperty("nodeUUID", vm.getVmUUID());
		store(monitor, getEngineFile("Jobs", jobScript.getUlJobID()));
		return 0;
	}

	// The activity log, catalogs and merge jobs. A line of Engine/ActivityLog.log holds the fields
	// addLogActivityWithJobID writes (time, level, node, "job <id>", message ID, arguments). A session's catalog status is catalogStatus of
	// its record; a node's merge job is Engine/Merge/<node UUID>.properties (status, progress).

	@Override
	public List<ActivityLog> getActivityLogs(long jobID) {
		List<ActivityLog> logs = new ArrayList<ActivityLog>();
		Path file = Paths.get(CommonUtil.D2DInstallPath, "Engine", "ActivityLog.log");
		try {
			for (String line : Files.exists(file) ? Files.readAllLines(file) : new ArrayList<String>()) {
				String[] fields = line.split("\t");
				try {
					ActivityLog log = new ActivityLog();
					log.setTime(new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(fields[0]));
					log.setLevel(Integer.parseInt(fields[1]));
					log.setNodeUUID(fields[2]);
					log.setJobID(Long.parseLong(fields[3].substring(4)));
					log.setMessage(String.join(" ", Arrays.copyOfRange(fields, 4, fields.length)));
					if (jobID <= 0 || log.getJobID() == jobID) {
						logs.add(0, log);
					}
				} catch (ParseException | RuntimeException e) {
					logger.warn("Bad activity log entry " + line);
				}
			}
		} catch (IOException e) {
			logger.error("Fail to read " + file, e);
		}
		return logs;
	}

	@Override
	public int getCatalogStatus(String dest, long sessionNumber) {
		return Integer.parseInt(loadProperties(getCopySessionFolder(dest, sessionNumber).resolve("session.properties"))
				.getProperty("catalogStatus", "0"));
	}

	@Override
	public MergeStatus getMergeStatus(String nodeUUID) {
		Path file = Paths.get(CommonUtil.D2DInstallPath, "Engine", "Merge", nodeUUID + ".properties");
		if (!Files.isRegularFile(file)) {
			return null;
		}
		Properties record = loadProperties(file);
		MergeStatus status = new MergeStatus();
		status.setStatus(record.getProperty("status"));
		status.setProgress(Integer.parseInt(record.getProperty("progress", "0")));
		return status;
	}
}
