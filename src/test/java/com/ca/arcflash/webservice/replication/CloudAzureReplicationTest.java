/*
 * Replicates sessions written under target/test-azure into a storage account in a local folder
 * named by cloud.root, then reads the resulting blobs and snapshots back. Each test uses its own
 * node name, which names its session folder, its job script and its blob container, so no test
 * sees another's blobs. A test writes sessions, stores a job script through HAService, runs
 * startReplication and waits on the node's monitor. It then checks the result code and the
 * snapshot lists. setUp wipes the whole root first, since blobs from an earlier run would change
 * those lists.
 */
package com.ca.arcflash.webservice.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.arcserve.cloud.request.CloudBlobSnapshotRequest;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.modelmanager.RepositoryUtil;
import com.ca.arcflash.failover.model.ADRConfigure;
import com.ca.arcflash.failover.model.Disk;
import com.ca.arcflash.ha.model.AzureReplicaRoot;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.replication.MSAzureReplicationDestination;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.FlashServiceImpl;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.JAXB;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Replications of backup sessions to Azure through the SOAP endpoint's class, then the rules of
 * CloudAzureReplicationCommand.
 */
public class CloudAzureReplicationTest {
	private static final Path root = Paths.get("target", "test-azure").toAbsolutePath();
	/**
	 * 1 MiB fits an int, so the shift is done in int and widened; the larger size below is built
	 * with a long literal instead.
	 */
	private static final long MB = 1 << 20;

