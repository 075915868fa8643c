/*
 * Publishes download links for files inside backup recovery points that are mounted on demand, and
 * streams those files back. prepareDownloadLink checks the request, mounts each referenced volume
 * once, shares mounts between tasks through mount keys in mountcounter, and stores the task in
 * link under a fresh id. Callers then use that id to read the name, size and archive choice and to
 * stream either one file or a zip archive. A background recycle pass drops expired or failed tasks
 * that are not streaming, then dismounts every volume no task still uses. The mount folder is
 * chosen once, when the singleton is built, on a writable NTFS or ReFS drive.
 */
package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonRegistryKey;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.jni.common.JMountRecoveryPointParams;
import com.ca.arcflash.service.zip.ZipEntryMapper;
import com.ca.arcflash.service.zip.ZipHelper;
import com.ca.arcflash.service.zip.ZipOption;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.DownloadStatus;
import com.ca.arcflash.webservice.data.restore.DownloadItems;
import com.ca.arcflash.webservice.data.restore.DownloadTaskParam;
import com.ca.arcflash.webservice.data.restore.MountedRecoveryPointItem;
import com.ca.arcflash.webservice.jni.WSJNI;
import com.ca.arcflash.webservice.jni.model.JRWLong;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.catalina.connector.ClientAbortException;
import org.apache.log4j.Logger;

/**
 * Singleton whose task and mount tables are static, so every caller shares one set of downloads
 * and mounts.
 */
public class DownloadManager extends BaseService {
	private static final Logger logger = Logger
			.getLogger(DownloadManager.class);
	/**
	 * Set once by the constructor from checkMountEnvironment; while false, prepareDownloadLink
	 * refuses every request.
	 */
	private boolean canMountVolume ; 

	private static final String NTFS = "NTFS";
	private static final String REFS = "REFS";
	private static final String FAT32 = "FAT32";
	/**
	 * Prefix removed from volume GUIDs by getMountKey and getRootName; here the Java literal is
	 * the three characters backslash, backslash, question mark.
	 */
	private static final String WINDOWVOLUMEGUIDPERFIX = "\\\\?";
	/**
	 * Starts as BIN\MOUNTPOINT under the install folder; checkMountEnvironment may replace it with
	 * a folder at the root of another drive.
	 */
	private static String baseMountPath = Paths.get(
			CommonUtil.D2DInstallPath, "BIN", "MOUNTPOINT").normalize()
			.toString();
	/**
	 * Computed once at class load from the first value of baseMountPath, so it does not follow a
	 * later change of the base path.
	 */
	private static String baseTempPath = Paths.get(baseMountPath,"temp").toString();
	/**
	 * Pause between recycle passes: 10 * 60 * 1000 = 600000 ms, ten minutes.
	 */
	private static long DEFAULTIDLETIME = 10 * 60 * 1000;
	/**
	 * A task stops serving 600000 ms after its creation time, whether or not it has been used.
	 */
	private static final long DEFAULTEXPIREDTIME = 10 * 60 * 1000;
	/**
	 * Volatile so the recycle thread's loop sees the false written by stopRecycleThread.
	 */
	private volatile boolean recycleRunning = false;
	private Thread recycleThread;

	/**
	 * Accepts only NTFS or ReFS stores (case-insensitive) that are not read-only; FAT32 and every
	 * other type give false.
	 */
	private static boolean canBeMounted(FileStore volume) {
		if (volume.type().equalsIgnoreCase(NTFS)|| volume.type().equalsIgnoreCase(REFS)){
				if (!volume.isReadOnly()) {
					return true;
				}
					else {
					return false;
				}
		} else {
			return false;
		}
	}

