/*
 * Tests copies of SharePoint recovery points made after every N scheduled backups, ad hoc, and at
 * a recovery point server's launch, plus the helper rules behind them. setUp clears the backup,
 * copy and schedule-export configuration folders, creates a farm site with one file and starts
 * SharePointBackupService. configuration() builds a single-node plan with a local destination and
 * adds a copy configuration only for a positive interval; scheduledBackup() fires the plan's Full
 * job by hand and waits until its session is written and the node's job has ended. Every test that
 * saves a plan uses its own plan and node, so the shared scheduler and folders hold no clashes
 * between tests.
 */
package com.ca.arcflash.webservice.service.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.FlashServiceImpl;
import com.ca.arcflash.webservice.data.AdvanceSchedule;
import com.ca.arcflash.webservice.data.backup.BackupSchedule;
import com.ca.arcflash.webservice.data.backup.RetentionPolicy;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.export.ScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.job.rps.CopyJobArg;
import com.ca.arcflash.webservice.data.export.extend.SharePointScheduledExportConfiguration;
import com.ca.arcflash.webservice.data.restore.CopyJob;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.scheduler.extend.BaseExtendJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointBackupJob;
import com.ca.arcflash.webservice.scheduler.extend.SharePointCopyJob;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.ws.soap.SOAPFaultException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Copies of SharePoint recovery points: after every N scheduled backups, ad hoc, and by hand; then
 * the rules they rest on.
 */
public class SharePointCopyServiceTest {
	private static final Path farms = Paths.get("target", "test-sharepoint");
	private static final Path backups = Paths.get("target", "test-copy-backups").toAbsolutePath();
	private static final Path copies = Paths.get("target", "test-copies").toAbsolutePath();
	private final FlashServiceImpl service = new FlashServiceImpl();

	@BeforeClass
	public static void setUp() throws Exception {
		// Clearing the schedule-export folder also drops the succeedBackups counters of earlier
		// runs, which succeededBackups reads.
		for (Path folder : Arrays.asList(backups, copies, Paths.get(ServiceContext.getInstance().getSharePointScheduleExportConfigurationFolderPath()))) {
			if (Files.exists(folder)) {
				try (Stream<Path> tree = Files.walk(folder)) {
					tree.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
		}
		System.setProperty("sharepoint.root", farms.toString());
		Files.createDirectories(farms.resolve(Paths.get("library", "docs")));
		Files.write(farms.resolve(Paths.get("library", "docs", "a.txt")), new byte[] {7});
		SharePointBackupService.getInstance().start();
	}

	private void save(String plan, String nodeUUID, int copyInterval) {
		service.saveSharePointConfiguration(configuration(nodeUUID, copyInterval), plan);
	}

	/**
	 * Saves the plan again with an advanced copy window: the first hour of the given day of the week.
	 */
	private void saveWindow(String plan, int day) {
		// Reading the stored configuration back keeps the backup part and copy settings as saved;
		// only the copy schedule is swapped.
		SharePointConfiguration configuration = service.getSharePointBackupConfiguration(plan, null);
		AdvanceSchedule schedule = new AdvanceSchedule();
		schedule.setDaysOfWeek(Arrays.asList(day));
		schedule.setEndMinute(60);
		configuration.getCopyConfiguration().setSchedule(schedule);
		service.saveSharePointConfiguration(configuration, plan);
	}

	private static SharePointConfiguration configuration(String nodeUUID, int copyInterval) {
		SharePointNode node = new SharePointNode();
		node.setNodeUUID(nodeUUID);
		node.setNodeName("http://library/docs");
		node.setDestination(backups.resolve(nodeUUID).toString());
		SharePointBackupConfig config = new SharePointBackupConfig();
		config.setDestination(backups.toString());
		// true pairs with the folder destination above; SharePointRpsBackupTest passes false with
		// a server setting.
		config.setD2dOrRPSDestType(true);
		config.setRetentionPolicy(new RetentionPolicy());
		config.setSharePointNodeList(new ArrayList<SharePointNode>(Arrays.asList(node)));
		BackupSchedule full = new BackupSchedule();
		full.setEnabled(true);
		full.setInterval(600);
		config.setFullBackupSchedule(full);
		// The start lies an hour ahead; backups in these tests come from scheduledBackup, which
		// fires the job by hand.
		config.setStartTime(System.currentTimeMillis() + 3600000);
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(config);
		// An interval of 0 leaves the plan with no copy configuration at all; a positive n is the
		// backup count everySecondScheduledBackupIsCopied relies on, e.g. 2 for every second
		// backup.
		if (copyInterval > 0) {
			ScheduledExportConfiguration copy = new ScheduledExportConfiguration();
			copy.setEnableScheduledExport(true);
			copy.setExportInterval(copyInterval);
			copy.setDestination(copies.toString());
			configuration.setCopyConfiguration(copy);
		}
		return configuration;
	}

	/**
	 * Polls every 200 ms for up to 20 s and returns the File either way, so a timeout shows up as
	 * a failing isFile assertion.
	 */
	private static File waitFor(Path path) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !Files.exists(path) && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
		}
		return path.toFile();
	}