	@BeforeClass
	public static void setUp() throws Exception {
		if (Files.exists(root)) {
			try (Stream<Path> tree = Files.walk(root)) {
				// Reverse order visits a folder's contents before the folder, so each folder is
				// already empty when File.delete reaches it.
				tree.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		System.setProperty("cloud.root", root.resolve("cloud").toString());
		Files.createDirectories(root.resolve(Paths.get("cloud", "sub1", "storage", "acct")));
		// The subscription sub1 accepts application app with key secret, the pair every job script
		// below uses.
		Files.writeString(root.resolve(Paths.get("cloud", "sub1", ".credentials.properties")), "app=secret\n");
	}

	/**
	 * Session n of the node (type 0 full, 1 incremental): disk 1 holds the system volume.
	 */
	private static void session(String node, int n, int type, long osSize, long dataSize) throws Exception {
		Path folder = Files.createDirectories(root.resolve(Paths.get(node, "VStore", String.format("S%010d", n))));
		// The session time is n seconds, so session numbers and times rise together.
		Files.writeString(folder.resolve("session.properties"),
				"time=" + n * 1000 + "\nbackupType=" + type + "\nbackupStatus=10\nnodeUUID=" + node + "\n");
		ADRConfigure adrConfigure = new ADRConfigure();
		// Signature 1 is the system disk sized osSize and signature 2 the data disk sized
		// dataSize; each disk file holds a short marker such as s2d1.
		for (int signature = 1; signature <= 2; signature++) {
			Disk disk = new Disk();
			disk.setSignature(signature);
			disk.setSystemVolume(signature == 1);
			disk.setSize(signature == 1 ? osSize : dataSize);
			adrConfigure.getDisks().add(disk);
			Files.writeString(folder.resolve("disk" + signature + ".D2D"), "s" + n + "d" + signature);
		}
		JAXB.marshal(adrConfigure, folder.resolve("AdrConfigure.xml").toFile());
	}

	private static void script(String node, int standbySnapshots) {
		MSAzureReplicationDestination dest = new MSAzureReplicationDestination();
		dest.setSubscriptionID("sub1");
		dest.setClientID("app");
		dest.setClientKey("secret");
		dest.setStorageAccount("acct");
		// The container is the node's name, which keeps each test's blobs apart.
		dest.setContainer(node);
		ReplicationJobScript jobScript = new ReplicationJobScript();
		jobScript.setAFGuid(node);
		jobScript.setNodeName(node);
		jobScript.setBackupDestination(root.resolve(node).toString());
		// pruneKeepsStandbyCount lowers this to 1.
		jobScript.setStandbySnapshots(standbySnapshots);
		jobScript.getReplicationDestination().add(dest);
		HAService.getInstance().updateRepJobScript(jobScript);
	}

	private static int replicate(String node) throws Exception {
		// Waits until the node's monitor stops reporting running; rechecking after each wake-up
		// also covers spurious wake-ups.
		new FlashServiceImpl().startReplication(node);
		RepJobMonitor monitor = CommonService.getInstance().getRepJobMonitorInternal(node);
		synchronized (monitor) {
			while (monitor.isRunning()) {
				monitor.wait();
			}
		}
		// No .halock file may remain in VStore after a job, whether it succeeded or failed.
		String[] locks = root.resolve(Paths.get(node, "VStore")).toFile().list((dir, name) -> name.endsWith(".halock"));
		assertEquals("sessions left locked", 0, locks.length);
		// 0 on success; the failing tests expect 1.
		return monitor.getRepResult();
	}

	/**
	 * The snapshots (or else the blobs) of the blob name (or of all), as session number, B when
	 * bootable.
	 */
	private static List<String> blobs(String node, String name, boolean snapshots) throws Exception {
		CloudBlobSnapshotRequest request = new CloudBlobSnapshotRequest();
		request.setStorageAccount("acct");
		request.setContainer(node);
		request.setSource(name);
		request.setSnapshot(snapshots);
		// Each entry is the session number, with B appended for a bootable snapshot.
		return VCMCloudManager.getCloudManger(HAService.getInstance().getReplicationJobScript(node))
				.listBlobSnapshot(request).stream().map(s -> s.getSessionNum() + (s.isBootable() ? "B" : ""))
				.collect(Collectors.toList());
	}

	@Test
	public void replicatesTwoSessions() throws Exception {
		session("az-two", 1, 0, MB, MB);
		session("az-two", 2, 1, MB, MB);
		script("az-two", 5);
		assertEquals(0, replicate("az-two"));
		// Each disk blob carries one plain and one bootable snapshot per session.
		assertEquals(Arrays.asList("1", "1B", "2", "2B"), blobs("az-two", "disk1.vhd", true));
		assertEquals(Arrays.asList("1", "1B", "2", "2B"), blobs("az-two", "disk2.vhd", true));
		AzureReplicaRoot replica = (AzureReplicaRoot) RepositoryUtil.getInstance(CommonUtil.D2DInstallPath
				+ "Configuration" + File.separator + "repository.xml").getProductionServerRoot("az-two").getReplicaRoot();
		// The repository records the second replicated session's GUID as the latest.
		assertEquals(new CloudAzureReplicationCommand().getGuidsOfReplicatedSessions(
				HAService.getInstance().getReplicationJobScript("az-two"))[1], replica.getLatestReplicatedSession());
	}

	@Test
	public void walkBackStopsAtConvertedOrFullSession() throws Exception {
		for (int n = 1; n <= 4; n++) {
			// Odd sessions are full and even ones incremental: 1 full, 2 incremental, 3 full, 4
			// incremental.
			session("az-walk", n, n % 2 == 1 ? 0 : 1, MB, MB);
		}
		script("az-walk", 5);
		assertEquals(0, replicate("az-walk"));
		// Replication goes back only to the latest full, session 3, so sessions 1 and 2 never
		// reach the blob.
		assertEquals(Arrays.asList("3", "3B", "4", "4B"), blobs("az-walk", "disk1.vhd", true));
		session("az-walk", 5, 1, MB, MB);
		// A new incremental adds only session 5's pair on top of the converted session 4.
		assertEquals(0, replicate("az-walk"));
		assertEquals(Arrays.asList("3", "3B", "4", "4B", "5", "5B"), blobs("az-walk", "disk1.vhd", true));
	}

	@Test
	public void pruneKeepsStandbyCount() throws Exception {
		session("az-prune", 1, 0, MB, MB);
		session("az-prune", 2, 1, MB, MB);
		script("az-prune", 1);
		assertEquals(0, replicate("az-prune"));
		// With one standby snapshot, only session 2's pair survives on each of the two disk blobs;
		// session 1's snapshots are pruned.
		assertEquals(Arrays.asList("2", "2", "2B", "2B"), blobs("az-prune", null, true));
	}

	@Test
	public void failedUploadDeletesSessionSnapshots() throws Exception {
		// the OS disk's file fills the disk, so the boot disk made from it does not fit the upload
		session("az-fail", 1, 0, "s1d1".length(), MB);
		script("az-fail", 5);
		// Result 1 leaves both disk blobs of session 1 in place, but none of the session's
		// snapshots.
		assertEquals(1, replicate("az-fail"));
		assertEquals(Arrays.asList("1", "1"), blobs("az-fail", null, false));
		assertTrue(blobs("az-fail", null, true).isEmpty());
	}

	/**
	 * A blob disk1.vhd of session 0 left in the node's container with one snapshot, bootable or not.
	 */
	private static void leftover(String node, boolean bootable) throws Exception {
		// The blob and its snapshot 1 each get data and metadata, and only the snapshot's metadata
		// records Bootable.
		Path blob = root.resolve(Paths.get("cloud", "sub1", "storage", "acct", node, "disk1.vhd"));
		Path snapshot = Files.createDirectories(blob.resolve(Paths.get("snapshots", "1")));
		for (Path folder : List.of(blob, snapshot)) {
			Files.writeString(folder.resolve("data"), "s0d1");
			// folder == snapshot compares references, which is true only for the Path object
			// created above.
			Files.writeString(folder.resolve("metadata.properties"), "SessionGuid=g0\nSessionNum=0\nOSDisk=true\n"
					+ (folder == snapshot ? "Bootable=" + bootable + "\n" : ""));
		}
	}

	/**
	 * Snapshots of one kind only left in the container (none bootable; or only bootable ones, not
	 * older than the blobs) leave nothing to revert before the conversion.
	 */
	@Test
	public void snapshotsOfOneKindLeaveNothingToRevert() throws Exception {
		for (boolean bootable : new boolean[] { false, true }) {
			// A separate node per case puts the two leftovers in separate containers, and the
			// assertion message names the case that failed.
			String node = "az-left-" + bootable;
			session(node, 1, 0, MB, MB);
			leftover(node, bootable);
			script(node, 5);
			assertEquals(node, 0, replicate(node));
		}
	}

	@Test
	public void diskSizeCheckRefusesLargeDisk() throws Exception {
		// 4096L << 30 is 4096 GiB, and the long literal keeps the shift from overflowing int. The
		// job fails with no blob written to the container.
		session("az-big", 1, 0, MB, 4096L << 30);
		script("az-big", 5);
		assertEquals(1, replicate("az-big"));
		assertTrue(blobs("az-big", null, false).isEmpty());
	}
}