	/**
	 * Picks the base mount folder: the default drive first, then the first suitable root in
	 * File.listRoots order. It then creates the folder, or empties it if it already exists, and
	 * makes sure the temp folder exists.
	 */
	private static boolean checkMountEnvironment() {
		boolean needchange = true;
		boolean canbemounted = false;
		try {
			// 1, try to create mount point in the default drive
			FileStore volume = Files.getFileStore(Paths.get(baseMountPath)
					.getRoot());
			canbemounted = canBeMounted(volume);
			if (canbemounted) {
				needchange = false;
			}
		} catch (IOException e) {
			logger.error(String.format("Fail to get FileStore %s", baseMountPath), e);
		}

		// 2, try to find available drive
		if (needchange) {
			for (File root : File.listRoots()) {
				// The root that holds the default path is skipped because step 1 already tested
				// it.
				if (!Paths.get(baseMountPath).startsWith(root.toPath())) {
					try {
						FileStore volume = Files.getFileStore(root.toPath()
								.getRoot());
						canbemounted = canBeMounted(volume);
						if (canbemounted) {
							String uuid = CommonService.getInstance()
									.getNodeUUID().toLowerCase();
							// For example, root E:\ and node id ABC give
							// E:\Arcserve_DownloadMountPoint{abc}, since the id is lowercased.
							baseMountPath = 
									Paths.get(
											root.getPath().toString(),
											"Arcserve_DownloadMountPoint{"
													+ uuid + "}"
											).toString();
							break;
						}
					} catch (IOException e) {
						logger.error(String.format("Fail to get FileStore %s", root.toPath().getRoot()), e);
					}
				}
			}
		}
		if (canbemounted) {
			try {
				if (!Files.exists(Paths.get(baseMountPath))) {
					Files.createDirectories(Paths.get(baseMountPath));
				}else{
					// An existing base folder is emptied so mount folders left from an earlier run
					// do not stay; the base and temp folders themselves are kept.
					clearMountPoint();
				}

			} catch (IOException e) {
				logger.error("Fail to create base mount point "
						+ baseMountPath);
				// A failed create makes the node unable to serve downloads, but the finally block
				// still tries to create the temp folder.
				canbemounted = false;
			} finally{
				try {
					if (!Files.exists(Paths.get(baseTempPath))) {
						Files.createDirectories(Paths.get(baseTempPath));
					}
				} catch (IOException e) {
					logger.error("Fail to create  mount point temp"
							+ baseTempPath);
				}
			}
		}
		return canbemounted;
	}

	/**
	 * Scans all file stores and maps each mountable one to a candidate base path: the current base
	 * for the default root, or <root>\Arc{random id} for other roots. It switches the base only
	 * when the default root is not mountable.
	 */
	private static boolean checkEnvironment() {
		Map<String, String> availablemountpoint = new HashMap<String, String>();
		String defaultrootpath = Paths.get(baseMountPath).getRoot().toString();
		Iterable<FileStore> volumes = FileSystems.getDefault().getFileStores();
		File[] roots = File.listRoots();
		boolean canmount = false;
		boolean needchange = true;
		String uuid = UUID.randomUUID().toString();
		for (FileStore volume : volumes) {
			boolean canbemounted = canBeMounted(volume);
			if (logger.isDebugEnabled()) {
				logger.debug(volume + " isMountable=" + canbemounted);
			}
			canmount |= canbemounted;
			if (canbemounted) {
				for (File root : roots) {
					String volumepath = root.getPath().toString();
					// Drops the trailing separator, for example C:\ becomes C:, and then matches
					// it as a substring of the store's text form.
					volumepath = volumepath.substring(0,
							volumepath.length() - 1);
					if (volume.toString().contains(volumepath)) {
						if (root.getPath().equalsIgnoreCase(defaultrootpath)) {
							availablemountpoint.put(volumepath,
									Paths.get(baseMountPath).toString());
							needchange = false;
						} else {
							availablemountpoint.put(volumepath, Paths.get(
									root.getPath().toString(), "Arc{" + uuid
											+ "}").toString());
						}
						break;
					}
				}
			}
		}
		if (canmount) {
			if (needchange) {
				// The choice comes from HashMap iteration order, which is unspecified, so any
				// mountable non-default root may be picked.
				baseMountPath = availablemountpoint.values().iterator().next();
			}
			File basepath = Paths.get(baseMountPath).toFile();
			if (!basepath.exists()) {
				basepath.mkdirs();
			}
		}
		return canmount;
	}

