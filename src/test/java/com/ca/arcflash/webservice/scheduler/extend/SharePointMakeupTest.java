/*
 * Checks timed behaviour of SharePoint plans: a throttle change reaching a running job, a missed
 * period run at service start, failed runs retried as the retry.backup system properties allow,
 * the original job ID kept along a retry chain, a skipped run made up, and manual jobs left
 * unretried. Each plan's single node shares the plan's mk- name and backs up either the good site,
 * holding a 48 KiB file, or the bad site, holding a symbolic link to a missing target. Results are
 * read as the backupStatus of numbered session records; retries are jobs named Retry... in the
 * plan's Quartz job group.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.webservice.data.backup.BackupSchedule;
import com.ca.arcflash.webservice.data.backup.ThrottleItem;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Throttling, the makeup of missed backups and the retry of failed ones, for SharePoint plans.
 */
public class SharePointMakeupTest {
	private static final Path farm = Paths.get("target", "test-sharepoint", "mkfarm");
	/**
	 * A nanoTime-named folder keeps each run's sessions apart.
	 */
	private static final Path backups = Paths.get("target", "test-makeup", String.valueOf(System.nanoTime())).toAbsolutePath();
	private static final SharePointBackupService service = SharePointBackupService.getInstance();

	@BeforeClass
	public static void setUp() throws Exception {
		// Removes mk- plans left by earlier runs before the service starts, passing the plan name
		// as the node UUID because each plan's node shares its name.
		for (String plan : service.getAllPlanGlobalGuids(ServiceContext.getInstance().getSharePointConfigFolderPath())) {
			if (plan.startsWith("mk-")) {
				service.removeSharePointNodeList(plan, Arrays.asList(plan), null);
			}
		}
		System.setProperty("sharepoint.root", farm.getParent().toString());
		Files.createDirectories(farm.resolve("good"));
		Files.write(farm.resolve(Paths.get("good", "big.bin")), new byte[48 * 1024]);
		Files.createDirectories(farm.resolve("bad"));
		// deleteIfExists first, because createSymbolicLink fails when the link already exists.
		Files.deleteIfExists(farm.resolve(Paths.get("bad", "lost.docx")));
		Files.createSymbolicLink(farm.resolve(Paths.get("bad", "lost.docx")), Paths.get("nowhere"));
		service.start();
	}

	@AfterClass
	public static void tearDown() {
		// Clears the retry properties so later test classes run with them unset.
		System.clearProperty("retry.backup.interval");
		System.clearProperty("retry.backup.maxTimes");
	}

	private static SharePointBackupConfig plan(String name, String site, long startTime) throws Exception {
		SharePointNode node = new SharePointNode();
		node.setNodeUUID(name);
		node.setNodeName("http://mkfarm/" + site);
		node.setDestination(backups.resolve(name).toString());
		SharePointBackupConfig config = new SharePointBackupConfig();
		config.setPlanGlobalGuid(name);
		config.setD2dOrRPSDestType(true);
		config.setSharePointNodeList(new ArrayList<SharePointNode>(Arrays.asList(node)));
		// startTime 0 gives the plan no schedule, so it runs only by hand.
		if (startTime != 0) {
			BackupSchedule full = new BackupSchedule();
			full.setEnabled(true);
			full.setInterval(60);
			config.setFullBackupSchedule(full);
			config.setStartTime(startTime);
		}
		return config;
	}

	private static void save(SharePointBackupConfig config) throws Exception {
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(config);
		service.saveSharePointConfiguration(configuration, config.getPlanGlobalGuid());
	}

	private static void retryPolicy(int interval, int maxTimes) {
		System.setProperty("retry.backup.interval", String.valueOf(interval));
		System.setProperty("retry.backup.maxTimes", String.valueOf(maxTimes));
	}