	private static void scheduledBackup(String plan, String nodeUUID, int session) throws Exception {
		SharePointBackupService.getInstance().getBackupSchedule().triggerJob(
				new JobKey("Full", SharePointBackupService.getInstance().getBackupJobGroupName(plan)));
		// Session numbers are zero-padded to ten digits: session 2 becomes S0000000002.
		waitFor(backups.resolve(Paths.get(nodeUUID, "VStore", String.format("S%010d", session), "session.properties")));
		Thread.sleep(300);
		// Waiting for the node's job to end as well keeps the next trigger or copy from starting
		// while this backup is still running.
		while (BaseExtendJob.isNodeJobRunning(nodeUUID)) {
			Thread.sleep(100);
		}
	}

	@Test
	public void everySecondScheduledBackupIsCopied() throws Exception {
		save("copied", "c1", 2);
		scheduledBackup("copied", "c1", 1);
		Thread.sleep(1000);
		// With an interval of 2 the first backup leaves no copy folder; the second produces a copy
		// of session S0000000002 holding the farm's a.txt.
		assertFalse(Files.exists(copies.resolve(Paths.get("c1", "VStore"))));
		scheduledBackup("copied", "c1", 2);
		assertTrue(waitFor(copies.resolve(Paths.get("c1", "VStore", "S0000000002", "SharePoint", "library", "docs", "a.txt"))).isFile());
	}

	@Test
	public void anAdhocCopyTakesTheChosenRecoveryPoint() throws Exception {
		save("adhoc", "a1", 0);
		scheduledBackup("adhoc", "a1", 1);
		scheduledBackup("adhoc", "a1", 2);
		CopyJob job = new CopyJob();
		job.setPlanGlobalUUID("adhoc");
		job.setVmInstanceUUID("a1");
		job.setSessionNumber(1);
		job.setDestinationPath(copies.resolve("adhoc").toString());
		// The job names only the plan and node; the source is found from the plan, and the copy
		// lands in a folder named after the node, a1, under the destination.
		service.submitAdhocCRPJob(job);
		assertTrue(waitFor(copies.resolve(Paths.get("adhoc", "a1", "VStore", "S0000000001", "session.properties"))).isFile());
		// Only the chosen session 1 is copied; session 2 stays behind.
		assertFalse(Files.exists(copies.resolve(Paths.get("adhoc", "a1", "VStore", "S0000000002"))));
		CopyJob unknown = new CopyJob();
		unknown.setPlanGlobalUUID("adhoc");
		unknown.setVmInstanceUUID("none");
		unknown.setDestinationPath(copies.resolve("adhoc").toString());
		try {
			// A node the plan does not hold has no session to copy and is refused with
			// CopyJob_InvalidSessionPath.
			service.submitAdhocCRPJob(unknown);
			fail("a copy of an unknown node's session");
		} catch (SOAPFaultException e) {
			assertEquals(FlashServiceErrorCode.CopyJob_InvalidSessionPath, e.getFault().getFaultCode());
		}
	}