	/**
	 * One download link: the request, its id, a status that starts as READY, the creation time,
	 * and a count of streams in progress.
	 */
	private static class DownloadTaskInfo {
		public DownloadTaskInfo(DownloadTaskParam param) {
			setParam(param);
			taskTime = System.currentTimeMillis();
		}

		private DownloadTaskParam param;
		private String taskUUID;
		private DownloadStatus status = DownloadStatus.READY;

		public DownloadTaskParam getParam() {
			return param;
		}

		public void setParam(DownloadTaskParam param) {
			this.param = param;
		}

		public String getTaskUUID() {
			return taskUUID;
		}

		public void setTaskUUID(String taskUUID) {
			this.taskUUID = taskUUID;
		}

		public DownloadStatus getStatus() {
			return status;
		}

		public void setStatus(DownloadStatus status) {
			this.status = status;
		}

		/*
		 * Store the absolute path of the file to download
		 */
		public List<File> getDownloadFileList() {
			// Each name is resolved against its item's mount path, items first and then files in
			// list order; for example, mount folder ...\MOUNTPOINT\k1 and name Users\a.txt give
			// ...\MOUNTPOINT\k1\Users\a.txt.
			List<File> fileList = new ArrayList<File>();
			for (DownloadItems item : param.getItemList()) {
				for (String filename : item.getFilelist()) {
					fileList.add(Paths.get(item.getMountParam().getMountPath(),
							filename).toFile());
				}
			}
			return fileList;
		}

		/**
		 * Builds one zip mapper per item: real files are read from the item's mount folder, and
		 * entries are placed under the item's root name (for example C for C:).
		 */
		public ZipEntryMapper[] getEntryMapper() {
			int size = param.getItemList().size();
			ZipEntryMapper[] mappers = new ZipEntryMapper[size];

			for (int i = 0; i < size; i++) {
				mappers[i] = new ZipEntryMapper();
				DownloadItems item = param.getItemList().get(i);
				List<String> filelist = new ArrayList<String>();
				filelist.addAll(item.getFilelist());
				mappers[i].setFileList(filelist);
				mappers[i].setRealBasePath(item.getMountParam().getMountPath());
				mappers[i].setVirtualBasePath(getRootName(item));
			}
			return mappers;
		}

		/**
		 * Counts streams in progress; removeTaskRecord keeps a task in link while this is above
		 * zero.
		 */
		private AtomicLong activeCount = new AtomicLong(0);
		/**
		 * Set at construction; getDownloadStream does not refresh it, so expiry counts from
		 * creation.
		 */
		private long taskTime;

		public long getActiveCount() {
			return activeCount.get();
		}

		public long increaseActiveCount() {
			return activeCount.incrementAndGet();
		}

		public long decreaseActiveCount() {
			return activeCount.decrementAndGet();
		}

		public long getTaskTime() {
			return taskTime;
		}

		public void setTaskTime(long taskTime) {
			this.taskTime = taskTime;
		}

		@Override
		public String toString() {
			return taskUUID + "@" + new Date(taskTime) + ":" + getActiveCount();
		}
	}

	/**
	 * Tracks one mounted volume and the ids of the tasks using it; an empty set lets
	 * recycleMountResource dismount it.
	 */
	private static class MountedVolumeRecord {
		JMountRecoveryPointParams mountparam;
		private Set<String> taskSet = new HashSet<String>();

		MountedVolumeRecord(JMountRecoveryPointParams mountparam) {
			this.mountparam = mountparam;
		}

		public JMountRecoveryPointParams getMountparam() {
			return mountparam;
		}

		public void setMountparam(JMountRecoveryPointParams mountparam) {
			this.mountparam = mountparam;
		}

		public Set<String> getTaskSet() {
			return taskSet;
		}

		public void setTaskSet(Set<String> taskSet) {
			this.taskSet = taskSet;
		}
	}

	/**
	 * Maps task id to task; every access synchronizes on the map itself.
	 */
	private static Map<String, DownloadTaskInfo> link = new HashMap<String, DownloadTaskInfo>();
	/**
	 * Maps mount key to mount record, guarded by its own monitor. removeTaskRecord() takes link
	 * and then this lock; prepareDownloadLink takes them one after the other, never nested.
	 */
	private static final Map<String, MountedVolumeRecord> mountcounter = new HashMap<String, MountedVolumeRecord>();

