/*
 * Tests SharePoint backups aimed at a recovery point server, with its data stores kept as folders
 * under target/test-rps. setUp removes leftovers and the rn1 node of earlier rpsplan plans, writes
 * two data store property files, creates a farm site holding a.txt, then starts StandInServers and
 * the web service. plan() builds a one-node configuration pointed at a host on localhost, and
 * job() builds a SharePointBackupJob carrying a chosen shrmemid without running it. The tests
 * check the launched backup and its follow-ups, the summary's data store health and state, and how
 * a job is matched at the server.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreRunningState;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.stubs.StandInServers;
import com.ca.arcflash.webservice.FlashServiceImpl;
import com.ca.arcflash.webservice.WebServiceMain;
import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.data.RpsDataStoreHealthStatus;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.BackupSchedule;
import com.ca.arcflash.webservice.data.backup.RetentionPolicy;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.extend.SharePointBackupService;
import com.ca.arcflash.webservice.service.extend.SharePointService;
import com.ca.arcflash.webservice.service.internal.backup.SharePointBackupParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
 * SharePoint backups to a recovery point server: submitted to it, launched back and run here into
 * the node's folder of its data store, where the makeup and the recovery points find it; the
 * summary's data store health and state; the matching of jobs at the server.
 */
public class SharePointRpsBackupTest {
	private static final Path rps = Paths.get("target", "test-rps").toAbsolutePath();
	/**
	 * The nanoTime suffix gives each run a new plan name; setUp removes older ones by their shared
	 * rpsplan prefix.
	 */
	private static final String PLAN = "rpsplan" + System.nanoTime();
	private final FlashServiceImpl service = new FlashServiceImpl();