	@Test
	public void aRecoveryPointServerLaunchesACopy() throws Exception {
		save("launched", "l1", 0);
		scheduledBackup("launched", "l1", 1);
		CopyJob job = new CopyJob();
		job.setVmInstanceUUID("l1");
		job.setSessionPath(backups.resolve("l1").toString());
		job.setSessionNumber(1);
		job.setDestinationPath(copies.resolve(Paths.get("launched", "l1")).toString());
		CopyJobArg arg = new CopyJobArg();
		arg.setJobScript(job);
		arg.setJobDetailGroup("launched");
		arg.setD2dServerUUID("l1");
		arg.setJobId(9);
		// copyNow reports 0 and runs the copy; here the destination already ends in l1 and the
		// session lands directly under it.
		assertEquals(0, service.copyNow(arg));
		assertTrue(waitFor(copies.resolve(Paths.get("launched", "l1", "VStore", "S0000000001", "session.properties"))).isFile());
	}

	@Test
	public void aCopyOntoItsSourceIsRefused() {
		save("samepath", "x1", 0);
		CopyJob job = new CopyJob();
		job.setVmInstanceUUID("x1");
		job.setSessionNumber(1);
		job.setSessionPath(backups.resolve("x1").toString());
		// The trailing separator does not hide that source and destination are the same folder.
		job.setDestinationPath(backups.resolve("x1") + File.separator);
		try {
			service.submitSharePointCopyJob(job, "samepath");
			fail("copied onto its source");
		} catch (SOAPFaultException e) {
			assertEquals(FlashServiceErrorCode.CopyJob_SameSourceDestPath, e.getFault().getFaultCode());
		}
		// the destination gets the node's folder appended, which must still fit the path limit
		int max = 260 - "\\VStore\\S0000000001".length();
		// The destination is made exactly max characters long: with 19 characters for
		// \VStore\S0000000001, max is 241, so the node folder appended to it pushes the full path
		// past 260.
		job.setDestinationPath(copies + File.separator + "d".repeat(max - copies.toString().length() - 1));
		try {
			service.submitSharePointCopyJob(job, "samepath");
			fail("path too long");
		} catch (SOAPFaultException e) {
			assertEquals(FlashServiceErrorCode.Common_General_Message, e.getFault().getFaultCode());
		}
	}

	@Test
	public void theLastFolderNameOfAPath() {
		SharePointCopyService copy = SharePointCopyService.getInstance();
		// A trailing separator is skipped and a bracketed suffix such as [2] is dropped; a bare
		// name, an unmatched ] or an empty string gives null.
		assertEquals("srv01", copy.getLastFolderName("\\\\nas\\bk\\srv01\\"));
		assertEquals("srv01", copy.getLastFolderName("D:/bk/srv01[2]"));
		assertNull(copy.getLastFolderName("srv01"));
		assertNull(copy.getLastFolderName("D:/bk/srv01]"));
		assertNull(copy.getLastFolderName(""));
	}

	@Test
	public void sourceAndDestinationCompareWithoutCaseOrTrailingSeparator() throws Exception {
		CopyJob job = new CopyJob();
		job.setSessionPath("d:\\BK");
		job.setDestinationPath("D:\\bk\\");
		try {
			SharePointCopyService.getInstance().checkSameSourceDestPath(job);
			fail("same path");
		} catch (ServiceException e) {
			assertEquals(FlashServiceErrorCode.CopyJob_SameSourceDestPath, e.getErrorCode());
		}
		job.setDestinationPath("D:\\bk2\\");
		// When the paths differ the destination comes back with its trailing separator removed.
		assertEquals("D:\\bk2", SharePointCopyService.getInstance().checkSameSourceDestPath(job));
	}

