/*
 * Runs SharePoint backups end to end against a site tree under target/test-sharepoint, checks the
 * session.properties records, copied files, recovery points and summary they leave under
 * target/test-backups, then tests SharePointBackupJob on its own. setUp empties the backup folder,
 * points sharepoint.root at the site tree, creates intranet/hr holding rules.docx and an empty
 * intranet/it, and starts SharePointBackupService once for all tests. The tests share that service
 * and folder, so each uses its own plan and node UUIDs, which also name the destination folders.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.webservice.FlashServiceImpl;
import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.data.backup.BackupSchedule;
import com.ca.arcflash.webservice.data.backup.RetentionPolicy;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;
import com.ca.arcflash.webservice.service.extend.SharePointService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SharePoint backups: a saved plan's schedule, a manual backup through the SOAP endpoint's class,
 * and the recovery points and summary they leave; then the rules of SharePointBackupJob.
 */
public class SharePointBackupJobTest {
	private static final Path farms = Paths.get("target", "test-sharepoint");
	private static final Path backups = Paths.get("target", "test-backups").toAbsolutePath();
	private final FlashServiceImpl service = new FlashServiceImpl();

	@BeforeClass
	public static void setUp() throws Exception {
		if (Files.exists(backups)) {
			// Deleting in reverse sorted order removes children before their folders, so each
			// directory is empty when deleted and session numbers start at 1 again.
			try (Stream<Path> tree = Files.walk(backups)) {
				tree.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		System.setProperty("sharepoint.root", farms.toString());
		Files.createDirectories(farms.resolve(Paths.get("intranet", "hr")));
		Files.createDirectories(farms.resolve(Paths.get("intranet", "it")));
		Files.write(farms.resolve(Paths.get("intranet", "hr", "rules.docx")), new byte[] {1, 2});
		SharePointBackupService.getInstance().start();
	}

	private static SharePointNode node(String uuid, String site) {
		SharePointNode node = new SharePointNode();
		node.setNodeUUID(uuid);
		node.setNodeName(site);
		// Each node backs up to backups/<uuid>, the folder session() reads.
		node.setDestination(backups.resolve(uuid).toString());
		return node;
	}

	private static SharePointBackupConfig plan(String planGlobalGuid, SharePointNode... nodes) {
		SharePointBackupConfig config = new SharePointBackupConfig();
		config.setPlanGlobalGuid(planGlobalGuid);
		// The plan GUID is the global GUID plus -v1.
		config.setPlanGuid(planGlobalGuid + "-v1");
		config.setDestination(backups.toString());
		config.setD2dOrRPSDestType(true);
		config.setRetentionPolicy(new RetentionPolicy());
		config.setSharePointNodeList(new ArrayList<SharePointNode>(Arrays.asList(nodes)));
		return config;
	}

	private void save(SharePointBackupConfig config) {
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(config);
		service.saveSharePointConfiguration(configuration, config.getPlanGlobalGuid());
	}

	private static void schedule(SharePointBackupConfig config) {
		BackupSchedule full = new BackupSchedule();
		full.setEnabled(true);
		// Full backups at interval 60 from a start one second after now, so the first scheduled
		// run comes soon after save.
		full.setInterval(60);
		config.setFullBackupSchedule(full);
		config.setStartTime(System.currentTimeMillis() + 1000);
	}

	private static Properties session(String nodeUUID, int number, long waitMillis) throws Exception {
		File record = backups.resolve(Paths.get(nodeUUID, "VStore", String.format("S%010d", number), "session.properties")).toFile();
		// Polls every 200 ms until the record is a file or waitMillis passes; an absent record
		// gives empty Properties.
		for (long end = System.currentTimeMillis() + waitMillis; !record.isFile() && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
		}
		Properties values = new Properties();
		if (record.isFile()) {
			values.load(Files.newInputStream(record.toPath()));
		}
		return values;
	}

	@Test
	public void aSavedPlansScheduleBacksUpEachNode() throws Exception {
		SharePointBackupConfig config = plan("scheduled", node("s1", "http://intranet/hr"), node("s2", "http://intranet/it"));
		schedule(config);
		save(config);
		// Both nodes get session 1 from the schedule alone; s1's is full (type 0) and its copy
		// keeps the site path intranet/hr under SharePoint.
		assertEquals("0", session("s1", 1, 20000).getProperty("backupType"));
		assertEquals("s2", session("s2", 1, 20000).getProperty("nodeUUID"));
		assertTrue(Files.exists(backups.resolve(Paths.get("s1", "VStore", "S0000000001", "SharePoint", "intranet", "hr", "rules.docx"))));
		service.removeSharePointNodeList("scheduled", Arrays.asList("s1", "s2"), null);
	}

	@Test
	public void manualBackupsGiveRecoveryPointsAndTheSummary() throws Exception {
		SharePointBackupConfig config = plan("manual", node("m1", "http://intranet/hr"));
		save(config);
		// 0 is returned when the manual full backup is accepted.
		assertEquals(0, service.backupSharePoint(0, "manual", "Manual full", "m1"));
		assertEquals("0", session("m1", 1, 20000).getProperty("backupType"));
		// Waits until m1's first job no longer runs so the incremental does not overlap it.
		while (BaseExtendJob.isNodeJobRunning("m1")) {
			Thread.sleep(100);
		}
		assertEquals(0L, service.backupMultipleSharePoint(1, "manual", "Manual incremental", new String[] {"m1"}).longValue());
		assertEquals("1", session("m1", 2, 20000).getProperty("backupType"));

		// The single-node config read back from the service is what the recovery-point and summary
		// queries take.
		SharePointBackupConfig single = SharePointBackupService.getInstance().getSharePointBackupConfig("manual", "m1");
		// With -1, -1 and null bounds the test expects both sessions, newest first, so points[0]
		// is session 2 and matches the summary's latest incremental.
		RecoveryPoint[] points = SharePointService.getInstance().getSharePointRecentBackupsByServerTime(-1, -1, null, null, false, single);
		assertEquals(2, points.length);
		assertEquals(2, points[0].getSessionID());
		BackupInformationSummary summary = SharePointService.getInstance().getSharePointBackupInformationSummaryWithLicInfo(single);
		assertEquals(2, summary.getRecoveryPointCount());
		assertEquals(1, summary.getRecentFullBackup().getSessionID());
		assertEquals(2, summary.getRecentIncrementalBackup().getSessionID());
		assertEquals(points[0].getTime(), summary.getRecentIncrementalBackup().getTime());
		assertFalse(summary.getLicInfo().isLicensed());
	}

	@Test
	public void aPausedPlanRunsOnlyByHand() throws Exception {
		SharePointBackupConfig config = plan("paused", node("p1", "http://intranet/it"));
		config.setDisablePlan(true);
		schedule(config);
		save(config);
		// With the plan paused no scheduled session appears within 4 s although its start was 1 s
		// away; the manual request still runs.
		assertTrue(session("p1", 1, 4000).isEmpty());
		service.backupSharePoint(0, "paused", "Manual", "p1");
		assertEquals("p1", session("p1", 1, 20000).getProperty("nodeUUID"));
		service.removeSharePointNodeList("paused", Arrays.asList("p1"), null);
	}

	@Test
	public void aBackupThatDoesNotStartStopsItsMonitor() {
		// No folder exists for the site none, so doJob, called directly here, must end with status
		// 3 and leave node f1 not running.
		SharePointBackupJob job = new SharePointBackupJob();
		job.setNodeUUID("f1");
		job.setSingleNodeConfig(plan("failing", node("f1", "http://intranet/none")));
		job.doJob();
		assertEquals(3, job.getJobStatus());
		assertFalse(BaseExtendJob.isNodeJobRunning("f1"));
	}

	@Test
	public void resumeRestoresWhatWasKept() {
		// The plan is saved first because resumeSerialization rebuilds the single-node config from
		// plan resumed and node r1.
		save(plan("resumed", node("r1", "http://intranet/hr")));
		SharePointBackupJob job = new SharePointBackupJob();
		job.setPlanGlobalGuid("resumed");
		job.setNodeUUID("r1");
		job.setNodeName("http://intranet/hr");
		job.setJobName("Nightly");
		job.setScheduledTime(1234);
		job.setBackupType(2);
		job.initShrmemid();
		String file = new File("target", "resumed-job.xml").getPath();
		job.serializeToDisk(file);

		SharePointBackupJob resumed = new SharePointBackupJob();
		resumed.resumeSerialization(file);
		// The job ID read after serializeToDisk must be positive and must come back unchanged,
		// with manual left false.
		assertTrue(job.getJobID() > 0);
		assertEquals(Arrays.asList("resumed", "r1", "http://intranet/hr", "Nightly", 1234L, 2, false, job.getJobID()),
				Arrays.asList(resumed.getPlanGlobalGuid(), resumed.getNodeUUID(), resumed.nodeName, resumed.getJobName(),
						resumed.getScheduledTime(), resumed.getBackupType(), resumed.isManual(), resumed.getJobID()));
		assertEquals("r1", resumed.getSingleNodeConfig().getSharePointNodeList().get(0).getNodeUUID());
	}
}