	/**
	 * Created eagerly, so the mount environment is checked when the class loads.
	 */
	private static final DownloadManager instance = new DownloadManager();

	private DownloadManager() {
		canMountVolume = checkMountEnvironment();
	}
	
	/**
	 * Walks the base folder depth-first and deletes files, then directories once their contents
	 * are gone. Any failure, such as a file in use, stops the walk; it is logged only at debug,
	 * and whatever was already deleted stays deleted.
	 */
	private static void clearMountPoint() {
		try {
			Files.walkFileTree(Paths.get(baseMountPath),
					new SimpleFileVisitor<Path>() {
						@Override
						public FileVisitResult visitFile(Path file,
								BasicFileAttributes attrs) throws IOException {
							Files.delete(file);

							return FileVisitResult.CONTINUE;
						}

						@Override
						public FileVisitResult postVisitDirectory(Path dir,
								IOException exc) throws IOException {
							// keep the base mount point and the temp folder
							if (dir.equals(Paths.get(baseMountPath)) ||dir.equals(Paths.get(baseTempPath)) ) {

							} else {
								// Every other directory is deleted here; visitFile has already
								// removed its files, which includes files inside the kept temp
								// folder.
								Files.delete(dir);
							}

							return FileVisitResult.CONTINUE;
						}
					});
		} catch (Exception e) {
			logger.debug("Fail to clear mountpath" + baseMountPath);
		}
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * The task of the id, read under the lock of the task map; null for a task that is gone.
	 */
	private static DownloadTaskInfo getTask(String taskuuid) {
		synchronized (link) {
			return link.get(taskuuid);
		}
	}

	/**
	 * Only the first item or file is used. For an archive, node \\srv\bk and subpath a\b\S1 give
	 * srv_bk_S1. For a single file, the name is the last element of its path. A task already
	 * removed gives null.
	 */
	public String getDownloadFileName(String taskuuid, boolean isNeedArchive) {
		DownloadTaskInfo task = getTask(taskuuid);
		// A task removed since the caller's status check has nothing to give.
		if (task == null) {
			return null;
		}
		if (isNeedArchive) {
			String subpath = task.getParam().getItemList().get(0)
					.getMountParam().getSubPath();
			Path path = Paths.get(subpath);
			int index = path.getNameCount();
			String nodename = task.getParam().getNodename();
			if (nodename.startsWith("\\\\")) {
				nodename = nodename.substring(2).replace("\\", "_");
			}
			return nodename + "_" + path.getName(index - 1).toString();
		} else {
			Path path = task.getDownloadFileList().get(0).toPath();
			int index = path.getNameCount();
			return path.getName(index - 1).toString();
		}

	}

	/**
	 * Gives -1 for an archive, because a streamed zip has no length known in advance, and -1 for a
	 * task that is gone. Otherwise it gives File.length of the first file, which is 0 if that file
	 * does not exist.
	 */
	public long getDownloadFileSize(String taskuuid, boolean isNeedArchive) {
		if (isNeedArchive) {
			return -1;
		}
		DownloadTaskInfo task = getTask(taskuuid);
		if (task == null) {
			return -1;
		}
		return task.getDownloadFileList().get(0).length();
	}

	/**
	 * An archive is needed for more than one item, more than one file, or a single directory. A
	 * path that does not exist is not a directory, so it goes the direct route.
	 */
	public boolean isNeedArchive(String taskuuid) {
		DownloadTaskInfo task = getTask(taskuuid);
		if (task == null) {
			return false;
		}
		if (task.getParam().getItemList().size() > 1) {
			return true;
		}
		List<File> filelist = task.getDownloadFileList();
		if (filelist.size() > 1) {
			return true;
		}
		File path = filelist.get(0);
		if (path.isDirectory()) {
			return true;
		}

		return false;
	}

	/**
	 * Every rejection, including a name that climbs out of its mount folder, is reported with the
	 * same Common_NullParameter code.
	 */
	private void validateParam(DownloadTaskParam param) throws ServiceException {
		if (param == null) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		} else if (isNullOrEmpty(param.getItemList())) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		} else {
			for (DownloadItems item : param.getItemList()) {
				if (isNullOrEmpty(item.getFilelist())) {
					throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
				}
				for (String filename : item.getFilelist()) {
					if (!isWithinMountPoint(filename)) {
						throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
					}
				}
			}
		}
	}

	/**
	 * Resolves the name under a throwaway child of the base folder and normalizes it. For example,
	 * a\b.txt stays inside and returns true, while a\..\..\x ends at base\x, outside the child,
	 * and returns false. A name that cannot form a valid path returns false.
	 */
	private static boolean isWithinMountPoint(String filename) {
		if (filename == null) {
			return false;
		}
		try {
			Path mountRoot = Paths.get(baseMountPath,
					UUID.randomUUID().toString()).normalize();
			Path target = Paths.get(mountRoot.toString(), filename).normalize();
			return target.startsWith(mountRoot);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	private static boolean isNullOrEmpty(List<?> list) {
		if (list == null || list.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * To clear task link and Mount Point
	 */
	public void startRecycleThread() {
		if(!canMountVolume){
			logger.warn("This node can not provide download");
		}
		if (recycleRunning) {
			return;
		}
		
		recycleRunning = true;
		recycleThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (recycleRunning) {
					try {
						// Tasks are released before mounts are recycled, so a mount freed by this
						// pass's removals is dismounted in the same pass.
						removeTaskRecord();
						recycleMountResource();
						Thread.sleep(DEFAULTIDLETIME);
					} catch (InterruptedException e) {
						logger.error(e);
					}

				}
				logger.debug("DownloadManager Recycle Thread exit.");
			}

		}, "DownloadManager-recycle");

		recycleThread.start();
	}

	/**
	 * The thread is not interrupted, so it ends only after its current sleep, up to ten minutes
	 * later.
	 */
	public void stopRecycleThread() {
		recycleRunning = false;
		recycleThread = null;
	}

	/**
	 * Returns the new task id. The task is placed in link only after every volume it needs is
	 * mounted or shared, so a status check never sees a half-mounted task.
	 */
	public String prepareDownloadLink(DownloadTaskParam param)
			throws ServiceException {
		if(!isCanMountVolume()){
			throw generateAxisFault(FlashServiceErrorCode.DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION);
		}
		validateParam(param);
		String nodename = param.getNodename();
		String nodeuuid = param.getNodeuuid();
		// A lowercase random id, also used as the node id when the request gives none, so that
		// task's mounts are not shared with others.
		String taskUUID = UUID.randomUUID().toString().toLowerCase();
		if (nodeuuid == null) {
			nodeuuid = taskUUID;
			param.setNodeuuid(nodeuuid);
		}
		DownloadTaskInfo task = new DownloadTaskInfo(param);
		task.setTaskUUID(taskUUID);

		synchronized (mountcounter) {
			for (DownloadItems items : param.getItemList()) {
				JMountRecoveryPointParams mountparam = items.getMountParam();
				// The node name is taken once, from the first item's destination
				// (\\srv\backup\node1 gives node1), and reused for all items and later key
				// lookups.
				if (nodename == null) {
					nodename = mountparam.getDest().substring(
							mountparam.getDest().lastIndexOf('\\') + 1);
					param.setNodename(nodename);
				}
				String mountKey = getMountKey(nodename, nodeuuid, mountparam);
				// Equal keys give the same folder, so requests for the same node, subpath and
				// volume share one mount.
				mountparam.setMountPath(Paths.get(baseMountPath, mountKey)
						.toString());
				if (mountcounter.containsKey(mountKey)) {
					logger.debug(String.format(
							"volume %s is already mounted.", mountKey));
					mountcounter.get(mountKey).getTaskSet().add(taskUUID);
				} else {
					logger.debug(String.format("mount volume %s to download",
							mountKey));
					File mountpoint = new File(mountparam.getMountPath());
					if (!mountpoint.exists()) {
						mountpoint.mkdirs();
					}
					MountedVolumeRecord record = new MountedVolumeRecord(
							mountparam);
					record.getTaskSet().add(taskUUID);
					// The record is kept only once the volume is mounted; a failed mount releases
					// the mounts this unpublished task took so far.
					try {
						MountVolumeService.getInstance().mountRecoveryPointItem(
								mountparam, false);
					} catch (ServiceException | RuntimeException e) {
						removeTaskRecord(task);
						throw e;
					}
					mountcounter.put(mountKey, record);
				}
			}
		}
		synchronized (link) {
			// Publishing happens after the mount lock is released, so the two locks are never held
			// together here.
			link.put(taskUUID, task);
		}
		return taskUUID;
	}

	/**
	 * Produces a name-based UUID from node[id]\subpath\volguid, with the path normalized and the
	 * GUID prefix stripped. The same inputs always give the same key, which removeTaskRecord
	 * relies on to find records again.
	 */
	public static String getMountKey(String nodename, String nodeuuid,
			JMountRecoveryPointParams para) {
		String volguid = para.getVolGUID();
		if (volguid.startsWith(WINDOWVOLUMEGUIDPERFIX)) {
			volguid = volguid.substring(WINDOWVOLUMEGUIDPERFIX.length());
		}
		String path = Paths.get(nodename + "[" + nodeuuid + "]",
				para.getSubPath(), volguid).normalize().toString();
		String mountKey = UUID.nameUUIDFromBytes(path.getBytes()).toString();
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("get Mountkey [%s] from [%s]", mountKey,
					path));
		}
		return mountKey;
	}

	/**
	 * A root name of C: becomes C. An empty name falls back to the volume GUID minus its first
	 * three characters, with no check that the prefix is there.
	 */
	public static String getRootName(DownloadItems item) {
		String rootName = item.getRootName();
		if (StringUtil.isEmptyOrNull(rootName)) {
			String volguid = item.getMountParam().getVolGUID();
			rootName = volguid.substring(WINDOWVOLUMEGUIDPERFIX.length());
		} else if (rootName.endsWith(":")) {
			rootName = rootName.substring(0, rootName.length() - 1);
		}
		return rootName;
	}

	private boolean isCanMountVolume() {
		return canMountVolume;
	}

	/**
	 * The expiry check comes before the status switch, so an old READY task is marked EXPIRED here
	 * even between recycle passes. Only READY, BUSY and IDLE are served.
	 */
	private boolean checkDownloadStatus(DownloadTaskInfo task) {
		if (task == null) {
			return false;
		} else if (task.getStatus().equals(DownloadStatus.ERROR)) {
			logger.warn(String
					.format("The task session [%s] has ERROR and won't provide download anymore",
							task.getTaskUUID()));
			return false;
		} else if (System.currentTimeMillis() >= task.getTaskTime()
				+ DEFAULTEXPIREDTIME) {
			logger.warn(String
					.format("The task session [%s] has expired since %s and won't provide download anymore",
							task.getTaskUUID(),
							new Date(task.getTaskTime()).toString()));
			if (!task.getStatus().equals(DownloadStatus.EXPIRED)) {
				task.setStatus(DownloadStatus.EXPIRED);
			}
			return false;
		} else {
			boolean ret = true;
			switch (task.getStatus()) {
			case READY:
			case BUSY:
			case IDLE:
				ret = true;
				break;

			default:
				ret = false;
				break;
			}
			return ret;
		}
	}

	/**
	 * Defaults to sending a zip archive.
	 */
	public void getDownloadStream(OutputStream out, String taskuuid) {
		getDownloadStream(out, taskuuid, true);
	}

	/**
	 * The task is read under the map lock, but an expired task may still be marked EXPIRED by the
	 * check.
	 */
	public boolean checkDownloadStatus(String taskuuid) {
		DownloadTaskInfo task;
		synchronized (link) {
			task = link.get(taskuuid);
		}
		return checkDownloadStatus(task);

	}

	/**
	 * Streams outside the lock so a long download does not block other requests. A result below
	 * zero marks the task ERROR, which stops all later downloads of it.
	 */
	public void getDownloadStream(OutputStream out, String taskuuid,
			boolean isNeedArchive) {
		DownloadTaskInfo task;
		long count = 0;
		synchronized (link) {
			task = link.get(taskuuid);
			// The active count keeps removeTaskRecord from dropping the task while this request is
			// streaming; it is raised under the lock of removeTaskRecord, so no recycle pass falls
			// between the status check and the count.
			if (checkDownloadStatus(task)) {
				// A count of 0 after this block means the task was absent or not servable, and
				// nothing is written to out.
				count = task.increaseActiveCount();
			}
		}

		if (count > 0) {
			int ret = 0;
			logger.debug(String.format(
					"There are %d requests for task session %s", count,
					taskuuid));

			if (isNeedArchive) {
				ret = getArchiveDownloadStream(out, task, false);
			} else {
				ret = getDirectlyDownloadStream(out, task);
			}
			if (ret < 0) {
				task.setStatus(DownloadStatus.ERROR);
			}
			count = task.decreaseActiveCount();
			logger.debug(String.format(
					"Download is finished the return value is %d", ret));
			logger.debug(String.format(
					"There are %d requests for task session %s", count,
					taskuuid));
		}
	}

	/**
	 * A live task is dropped only after it expires and has no stream in progress. One still
	 * streaming is marked EXPIRED and dropped by a later pass through the default branch. Dropping
	 * a task removes it from link and from its mount records; dismounting is left to
	 * recycleMountResource.
	 */
	public void removeTaskRecord() {
		List<DownloadTaskInfo> removeList = new ArrayList<DownloadTaskInfo>();
		synchronized (link) {
			for (DownloadTaskInfo taskinfo : link.values()) {
				switch (taskinfo.getStatus()) {
				case BUSY:
				case READY:
				case IDLE:
					if (System.currentTimeMillis() >= taskinfo.getTaskTime()
							+ DEFAULTEXPIREDTIME) {
						logger.warn(String
								.format("The task session [%s] has expired since %s and won't provide download anymore",
										taskinfo.getTaskUUID(),
										new Date(taskinfo.getTaskTime())
												.toString()));
						taskinfo.setStatus(DownloadStatus.EXPIRED);
						if (taskinfo.getActiveCount() <= 0) {
							removeList.add(taskinfo);
						}
					}
					break;

				default:
					if (taskinfo.getActiveCount() <= 0) {
						removeList.add(taskinfo);
					}
					break;
				}
			}

			logger.debug("to recycle the following task:" + removeList);
			for (DownloadTaskInfo task : removeList) {
				link.remove(task.getTaskUUID());
				removeTaskRecord(task);
			}

		}

	}

	/**
	 * Recomputes each item's key from the node name and id that prepareDownloadLink filled in,
	 * then removes this task's id. Records are never deleted here, even when their set becomes
	 * empty.
	 */
	private void removeTaskRecord(DownloadTaskInfo task) {
		synchronized (mountcounter) {
			for (DownloadItems item : task.getParam().getItemList()) {
				JMountRecoveryPointParams mountparam = item.getMountParam();
				String mountKey = getMountKey(task.getParam().getNodename(), task
						.getParam().getNodeuuid(), mountparam);
				// A task whose mount failed has no record for that item and the ones after it.
				MountedVolumeRecord record = mountcounter.get(mountKey);
				if (record != null) {
					record.getTaskSet().remove(task.getTaskUUID());
				}
			}
		}
	}

	/**
	 * Any record with no tasks is dismounted if the mount is still found, and removed from the
	 * table even when the dismount fails. Keys are collected first so the map is not changed while
	 * it is being iterated. Native calls run under the lock, so new links wait until the pass
	 * ends.
	 */
	public void recycleMountResource() {
		List<String> removeList  = new ArrayList<String>();
		synchronized (mountcounter) {
			for (Map.Entry<String, MountedVolumeRecord> entry : mountcounter
					.entrySet()) {
				MountedVolumeRecord record = entry.getValue();
				if (record.getTaskSet().isEmpty()) {
					JMountRecoveryPointParams mountparam = record.getMountparam();
					MountedRecoveryPointItem mounted = MountVolumeService.getInstance()
							.getMountedItems(mountparam.getDest(),
									mountparam.getDomain(), mountparam.getUser(),
									mountparam.getPwd(), mountparam.getSubPath(), mountparam.getMountPath());
					if (mounted != null) {
						try {
							MountVolumeService
									.getInstance()
									.disMountRecoveryPointItem(
											mountparam
													.getMountPath(),
											mounted.getMountDiskSignature());
						} catch (Exception e) {
							logger.error("Fail to dismount"
									+ mountparam.getMountPath());
						}
					}
					removeList.add(entry.getKey());
				}
			}
			logger.debug("remove"+removeList);
			for (String key:removeList){
				mountcounter.remove(key);
				

			}
		}
	}

	/**
	 * A failed registry read counts as enabled; only a successful read of 0 disables the catalog.
	 */
	private boolean isNeedCatalog() {
		int ret = 0;
		JRWLong value = new JRWLong();
		ret = WSJNI.GetRegIntValue("Engine", "DownloadCatalog",
				CommonRegistryKey.getUDPRegistryRoot(), value);

		if (ret != 0) {
			return true;
		} else if (value.getValue() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A failed read and a negative value both give 0.
	 */
	private long getCatalogThreshold() {
		int ret = 0;
		JRWLong value = new JRWLong();
		ret = WSJNI.GetRegIntValue("Engine", "DownloadCatalogThreshold",
				CommonRegistryKey.getUDPRegistryRoot(), value);

		if (ret != 0) {
			return 0;
		} else {
			return value.getValue() < 0 ? 0 : value.getValue();
		}
	}

	/**
	 * Writes an unencrypted zip, with its temp and catalog files named from the task id under the
	 * temp folder. A client that disconnects gives 0, so the task is not marked ERROR. Other I/O
	 * errors give -1. ClientAbortException must be caught before IOException, its superclass.
	 */
	public int getArchiveDownloadStream(OutputStream out,
			DownloadTaskInfo task, boolean createTempfile) {
		ZipHelper helper = new ZipHelper(task.getTaskUUID());
		ZipOption option = new ZipOption();
		option.setEncrypt(false);
		option.setPassword("");
		option.setCreateTempFile(createTempfile);
		option.setTempfilename(helper.getTempFilePath(baseTempPath));
		option.setNeedcatalog(isNeedCatalog());
		option.setCatalogPath(helper.getCatalogFilePath(baseTempPath));
		if (option.isNeedcatalog()) {
			option.setCatalogThreshold(getCatalogThreshold());
		}
		int ret = 0;
		try {
			ret = helper.wrapToOutputStream(out, task.getEntryMapper(), option);
		} catch (ClientAbortException e) {
			ret = 0;
		} catch (IOException e) {
			ret = -1;
		}
		if (ret > 0) {
			if (!helper.getInvalidList().isEmpty()) {
				logger.warn(String
						.format("Fail to archived the following files due to Invailad UTF-8 character %s",
								String.valueOf(helper.getInvalidList())));
			}
			if (!helper.getFailedList().isEmpty()) {
				logger.warn(String
						.format("Fail to archived the following files due to Permission %s",
								String.valueOf(helper.getFailedList())));
			}
		}
		return ret;
	}

	/**
	 * Copies only the first file. An unreadable file, or a client abort, returns 0 and leaves the
	 * task usable; other I/O errors return -1.
	 */
	public int getDirectlyDownloadStream(OutputStream outputStream,
			DownloadTaskInfo task) {
		File file = task.getDownloadFileList().get(0);
		if (Files.isReadable(file.toPath())) {
			try {
				Files.copy(file.toPath(), outputStream);
			} catch (ClientAbortException e) {
				logger.error(e);
				return 0;
			} catch (IOException e) {
				logger.error(e);
				return -1;
			}
		} else {
			logger.warn("Web Service fail to access the file" + file.getName());
		}

		return 0;
	}

	/**
	 * Gives the base folder as chosen when the singleton was built, which may differ from the
	 * install default.
	 */
	public String getMountBasePath() {
		return baseMountPath;
	}
	
}