	private static String succeededBackups(String nodeUUID) throws Exception {
		Properties ini = new Properties();
		ini.load(Files.newInputStream(Paths.get(ServiceContext.getInstance().getSharePointScheduleExportConfigurationFolderPath(),
				nodeUUID + ".SHExportCfg.ini")));
		// A node that has no succeedBackups entry yet counts as 0.
		return ini.getProperty("succeedBackups", "0");
	}

	private static JJobMonitor monitor(long type, long status) {
		JJobMonitor monitor = new JJobMonitor();
		monitor.setUlJobType(type);
		monitor.setUlJobStatus(status);
		return monitor;
	}

	@Test
	public void onlyAFinishedBackupOfAnEnabledPlanCountsTowardsACopy() throws Exception {
		save("counted", "k1", 5);
		SharePointBackupJob job = new SharePointBackupJob();
		job.setPlanGlobalGuid("counted");
		job.setNodeUUID("k1");
		SharePointCopyService copy = SharePointCopyService.getInstance();
		copy.update(job, monitor(0x5F, 3));
		// Changing either the status (3) or the type (0x10) from the counted pair of 0x5F with 0xA
		// leaves the counter at 0.
		copy.update(job, monitor(0x10, 0xA));
		assertEquals("0", succeededBackups("k1"));
		copy.update(job, monitor(0x5F, 0xA));
		assertEquals("1", succeededBackups("k1"));
		SharePointBackupConfig config = SharePointBackupService.getInstance().getSharePointBackupConfig("counted");
		// Disabling the plan and saving it with its copy settings unchanged stops the same monitor
		// from counting.
		config.setDisablePlan(true);
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(config);
		configuration.setCopyConfiguration(copy.getScheduledExportConfiguration("counted"));
		service.saveSharePointConfiguration(configuration, "counted");
		copy.update(job, monitor(0x5F, 0xA));
		assertEquals("1", succeededBackups("k1"));
	}

