/*
 * Runs FlashServiceImpl against fixtures under target/test-ops. setUp points the service's
 * remote-deploy, edge and cloud roots there through system properties. It also writes a backup
 * configuration into the install path and lays out four session folders. Each test then calls
 * operations and checks their answers against those fixtures: sessions 1 to 3 sit in the backup
 * destination an hour apart, and session 7 belongs to the vm1 folder beneath it. nodeBackups
 * deletes the session it adds and rescans, so the other tests still see three recovery points
 * whatever order JUnit runs them in.
 */
package com.ca.arcflash.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.MessageIDEnum;
import com.ca.arcflash.ha.utils.HACommon;
import com.ca.arcflash.stubs.StandInServers;
import com.ca.arcflash.webservice.data.activitylog.ActivityLogResult;
import com.ca.arcflash.webservice.data.archive.ArchiveCloudDestInfo;
import com.ca.arcflash.webservice.data.backup.BackupConfiguration;
import com.ca.arcflash.webservice.data.backup.BackupSchedule;
import com.ca.arcflash.webservice.data.backup.ProtectionInformation;
import com.ca.arcflash.webservice.data.node.ArcNodeInfo;
import com.ca.arcflash.webservice.data.node.ArcNodeStatus;
import com.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.data.syncdata.SyncRequest;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.edge.datasync.EdgeDataSynchronization;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.ws.soap.SOAPFaultException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The node's operations through the SOAP endpoint's class: its backups and recovery points from its
 * settings and sessions, a virtual machine's, the activity log, remote deployment, node statuses,
 * the sync to the console, a cloud bucket and decryption.
 */
