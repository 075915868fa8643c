/*
 * Exercises ExtendBackUpJobQueue with SharePointBackupJob tasks built directly from Quartz
 * objects: which jobs wait and which run, how a second request for a waiting node is merged, and
 * how waiting jobs are removed, saved, reloaded and reported to the console. Plans are saved
 * through FlashServiceImpl first, so task can read each node's single-node config back from
 * SharePointBackupService. Most tests call busyQueue, whose first job for node slow holds the only
 * slot, then add jobs that must wait behind it. Every queue a test makes is listed in queues and
 * destroyed after the test.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.stubs.StandInServers;
import com.ca.arcflash.webservice.FlashServiceImpl;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.data.vsphere.BackupVM;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.jobqueue.ExtendBackUpJobQueue;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.TriggerBuilder;
import org.quartz.impl.JobExecutionContextImpl;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;

/**
 * The queue SharePoint backup jobs wait in: each test fills a queue of one with a job that runs
 * 3 s (the site's .duration) and queues other nodes' jobs behind it, or fills the service's queue
 * with one firing of a plan.
 */
public class ExtendBackUpJobQueueTest {
	private static final Path farm = Paths.get("target", "test-sharepoint", "queuefarm");
	/**
	 * A millisecond-stamped folder per run, so session() never finds records from earlier runs.
	 */
	private static final Path backups = Paths.get("target", "test-queue-backups", "" + System.currentTimeMillis());
	/**
	 * Queues made by a test, destroyed in tearDown so none outlives its test.
	 */
	private final List<ExtendBackUpJobQueue<SharePointBackupJob>> queues = new ArrayList<>();

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("sharepoint.root", farm.getParent().toString());
		System.setProperty("edge.sync.interval", "1");
		System.setProperty("edge.folder", "target/test-edge");
		Files.createDirectories(farm.resolve("slow"));
		Files.write(farm.resolve(Paths.get("slow", ".duration")), "3".getBytes());
		StandInServers.start();
	}

	@After
	public void tearDown() {
		queues.forEach(ExtendBackUpJobQueue::destroy);
	}

	/**
	 * Saves the plan with the given nodes, makes a queue of capacity 1 and fills its slot with a
	 * full (type 0) job for node slow; jobs the caller adds afterwards wait behind it.
	 */
	private ExtendBackUpJobQueue<SharePointBackupJob> busyQueue(String plan, String... nodes) {
		savePlan(plan, false, nodes);
		ExtendBackUpJobQueue<SharePointBackupJob> queue = new ExtendBackUpJobQueue<>(1, "SharePointBackupJobQueue", SharePointBackupJob.class);
		queues.add(queue);
		queue.addJob(task(queue, plan, "slow", 0));
		return queue;
	}

	private static void savePlan(String plan, boolean paused, String... nodes) {
		SharePointBackupConfig config = new SharePointBackupConfig();
		config.setSharePointNodeList(new ArrayList<>());
		for (String name : nodes) {
			SharePointNode node = new SharePointNode();
			// Every node, whatever its name, backs up the same slow site; only its UUID plan-name
			// and its destination folder differ.
			node.setNodeUUID(plan + "-" + name);
			node.setNodeName("http://queuefarm/slow");
			node.setDestination(backups.resolve(plan + "-" + name).toAbsolutePath().toString());
			config.getSharePointNodeList().add(node);
		}
		config.setD2dOrRPSDestType(true);
		config.setDisablePlan(paused);
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(config);
		new FlashServiceImpl().saveSharePointConfiguration(configuration, plan);
	}

	private static ExtendLocalJobQueueTask<SharePointBackupJob> task(ExtendBackUpJobQueue<SharePointBackupJob> queue, String plan,
			String node, int type) {
		SharePointBackupJob job = new SharePointBackupJob();
		job.setPlanGlobalGuid(plan);
		job.setNodeUUID(plan + "-" + node);
		// The single-node config is read back from the plan saved by savePlan, so savePlan must
		// run before task.
		job.setSingleNodeConfig(SharePointBackupService.getInstance().getSharePointBackupConfig(plan, plan + "-" + node));
		job.setBackupType(type);
		job.setJobName("Queued");
		job.initShrmemid();
		// The job data carries backupType, which the merge tests read back; the trigger is cast to
		// OperableTrigger so a test can raise its priority later.
		TriggerFiredBundle firing = new TriggerFiredBundle(JobBuilder.newJob(SharePointBackupJob.class).usingJobData("backupType", type)
				.build(), (OperableTrigger) TriggerBuilder.newTrigger().build(), null, false, null, null, null, null);
		return new ExtendLocalJobQueueTask<>(job, new JobExecutionContextImpl(null, firing, job), queue);
	}

	private static Properties session(String node, long waitMillis) throws Exception {
		Path record = backups.resolve(Paths.get(node, "VStore", "S0000000001", "session.properties"));
		// Polls every 200 ms until session 1 exists or waitMillis passes; with 0 it checks once
		// and returns empty Properties if the record is absent.
		for (long end = System.currentTimeMillis() + waitMillis; !Files.exists(record) && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
		}
		Properties values = new Properties();
		if (Files.exists(record)) {
			values.load(Files.newInputStream(record));
		}
		return values;
	}

	@Test
	public void aJobWaitsWhileTheQueueIsFull() throws Exception {
		ExtendBackUpJobQueue<SharePointBackupJob> queue = busyQueue("qwait", "slow", "b");
		// addJob returns true when the job is taken as a new waiting job.
		assertTrue(queue.addJob(task(queue, "qwait", "b", 1)));
		// 1.5 s into the slow job, node b is still the one waiting job and has no session; within
		// 10 s it runs with its own type 1, and by then the slow node's job has ended.
		Thread.sleep(1500);
		assertEquals(1, queue.getQueuesForReadOnly().size());
		assertTrue(session("qwait-b", 0).isEmpty());
		assertEquals("1", session("qwait-b", 10000).getProperty("backupType"));
		assertFalse(BaseExtendJob.isNodeJobRunning("qwait-slow"));
	}

	@Test
	public void waitingJobsCanBeRemoved() {
		ExtendBackUpJobQueue<SharePointBackupJob> queue = busyQueue("qdel", "slow", "d1", "d2", "d3");
		// Three waiting tasks removed by three routes: a predicate on the node UUID, the node UUID
		// itself, and the RPS data store set on d3 only.
		List<ExtendLocalJobQueueTask<SharePointBackupJob>> tasks = Arrays.asList(task(queue, "qdel", "d1", 0),
				task(queue, "qdel", "d2", 0), task(queue, "qdel", "d3", 0));
		BackupRPSDestSetting store = new BackupRPSDestSetting();
		store.setRPSDataStoreDisplayName("store1");
		tasks.get(2).getJob().updateRPSInfo(store);
		tasks.forEach(queue::addJob);
		queue.removeWaitingJob(task -> task.getJob().getNodeUUID().equals("qdel-d1"));
		assertTrue(queue.removeWaitingJob("qdel-d2"));
		// The argument matched here is store1, the display name set on d3, so only d3 goes.
		queue.removeWaitingJobByDatastoreUUID("store1");
		assertTrue(queue.getQueuesForReadOnly().isEmpty());
		// Each removed job is left with status 2.
		tasks.forEach(task -> assertEquals(2, task.getJob().getJobStatus()));
	}

	@Test
	public void fullRequestsReplaceTheWaitingNodesOfOneFiringEach() throws Exception {
		// Runs against the service's own shared queue, not a queue of one.
		savePlan("qfire", false, "n1", "n2", "n3", "n4");
		SharePointBackupService service = SharePointBackupService.getInstance();
		service.start();
		service.backupSharePoint(1, "qfire", "inc", null);
		List<String> waiting = new ArrayList<>();
		// Polls every 100 ms for up to 5 s until at least two qfire nodes are seen waiting; jobs
		// of other plans in the shared queue are filtered out.
		for (long end = System.currentTimeMillis() + 5000; waiting.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(100)) {
			waiting.clear();
			for (Runnable task : service.getBackupJobQueue().getQueuesForReadOnly()) {
				waiting.add(((ExtendLocalJobQueueTask<?>) task).getJob().getNodeUUID());
			}
			waiting.removeIf(node -> !node.startsWith("qfire"));
		}
		// A full request for each of two waiting nodes must replace its incremental, so their
		// first sessions show type 0.
		for (String node : waiting.subList(0, 2)) {
			service.backupSharePoint(0, "qfire", "full", node);
		}
		for (String node : waiting.subList(0, 2)) {
			assertEquals(node, "0", session(node, 20000).getProperty("backupType"));
		}
	}

	@Test
	public void theWaitingJobsAreKeptAtStopAndRunAtStart() throws Exception {
		ExtendBackUpJobQueue<SharePointBackupJob> queue = busyQueue("qfile", "slow", "f");
		// A manual type-2 job waits; the plan is then paused and the queue saved and destroyed,
		// yet the restarted service must run the kept job and leave the saved file empty.
		ExtendLocalJobQueueTask<SharePointBackupJob> manual = task(queue, "qfile", "f", 2);
		manual.getJob().setManual(true);
		queue.addJob(manual);
		savePlan("qfile", true, "slow", "f");
		queue.saveToFile();
		queue.destroy();
		SharePointBackupService.getInstance().start();
		assertEquals("2", session("qfile-f", 15000).getProperty("backupType"));
		assertTrue(queue.loadFromFile().isEmpty());
	}

	@Test
	public void theConsoleHearsOfTheWaitingJobs() throws Exception {
		Path record = Paths.get("target", "test-edge", "backupJobsStatus.txt");
		// The file's current size, so only text appended during this test is searched.
		int before = Files.exists(record) ? (int) Files.size(record) : 0;
		savePlan("qsync", false, "slow", "s");
		VMBackupConfiguration atRps = new VMBackupConfiguration();
		atRps.setBackupVM(new BackupVM());
		// An anonymous subclass puts one configuration, keyed qsync-at-rps, into the inherited
		// jobsWaitingAtRPS map from an instance initializer.
		ExtendBackUpJobQueue<SharePointBackupJob> queue = new ExtendBackUpJobQueue<SharePointBackupJob>(1, "SharePointBackupJobQueue",
				SharePointBackupJob.class) {
			{
				jobsWaitingAtRPS.put("qsync-at-rps", atRps);
			}
		};
		queues.add(queue);
		queue.addJob(task(queue, "qsync", "slow", 0));
		queue.addJob(task(queue, "qsync", "s", 1));
		Thread.sleep(2500);
		// After 2.5 s the appended status text lists the RPS-waiting entry as [qsync-at-rps
		// followed by a space.
		assertTrue(new String(Files.readAllBytes(record)).substring(before).contains("[qsync-at-rps "));
	}

	@Test
	public void theTypeTableDecidesWhichRequestWaits() {
		// Each name's first digit is the waiting job's type, its second the type of a later
		// request for the same node. Traced: 00→0, 01→0, 02→0, 10→0, 11→1, 12→2, 20→0, 21→2, 22→2,
		// giving 000012022.
		String[] nodes = {"slow", "00", "01", "02", "10", "11", "12", "20", "21", "22"};
		ExtendBackUpJobQueue<SharePointBackupJob> queue = busyQueue("qtype", nodes);
		String types = "";
		for (int i = 1; i < nodes.length; i++) {
			ExtendLocalJobQueueTask<SharePointBackupJob> waiting = task(queue, "qtype", nodes[i], nodes[i].charAt(0) - '0');
			queue.addJob(waiting);
			queue.addJob(task(queue, "qtype", nodes[i], nodes[i].charAt(1) - '0'));
			// Reads the waiting task's own job data, so a merge shows as a changed backupType.
			types += waiting.getContext().getJobDetail().getJobDataMap().getInt("backupType");
		}
		assertEquals("000012022", types);
	}

	@Test
	public void aHigherTriggerPriorityMergesItsJobData() {
		ExtendBackUpJobQueue<SharePointBackupJob> queue = busyQueue("qmerge", "slow", "m");
		// The waiting job gets an extra key onlyWaiting; newer has trigger priority 6, above the
		// Quartz default 5, so addJob merges it into the waiting job and returns false: backupType
		// becomes newer's 1 while onlyWaiting is kept.
		ExtendLocalJobQueueTask<SharePointBackupJob> waiting = task(queue, "qmerge", "m", 0);
		waiting.getContext().getJobDetail().getJobDataMap().put("onlyWaiting", "kept");
		queue.addJob(waiting);
		ExtendLocalJobQueueTask<SharePointBackupJob> newer = task(queue, "qmerge", "m", 1);
		((OperableTrigger) newer.getContext().getTrigger()).setPriority(6);
		assertFalse(queue.addJob(newer));
		JobDataMap data = waiting.getContext().getJobDetail().getJobDataMap();
		assertEquals(Arrays.asList(1, "kept"), Arrays.asList(data.getInt("backupType"), data.get("onlyWaiting")));
	}
}