	/**
	 * Returns the backupStatus of the session, or null when no record appears within waitMillis.
	 */
	private static String session(String node, int number, long waitMillis) throws Exception {
		Path record = backups.resolve(Paths.get(node, "VStore", String.format("S%010d", number), "session.properties"));
		for (long end = System.currentTimeMillis() + waitMillis; !Files.exists(record) && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
		Properties values = new Properties();
		if (Files.exists(record)) {
			values.load(Files.newInputStream(record));
		}
		return values.getProperty("backupStatus");
	}

	private static List<JobKey> retries(String plan) throws Exception {
		List<JobKey> keys = new ArrayList<JobKey>(service.getBackupSchedule().getJobKeys(GroupMatcher.jobGroupEquals(service.getBackupJobGroupName(plan))));
		// Keeps only keys named Retry..., dropping the plan's regular schedule jobs.
		keys.removeIf(key -> !key.getName().startsWith("Retry"));
		return keys;
	}

	/**
	 * A finished job's report for afterComplete: phase 32 and the given status.
	 */
	private static JJobMonitor monitor(long status) {
		JJobMonitor monitor = new JJobMonitor();
		monitor.setUlJobPhase(32);
		monitor.setUlJobStatus(status);
		return monitor;
	}

	@Test
	public void aThrottleChangeReachesARunningJob() throws Exception {
		SharePointBackupConfig config = plan("mk-throttle", "good", 0);
		ThrottleItem slow = new ThrottleItem();
		// One throttle item up to minute 1440 at throughput 1 keeps the job from writing its
		// session within 2 s; saving throughput 100000 must then reach the job already running.
		slow.setToMinute(1440);
		slow.setThroughput(1);
		config.setThrottleSchedule(Arrays.asList(slow));
		save(config);
		service.backupSharePoint(0, "mk-throttle", "Manual", "mk-throttle");
		long jobID = 0;
		// Polls until the node has a running job ID with a native monitor, so the second save
		// happens while the job runs.
		while (jobID == 0 || service.getNativeFacade().getJobMonitor(jobID) == null) {
			Thread.sleep(100);
			jobID = BaseExtendJob.getRunningJobID("mk-throttle", null);
		}
		assertEquals(null, session("mk-throttle", 1, 2000));
		slow.setThroughput(100000);
		save(config);
		assertEquals("10", session("mk-throttle", 1, 5000));
	}

	@Test
	public void aMissedPeriodIsMadeUpAtStartUp() throws Exception {
		// A start 30 minutes in the past: saving alone writes no session within 2 s, and
		// restarting the service must make the period up.
		save(plan("mk-missed", "good", System.currentTimeMillis() - 30 * 60000));
		assertEquals(null, session("mk-missed", 1, 2000));
		service.start();
		assertEquals("10", session("mk-missed", 1, 10000));
	}

	@Test
	public void aFailedBackupIsRetriedUpToTheMaximum() throws Exception {
		// Interval 0 and maxTimes 1: the scheduled run gives session 1 with status 3, one retry
		// gives session 2 with status 3, and no third session appears within 3 s.
		retryPolicy(0, 1);
		save(plan("mk-failed", "bad", System.currentTimeMillis() + 500));
		assertEquals("3", session("mk-failed", 1, 10000));
		assertEquals("3", session("mk-failed", 2, 10000));
		assertEquals(null, session("mk-failed", 3, 3000));
	}

	@Test
	public void theRetryChainKeepsTheFirstJobID() throws Exception {
		retryPolicy(60, 3);
		SharePointBackupJob job = new SharePointBackupJob();
		job.setPlanGlobalGuid("mk-chain");
		job.setNodeUUID("mk-chain");
		// A job already retried once, with original ID 500, reports status 7; the retry it
		// schedules must keep oriJobID 500 and count retriedTimes 2.
		job.setOriJobID(500);
		job.setRetryTimes(1);
		job.afterComplete(monitor(7));
		JobDataMap data = service.getBackupSchedule().getJobDetail(retries("mk-chain").get(0)).getJobDataMap();
		assertEquals(Arrays.asList(500L, 2), Arrays.asList(data.getLong("oriJobID"), data.getInt("retriedTimes")));
		// The 60-interval retry is deleted so it never fires after the test.
		service.getBackupSchedule().deleteJobs(retries("mk-chain"));
	}

	@Test
	public void aSkippedBackupIsMadeUp() throws Exception {
		save(plan("mk-skipped", "good", System.currentTimeMillis() - 30 * 60000));
		SharePointBackupJob job = new SharePointBackupJob();
		job.setPlanGlobalGuid("mk-skipped");
		job.setNodeUUID("mk-skipped");
		// Status 11 reported for a plan whose start is 30 minutes past must start a makeup run,
		// seen as session 1.
		job.afterComplete(monitor(11));
		assertEquals("10", session("mk-skipped", 1, 10000));
	}

	@Test
	public void aManualJobIsNotRetried() throws Exception {
		// Up to three immediate retries are allowed, yet a failed manual job must leave only
		// session 1 and no Retry job.
		retryPolicy(0, 3);
		save(plan("mk-manual", "bad", 0));
		service.backupSharePoint(0, "mk-manual", "Manual", "mk-manual");
		assertEquals("3", session("mk-manual", 1, 10000));
		assertEquals(null, session("mk-manual", 2, 3000));
		assertTrue(retries("mk-manual").isEmpty());
	}
}