	@BeforeClass
	public static void setUp() throws Exception {
		if (Files.exists(rps)) {
			try (Stream<Path> tree = Files.walk(rps)) {
				tree.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		System.setProperty("rps.root", rps.toString());
		// the scheduled plans an earlier run left, whose makeups may wait for the server to answer
		for (String plan : SharePointBackupService.getInstance().getAllPlanGlobalGuids(ServiceContext.getInstance().getSharePointConfigFolderPath())) {
			// Only plans with the rpsplan prefix lose their rn1 node; other saved plans are left
			// as they are.
			if (plan.startsWith("rpsplan")) {
				SharePointBackupService.getInstance().removeSharePointNodeList(plan, Arrays.asList("rn1"), null);
			}
		}
		dataStore("rds1", "policy=rp1\n");
		// rds1 states only a policy, while rds2 also states the health and running state that the
		// summary test reads back.
		dataStore("rds2", "policy=rp2\nhealth=YELLOW\nstate=STOPPED\n");
		System.setProperty("sharepoint.root", Paths.get("target", "test-sharepoint").toString());
		Path site = Paths.get("target", "test-sharepoint", "rpsfarm", "docs");
		Files.createDirectories(site);
		Files.write(site.resolve("a.txt"), new byte[] {1});
		StandInServers.start();
		// The port is 0 while WebServiceMain starts, then replaced by the port its connector
		// actually bound, so later lookups of http.port find the running service.
		System.setProperty("http.port", "0");
		System.setProperty("http.port", String.valueOf(WebServiceMain.start().getConnector().getLocalPort()));
	}

	private static void dataStore(String uuid, String values) throws Exception {
		Files.createDirectories(rps.resolve(uuid));
		Files.write(rps.resolve(Paths.get(uuid, "datastore.properties")), values.getBytes(StandardCharsets.UTF_8));
	}

	private static SharePointBackupConfig plan(String planGlobalGuid, String nodeUUID, String dataStore, String policy) {
		SharePointNode node = new SharePointNode();
		node.setNodeUUID(nodeUUID);
		node.setNodeName("http://rpsfarm/docs");
		// The backup test expects the session under rds1/data/<node> rather than under this
		// destination.
		node.setDestination(rps.resolve(nodeUUID).toString());
		RpsHost host = new RpsHost();
		host.setRhostname("localhost");
		host.setPort(Integer.parseInt(CommonUtil.getSetting("stubs.port")));
		host.setHttpProtocol(true);
		BackupRPSDestSetting setting = new BackupRPSDestSetting();
		setting.setRpsHost(host);
		setting.setRPSDataStore(dataStore);
		setting.setRPSPolicy(policy);
		SharePointBackupConfig config = new SharePointBackupConfig();
		config.setPlanGlobalGuid(planGlobalGuid);
		// false here, paired with the server destination setting below; the local plans in
		// SharePointCopyServiceTest pass true with a folder destination.
		config.setD2dOrRPSDestType(false);
		config.setBackupRpsDestSetting(setting);
		config.setRetentionPolicy(new RetentionPolicy());
		config.setSharePointNodeList(new ArrayList<SharePointNode>(Arrays.asList(node)));
		return config;
	}

	private static SharePointBackupJob job(SharePointBackupConfig config, long jobID) {
		SharePointBackupJob job = new SharePointBackupJob() {
			{
				shrmemid = jobID;
			}
		};
		job.setSingleNodeConfig(config);
		return job;
	}

	@Test
	public void aBackupIsLaunchedByTheServerIntoTheNodesFolderOfItsDataStore() throws Exception {
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(plan(PLAN, "rn1", "rds1", "rp1"));
		BackupSchedule incremental = new BackupSchedule();
		incremental.setEnabled(true);
		incremental.setInterval(60);
		configuration.getBackupConfiguration().setIncrementalBackupSchedule(incremental);
		// The start time lies ten minutes in the past, so the schedule is already under way when
		// the plan is saved.
		configuration.getBackupConfiguration().setStartTime(System.currentTimeMillis() - 10 * 60000);
		service.saveSharePointConfiguration(configuration, PLAN);
		// The call returns 0 at once; the session appears later, so the loop below waits for it.
		assertEquals(0, service.backupSharePoint(0, PLAN, "Manual full", "rn1"));
		Path node = rps.resolve(Paths.get("rds1", "data", "rn1", "VStore"));
		File record = node.resolve(Paths.get("S0000000001", "session.properties")).toFile();
		// Waits up to 20 s; if the file never shows up, loading it below throws and fails the
		// test.
		for (long end = System.currentTimeMillis() + 20000; !record.isFile() && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
		}
		Properties session = new Properties();
		session.load(Files.newInputStream(record.toPath()));
		assertEquals("rn1", session.getProperty("nodeUUID"));
		assertTrue(node.resolve(Paths.get("S0000000001", "SharePoint", "rpsfarm", "docs", "a.txt")).toFile().isFile());
		while (BaseExtendJob.isNodeJobRunning("rn1")) {
			Thread.sleep(100);
		}
		SharePointBackupConfig single = SharePointBackupService.getInstance().getSharePointBackupConfig(PLAN, "rn1");
		// With the backup on record the test expects makeup to report false and, three seconds on,
		// no second session folder.
		assertFalse(new SharePointMakeupProcessor().makeup(new SharePointBackupParameter(single)));
		Thread.sleep(3000);
		assertFalse(node.resolve("S0000000002").toFile().exists());
		assertEquals(1, SharePointService.getInstance().getSharePointRecentBackupsByServerTime(-1, -1, null, null, false, single).length);
		service.removeSharePointNodeList(PLAN, Arrays.asList("rn1"), null);
		long jobID = 0;
		// D2DInstallPath is joined to Engine by plain concatenation, so it must end with a
		// separator.
		for (File history : new File(CommonUtil.D2DInstallPath + "Engine", "History").listFiles()) {
			Properties values = new Properties();
			values.load(Files.newInputStream(history.toPath()));
			// The trailing space keeps nodes such as rn10 from matching; if several files match,
			// the last one listed wins, and listFiles promises no order.
			if (values.getProperty("node").startsWith("rn1 ")) {
				jobID = Long.parseLong(history.getName().replace(".properties", ""));
			}
		}
		SharePointBackupJob job = job(plan(PLAN, "rn1", "rds1", "rp1"), jobID);
		assertTrue(jobID > 0);
		// A job carrying that id is no longer waiting or running at the server once the node has
		// been removed.
		assertFalse(job.isWaitingAtRps());
		assertFalse(job.isRunningAtRps());
	}

	@Test
	public void theSummaryShowsTheDataStoresHealthAndState() throws Exception {
		SharePointBackupConfig config = plan("rpssummary", "rn2", "rds2", "rp2");
		BackupInformationSummary summary = SharePointService.getInstance().getSharePointBackupInformationSummaryWithLicInfo(config);
		assertEquals(RpsDataStoreHealthStatus.YELLOW, summary.getDsHealth());
		assertEquals(DataStoreRunningState.STOPPED, summary.getDsRunningState());
		// A data store with no folder under rps.root reads as UNKNOWN health and DELETED state.
		config.getBackupRpsDestSetting().setRPSDataStore("gone");
		summary = SharePointService.getInstance().getSharePointBackupInformationSummaryWithLicInfo(config);
		assertEquals(RpsDataStoreHealthStatus.UNKNOWN, summary.getDsHealth());
		assertEquals(DataStoreRunningState.DELETED, summary.getDsRunningState());
	}

	@Test
	public void aJobAtTheServerMatchesByJobIdAndNode() {
		SharePointBackupJob waiting = job(plan("rpswait", "rn3", "rds2", "rp2"), 0);
		waiting.initShrmemid();
		waiting.submitToRPS();
		assertTrue(waiting.isWaitingAtRps());
		assertFalse(waiting.isRunningAtRps());
		// Matching needs both the job id and the node: the same id with node rn4, or node rn3 with
		// the next id, is not found waiting.
		assertFalse(job(plan("rpswait", "rn4", "rds2", "rp2"), waiting.getJobID()).isWaitingAtRps());
		assertFalse(job(plan("rpswait", "rn3", "rds2", "rp2"), waiting.getJobID() + 1).isWaitingAtRps());
	}
}