public class NodeOperationsTest {
	private static final Path root = Paths.get("target", "test-ops").toAbsolutePath();
	private static final long HOUR = 3600000L;
	/**
	 * Rounded down to a whole second, so the times written into session files and the strings
	 * time() formats to the second name the same instant and compare equal.
	 */
	private static final long now = System.currentTimeMillis() / 1000 * 1000;
	private final FlashServiceImpl service = new FlashServiceImpl();

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("remotedeploy.root", root.resolve("machines").toString());
		System.setProperty("edge.folder", root.resolve("edge").toString());
		System.setProperty("cloud.root", root.resolve("cloud").toString());
		BackupConfiguration config = new BackupConfiguration();
		config.setDestination(root.resolve("dest").toString());
		// Starting 90 minutes ago, with intervals in minutes, the incrementals fall at now-90,
		// now-30 and now+30 minutes. The next full comes 1350 minutes from now, so the tests
		// expect the next scheduled event at now+30 minutes.
		config.setStartTime(now - 90 * 60000L);
		config.setFullBackupSchedule(schedule(1440));
		config.setIncrementalBackupSchedule(schedule(60));
		// The folder is created first because the file is written straight into it.
		Files.createDirectories(Paths.get(CommonUtil.D2DInstallPath, "Configuration"));
		JAXB.marshal(config, Paths.get(CommonUtil.D2DInstallPath, "Configuration", "BackupConfiguration.xml").toFile());
		// Sessions 1 to 3 are a full and two incrementals: 2 carries catalogStatus=1 through the
		// more argument, and 3 has status 3 rather than 10. Session 7 is a full of vm1 at now.
		session("dest", 1, 0, 10, now - 3 * HOUR, "");
		session("dest", 2, 1, 10, now - 2 * HOUR, "catalogStatus=1\n");
		session("dest", 3, 1, 3, now - HOUR, "");
		session("dest/vm1", 7, 0, 10, now, "");
	}

	private static BackupSchedule schedule(int interval) {
		BackupSchedule schedule = new BackupSchedule();
		schedule.setEnabled(true);
		schedule.setInterval(interval);
		return schedule;
	}

	private static void session(String dest, int n, int type, int status, long time, String more) throws Exception {
		// The folder name pads n to ten digits, so session 4 is S0000000004, the path nodeBackups
		// deletes. Any text in more is appended after the three fixed keys.
		Path folder = Files.createDirectories(root.resolve(Paths.get(dest, "VStore", String.format("S%010d", n))));
		Files.writeString(folder.resolve("session.properties"),
				"time=" + time + "\nbackupType=" + type + "\nbackupStatus=" + status + "\n" + more);
	}

	/**
	 * Returns the code of the SOAP fault the call throws; any other exception propagates, and a
	 * call that returns normally fails the test. SharePointJobsTest uses it through a static
	 * import.
	 */
	static String faultCode(Runnable call) {
		try {
			call.run();
		} catch (SOAPFaultException e) {
			return e.getFault().getFaultCode();
		}
		fail("no fault");
		// fail always throws, so this return only satisfies the compiler.
		return null;
	}

	/**
	 * Builds the session IDs in order, each followed by c when its catalog status is positive, and
	 * trims the trailing space. For example, point 3 with catalog 0 and point 2 with catalog 1
	 * build "3 2c " and trim to "3 2c".
	 */
	private static String sessions(RecoveryPoint[] points) {
		StringBuilder text = new StringBuilder();
		for (RecoveryPoint point : points) {
			text.append(point.getSessionID()).append(point.getCatalogStatus() > 0 ? "c " : " ");
		}
		return text.toString().trim();
	}

	/**
	 * Local time to the second, the form getRecentBackupsByServerTime takes for its time bounds.
	 */
	private static String time(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	@Test
	public void nodeBackups() throws Exception {
		// Three recovery points, sessions 1 to 3; session 7 lies under dest/vm1 and is not
		// counted.
		assertEquals(3, service.getBackupInformationSummaryWithLicInfo().getRecoveryPointCount());
		assertEquals(3, service.getBackupInformationSummaryWithLicInfo().getRecentIncrementalBackup().getSessionID());
		BackupConfiguration config = BackupService.getInstance().getBackupConfiguration();
		// Any positive size passes, while a configuration with nothing set faults with
		// NullParameter.
		assertFalse(service.getDestSizeInformation(config).getBackupSize() <= 0);
		assertEquals(FlashServiceErrorCode.Common_NullParameter,
				faultCode(() -> service.getDestSizeInformation(new BackupConfiguration())));
		assertEquals(now - 3 * HOUR, service.getRecoveryPointSummary().getOldestTime().getTime());
		assertEquals(now - HOUR, service.getRecoveryPointSummary().getNewestTime().getTime());
		assertEquals(now + 30 * 60000L, service.getNextScheduleEvent().getDate().getTime());

		ProtectionInformation[] protection = service.getProtectionInformation();
		// Index 1 holds the two sessions of backupType 1, sessions 2 and 3, last run an hour ago.
		// Index 2 has no schedule, so it has no next time.
		assertEquals(2, protection[1].getCount());
		assertEquals(now - HOUR, protection[1].getLastBackupTime().getTime());
		assertEquals(now + 30 * 60000L, protection[1].getNextBackupTime().getTime());
		assertNull(protection[2].getNextBackupTime());
		// A type 2 session added after the counts were read: the plain getter still reports 0, and
		// only updateProtectionInformation rescans and reports 1.
		session("dest", 4, 2, 10, now, "");
		try {
			assertEquals(0, service.getProtectionInformation()[2].getCount());
			assertEquals(1, service.updateProtectionInformation()[2].getCount());
		} finally {
			Files.delete(root.resolve(Paths.get("dest", "VStore", "S0000000004", "session.properties")));
			service.updateProtectionInformation();
		}
	}

	@Test
	public void recoveryPointFilters() {
		// Type 1 with any status (-1) from 150 minutes ago gives sessions 3 and 2, newest first.
		// With true, session 2's catalog shows as c.
		assertEquals("3 2c", sessions(service.getRecentBackupsByServerTime(1, -1, time(now - 150 * 60000L), "", true)));
		// Any type with status 10 up to 90 minutes ago leaves 2 and 1; session 3 fails on both
		// status and time. With false, no catalog status comes back.
		assertEquals("2 1", sessions(service.getRecentBackupsByServerTime(-1, 10, null, time(now - 90 * 60000L), false)));
		assertEquals("3 2", sessions(service.getMostRecentRecoveryPoints(-1, -1, 2)));
		// An unparseable time and a count of 0 both fault with NullParameter.
		assertEquals(FlashServiceErrorCode.Common_NullParameter,
				faultCode(() -> service.getRecentBackupsByServerTime(-1, -1, "yesterday", null, false)));
		assertEquals(FlashServiceErrorCode.Common_NullParameter,
				faultCode(() -> service.getMostRecentRecoveryPoints(-1, -1, 0)));
	}

	@Test
	public void virtualMachine() throws Exception {
		VirtualMachine vm = new VirtualMachine();
		vm.setVmName("vm1");
		// vm1's only session, the full session 7, is counted at index 0.
		assertEquals(1, service.updateVMProtectionInformation(vm)[0].getCount());
		Path merge = Files.createDirectories(Paths.get(CommonUtil.D2DInstallPath, "Engine", "Merge"));
		// The merge status is read from Engine/Merge/<name>.properties; a name without such a file
		// gives null.
		Files.writeString(merge.resolve("ops-vm1.properties"), "status=running\nprogress=40\n");
		assertEquals(40, service.getVMMergeJobStatusEx("ops-vm1").getProgress());
		assertNull(service.getVMMergeJobStatusEx("ops-vm2"));
	}

	@Test
	public void activityLogPages() {
		// A fresh job ID per run keeps this job's three entries apart from those of any other job.
		long jobID = now;
		for (int i = 0; i < 3; i++) {
			HACommon.addActivityLogByAFGuid(i, jobID, 0, MessageIDEnum.MsgID_replication_ret_msg,
					new String[] {"entry" + i}, "ops-node");
		}
		// Reads from offset 1, up to 5 entries, newest first: entry2 is skipped, leaving entry1
		// then entry0, while the total still counts all three.
		ActivityLogResult page = service.getJobActivityLogs(jobID, 1, 5);
		assertEquals(3, page.getTotalCount());
		// The level, set from i above, followed by the part of the message after "msg", gives "1
		// entry1".
		assertEquals("1 entry1", page.getLogs().get(0).getLevel() + page.getLogs().get(0).getMessage().split("msg")[1]);
		assertEquals("0 entry0", page.getLogs().get(1).getLevel() + page.getLogs().get(1).getMessage().split("msg")[1]);
		assertEquals(1, service.getActivityLogs(0, 1).getLogs().size());
		// A negative start faults with NullParameter.
		assertEquals(FlashServiceErrorCode.Common_NullParameter, faultCode(() -> service.getActivityLogs(-1, 10)));
	}

	@Test
	public void remoteDeployTargets() throws Exception {
		// ops-m1 has a folder with admin/secret as its users and no deploy.properties, so it
		// starts NotDeployed. ops-m2 has no folder under the remote-deploy root and reads as
		// Unreachable.
		Path machine = Files.createDirectories(root.resolve(Paths.get("machines", "ops-m1")));
		Files.writeString(machine.resolve(".users.properties"), "admin=secret\n");
		Files.deleteIfExists(machine.resolve("deploy.properties"));
		RemoteDeployTarget m1 = new RemoteDeployTarget();
		m1.setServerName("ops-m1");
		m1.setInstallPath("/opt/agent");
		RemoteDeployTarget m2 = new RemoteDeployTarget();
		m2.setServerName("ops-m2");
		m2.setUserName("root");
		m2.setPassword("pw-of-root");
		assertEquals(0, service.setRemoteDeployTargets(new RemoteDeployTarget[] {m1, m2}));
		// The stored XML does not hold m2's password in plain text, yet the getter below returns
		// it as set.
		assertFalse(Files.readString(Paths.get(CommonUtil.D2DInstallPath, "Configuration", "RemoteDeployTargets.xml"))
				.contains("pw-of-root"));
		// null asks for every stored target.
		RemoteDeployTarget[] kept = service.getRemoteDeployTargets(null);
		assertEquals("ops-m1 NotDeployed, ops-m2 pw-of-root Unreachable", kept[0].getServerName() + " " + kept[0].getStatus()
				+ ", " + kept[1].getServerName() + " " + kept[1].getPassword() + " " + kept[1].getStatus());
		// Returns 1 here, where ops-m1 accepts admin/secret and ops-m2 has no folder. Afterwards
		// ops-m1 reads Installed.
		assertEquals(1, service.startRemoteDeploy("", "admin", "secret", new String[] {"ops-m1", "ops-m2"}));
		assertEquals("Installed", service.getRemoteDeployTargets(new String[] {"ops-m1"})[0].getStatus());
	}

	@Test
	public void nodeStatuses() {
		ArcNodeInfo a = new ArcNodeInfo();
		a.setNodeUUID("ops-a");
		ArcNodeInfo unknown = new ArcNodeInfo();
		unknown.setNodeUUID("ops-unknown");
		ArcNodeStatus managed = new ArcNodeStatus();
		managed.setStatus("Managed");
		// Returns the number of nodes updated, one here.
		assertEquals(1, service.setNodesStatus(Arrays.asList(a), "console1", managed).intValue());
		assertEquals("Managed", service.getNodeStatus(a).getStatus());
		List<ArcNodeStatus> statuses = service.getNodesStatus(Arrays.asList(a, unknown));
		assertEquals("Managed console1", statuses.get(0).getStatus() + " " + statuses.get(0).getUpdatedBy());
		// A node never given a status still gets an entry, UNKNOWN_NODE_STATUS, in its place in
		// the list.
		assertEquals(CommonService.UNKNOWN_NODE_STATUS, statuses.get(1).getStatus());
	}

	@Test
	public void syncToConsole() throws Exception {
		StandInServers.start();
		SyncRequest request = new SyncRequest();
		// With no flag file, an incremental sync has nothing to send and returns 0.
		Files.deleteIfExists(Paths.get(CommonUtil.D2DInstallPath, "Configuration", "SyncData.flag"));
		assertEquals(0, service.doSyncData(request).intValue());
		EdgeDataSynchronization.SetSyncDataFlag();
		// With the flag set, all three recovery points are sent and written one per line to
		// edge/<node UUID>.recoveryPoints.txt.
		assertEquals(3, service.doSyncData(request).intValue());
		String node = CommonService.getInstance().getNodeUUID();
		assertEquals(3, Files.readAllLines(root.resolve(Paths.get("edge", node + ".recoveryPoints.txt"))).size());
		// A repeated incremental sync returns 0, so a completed sync clears the flag; a full sync
		// sends all three regardless.
		assertEquals(0, service.doSyncData(request).intValue());
		request.setFullSync(true);
		assertEquals(3, service.doSyncData(request).intValue());
	}

	@Test
	public void cloudBucket() throws Exception {
		Files.createDirectories(root.resolve(Paths.get("cloud", "opssub")));
		// The opssub subscription accepts application opsapp with key key.
		Files.writeString(root.resolve(Paths.get("cloud", "opssub", ".credentials.properties")), "opsapp=key\n");
		// Each row starts with a session number: two objects of session 2 and one of session 1.
		// The BackupType written is the session number minus one.
		int[][] objects = {{2, 1}, {2, 2}, {1, 1}};
		for (int i = 0; i < objects.length; i++) {
			Path blob = Files.createDirectories(root.resolve(Paths.get("cloud", "opssub", "storage", "acct", "bucket", "o" + i)));
			Files.writeString(blob.resolve("data"), "x");
			Files.writeString(blob.resolve("metadata.properties"), "SessionNum=" + objects[i][0] + "\nBackupTime="
					+ now + "\nBackupType=" + (objects[i][0] - 1) + "\nBackupStatus=10\n");
		}
		ArchiveCloudDestInfo bucket = new ArchiveCloudDestInfo();
		bucket.setBucketName("acct/bucket");
		bucket.setUserName("opsapp");
		bucket.setPassword("key");
		// The two objects of session 2 come back as one recovery point, listed before session 1.
		assertEquals("2 1", sessions(service.getRecoveryPointsInBucket(bucket)));
		// A key that does not match the credentials file faults with General_Message.
		bucket.setPassword("wrong");
		assertEquals(FlashServiceErrorCode.Common_General_Message,
				faultCode(() -> service.getRecoveryPointsInBucket(bucket)));
	}
}