	@Test
	public void aCopyIsDueOnlyInsideTheScheduleWindow() throws Exception {
		save("window", "w1", 1);
		scheduledBackup("window", "w1", 1);
		SharePointCopyService copy = SharePointCopyService.getInstance();
		SharePointScheduledExportConfiguration config = copy.getScheduledExportConfiguration("window");
		AdvanceSchedule schedule = new AdvanceSchedule();
		schedule.setDaysOfWeek(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
		// All seven days with an end minute of 1440 make the window cover the whole day, so a copy
		// is due now.
		schedule.setEndMinute(1440);
		config.setSchedule(schedule);
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(SharePointBackupService.getInstance().getSharePointBackupConfig("window"));
		configuration.setCopyConfiguration(config);
		service.saveSharePointConfiguration(configuration, "window");
		CopyJob job = new CopyJob();
		job.setPlanGlobalUUID("window");
		job.setVmInstanceUUID("w1");
		assertTrue(copy.canCopyJobBeSubmitted(job, "w1"));
		List<Integer> otherDays = new ArrayList<Integer>(schedule.getDaysOfWeek());
		// The test relies on the schedule using Calendar's numbering, 1 for Sunday to 7 for
		// Saturday, so removing today's number puts now outside the window.
		otherDays.remove(Integer.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
		// The schedule object is the one already set on config, so changing its days and saving
		// the configuration again applies the new window.
		schedule.setDaysOfWeek(otherDays);
		service.saveSharePointConfiguration(configuration, "window");
		assertFalse(copy.canCopyJobBeSubmitted(job, "w1"));
	}

	@Test
	public void aNewPlanWithoutACopyDestinationIsNotKept() throws Exception {
		SharePointConfiguration configuration = configuration("nd1", 2);
		configuration.getCopyConfiguration().setDestination("");
		try {
			service.saveSharePointConfiguration(configuration, "nodest");
			fail("saved without a copy destination");
		} catch (SOAPFaultException e) {
			assertEquals(FlashServiceErrorCode.Common_NullParameter, e.getFault().getFaultCode());
		}
		// A refused save leaves nothing behind: neither the backup nor the copy configuration of
		// nodest is stored.
		assertNull(SharePointBackupService.getInstance().getSharePointBackupConfig("nodest"));
		assertNull(SharePointCopyService.getInstance().getScheduledExportConfiguration("nodest"));
	}

	@Test
	public void twoCopiesOfANodeInARowBothCopy() throws Exception {
		save("twice", "t1", 0);
		scheduledBackup("twice", "t1", 1);
		scheduledBackup("twice", "t1", 2);
		for (int session = 1; session <= 2; session++) {
			CopyJob job = new CopyJob();
			job.setVmInstanceUUID("t1");
			job.setSessionNumber(session);
			job.setSessionPath(backups.resolve("t1").toString());
			job.setDestinationPath(copies.resolve("twice").toString());
			// Each copy writes its own session folder under copies/twice/t1; the test waits for it
			// and pauses before submitting the next.
			service.submitSharePointCopyJob(job, "twice");
			assertTrue(waitFor(copies.resolve(Paths.get("twice", "t1", "VStore", String.format("S%010d", session), "session.properties"))).isFile());
			Thread.sleep(500);
		}
	}

	@Test
	public void aPlanReadsBackWithItsCopySettings() {
		save("readback", "rb1", 3);
		ScheduledExportConfiguration copy = service.getSharePointBackupConfiguration("readback", "rb1").getCopyConfiguration();
		// The destination and interval come back as saved, compared together in one list.
		assertEquals(Arrays.asList(copies.toString(), 3), Arrays.asList(copy.getDestination(), copy.getExportInterval()));
	}

	@Test
	public void theCopyWindowIsScheduledAgainAtStartUp() throws Exception {
		save("restarted", "s1", 1);
		SharePointCopyService copy = SharePointCopyService.getInstance();
		saveWindow("restarted", 1);
		Scheduler scheduler = SharePointBackupService.getInstance().getOtherScheduler();
		TriggerKey window = new TriggerKey(copy.getTriggerName() + "s1" + 1, copy.getTriggerGroupName());
		scheduler.deleteJob(scheduler.getTrigger(window).getJobKey()); // as a restart loses it
		// Quartz deleteJob removes the job along with its triggers, so the window trigger exists
		// again only if resumeCopyJobs rebuilds it from the saved configuration.
		copy.resumeCopyJobs();
		assertTrue(scheduler.checkExists(window));
	}

	@Test
	public void savingTheCopyWindowAgainReplacesTheNodesCopyJob() throws Exception {
		save("resaved", "v1", 1);
		SharePointCopyService copy = SharePointCopyService.getInstance();
		saveWindow("resaved", 1);
		// Saving a second window must replace, not add: one Advance job for node v1 remains.
		saveWindow("resaved", 2);
		Scheduler scheduler = SharePointBackupService.getInstance().getOtherScheduler();
		List<JobKey> jobs = scheduler.getJobKeys(GroupMatcher.jobGroupEquals(copy.getJobGroupName())).stream()
				.filter(key -> key.getName().startsWith("Advance." + copy.getJobName() + "v1")).collect(Collectors.toList());
		assertEquals(1, jobs.size());
		assertEquals(SharePointCopyJob.class, scheduler.getJobDetail(jobs.get(0)).getJobClass());
		CronTrigger window = (CronTrigger) scheduler.getTrigger(new TriggerKey(copy.getTriggerName() + "v1" + 1, copy.getTriggerGroupName()));
		// The replacement keeps the trigger name ending in 1, and replaceAll keeps only the cron's
		// last field, which now reads 2 for the new day.
		assertEquals(Arrays.asList(jobs.get(0), "2"), Arrays.asList(window.getJobKey(), window.getCronExpression().replaceAll(".* ", "")));
	}
}
