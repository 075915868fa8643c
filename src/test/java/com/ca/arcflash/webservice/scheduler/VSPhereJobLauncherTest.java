/*
 * Drives auto-protection passes over VM groups through FlashServiceImpl.backupVMGroup and checks
 * what they leave on disk: per-VM backup configuration files, session records under the backup
 * destination, the console's autoProtection.txt, the activity log and the group's pending-changes
 * file. Each test writes the inventory XML, optionally a plan file in the console's plans folder,
 * and a group configuration, then calls pass, which waits until the scheduler has no running jobs
 * and none left in the group's job group. Every test overwrites the one inventory file, so each
 * uses its own server name and random UUIDs.
 */
package com.ca.arcflash.webservice.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.stubs.StandInServers;
import com.ca.arcflash.webservice.FlashServiceImpl;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.VSphereService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * Auto-protection passes of groups of VMs, run by the SOAP operation backupVMGroup, on the stand-in
 * inventory of target/test-vsphere/inventory.xml; the licence source refuses every VM it is asked of.
 */
public class VSPhereJobLauncherTest {
	/**
	 * Root of the inventory file; backups go to its backups folder, made absolute because it is
	 * written into each group configuration as the destination.
	 */
	private static final Path root = Paths.get("target", "test-vsphere");
	private static final String dest = root.resolve("backups").toAbsolutePath().toString();

	@BeforeClass
	public static void setUp() throws Exception {
		// Points vm.inventory at the file each test rewrites, before StandInServers.start.
		System.setProperty("vm.inventory", root.resolve("inventory.xml").toString());
		// plan(true) creates files in edge.folder/plans, so the folder must exist before any test
		// runs.
		Files.createDirectories(Paths.get(CommonUtil.getSetting("edge.folder"), "plans"));
		StandInServers.start();
	}

	@Test
	public void passProtectsTheNewVMsOfAGroupAndBacksThemUpThenTheLicenceRefusesIt() throws Exception {
		// Four new VMs; the fourth goes on the group's exclude list, so only the first three
		// should be protected.
		String[] vms = {id(), id(), id(), id()};
		inventory(vCenter("vc1", vms));
		String plan = plan(true);
		String group = group(0, 1, "vc1", plan, vms[3]);
		pass(group);
		// After the first pass each of the first three VMs carries the group's plan GUID and has
		// session 1, while the excluded VM gets no configuration file.
		for (int i = 0; i < 3; i++) {
			assertEquals(plan, VSphereService.getInstance().getBackupConfiguration(vms[i]).getPlanGUID());
			assertTrue(Files.exists(session(vms[i], 1)));
		}
		assertFalse(cfg(vms[3]).exists());
		// The console record is tab-separated: plan, ADD_VM, group, then the added VMs joined by
		// commas in inventory order.
		assertTrue(read(console()).contains(plan + "\tADD_VM\t" + group + "\t" + vms[0] + "," + vms[1] + "," + vms[2]));

		// The second pass sees only a new VM; the test expects the licence refusal in the activity
		// log, no configuration or console entry for the new VM, and no second session for vms[0].
		String added = id();
		inventory(vCenter("vc1", added));
		pass(group);
		assertTrue(read(Paths.get(CommonUtil.D2DInstallPath, "Engine", "ActivityLog.log")).contains("Auto protection of the plan "
				+ plan + " stopped: the licence Host-based VM backup for VMware, per CPU socket is required."));
		assertFalse(cfg(added).exists());
		assertFalse(read(console()).contains(added));
		assertFalse(Files.exists(session(vms[0], 2)));
	}

	@Test
	public void hyperVPassSkipsTheVMsTheProductMade() throws Exception {
		String vm = id(), made = id();
		// Hyper-V view type 11; the second VM's Notes carry UDP_IVM after a newline, so the pass
		// must skip it while the plain VM is backed up.
		inventory("<view server='hv1' type='11'><Host InnerName='hv1'><VM VMUUID='" + vm + "' Name='n" + vm + "' Type='VM'/><VM VMUUID='"
				+ made + "' Name='n" + made + "' Type='VM' Notes='test&#10;UDP_IVM 2'/></Host></view>");
		pass(group(1, 11, "hv1", plan(true)));
		assertTrue(Files.exists(session(vm, 1)));
		assertFalse(cfg(made).exists());
	}

	@Test
	public void aPlanTheConsoleDoesNotHaveStopsThePass() throws Exception {
		String vm = id();
		inventory(vCenter("vc2", vm));
		// plan(false) creates no plan file, so the console does not know the plan and the test
		// expects no configuration for the VM.
		pass(group(0, 1, "vc2", plan(false)));
		assertFalse(cfg(vm).exists());
	}

	@Test
	public void pendingChangesSurviveAnUnreachableConsole() throws Exception {
		String vm = id();
		inventory(vCenter("vc3", vm));
		String group = group(0, 1, "vc3", plan(true));
		String port = System.getProperty("edge.port");
		// Port 1 leaves the console unreachable for this pass; finally restores the old port so
		// later tests reach the console even if the pass throws.
		System.setProperty("edge.port", "1");
		try {
			pass(group);
		} finally {
			System.setProperty("edge.port", port);
		}
		// The change that could not be sent stays in the group's pending file.
		assertTrue(read(pending(group)).contains(vm));
	}

	@Test
	public void pendingChangesSurviveAConsoleFault() throws Exception {
		String vm = id();
		inventory(vCenter("vc4", vm));
		String plan = plan(true);
		// A plan file holding fault makes the console answer with a fault; the test expects the
		// VM's configuration written locally but its change still pending.
		Files.writeString(Paths.get(CommonUtil.getSetting("edge.folder"), "plans", plan), "fault");
		String group = group(0, 1, "vc4", plan);
		pass(group);
		assertTrue(cfg(vm).exists());
		assertTrue(read(pending(group)).contains(vm));
	}

	private static Path pending(String group) {
		// The pending file AutoProtection_<group>.xml sits beside the VM backup configuration
		// folder, not inside it.
		return Paths.get(ServiceContext.getInstance().getVsphereBackupConfigurationFolderPath()).resolveSibling(
				"AutoProtection_" + group + ".xml");
	}

	private static String id() {
		return UUID.randomUUID().toString();
	}

	private static void pass(String group) throws Exception {
		// backupVMGroup only starts the pass; the do-while sleeps before its first check and then
		// polls every 100 ms until no job is executing and the Quartz group named after the group
		// UUID is empty.
		new FlashServiceImpl().backupVMGroup(group, 0, null);
		Scheduler scheduler = VSphereService.getInstance().getScheduler();
		do {
			Thread.sleep(100);
		} while (!scheduler.getCurrentlyExecutingJobs().isEmpty() || !scheduler.getJobKeys(GroupMatcher.jobGroupEquals(group)).isEmpty());
	}

	private static void inventory(String views) throws Exception {
		Files.createDirectories(root);
		Files.writeString(root.resolve("inventory.xml"), "<inventory>" + views + "</inventory>");
	}

	/**
	 * View 1 of the server: its cluster c1 holds the VMs, each named n + its UUID.
	 */
	private static String vCenter(String server, String... vms) {
		// session() builds the backup folder from the same n + UUID name given to each VM entity
		// here.
		StringBuilder xml = new StringBuilder("<view server='" + server + "' type='1' morId='root'><entity type='Cluster' morId='c1'>");
		for (String vm : vms) {
			xml.append("<entity type='VirtualMachine' morId='m" + vm + "' name='n" + vm + "' uuid='" + vm + "' host='esx1'/>");
		}
		return xml.append("</entity></view>").toString();
	}

	private static String plan(boolean onConsole) throws Exception {
		// A plan is a random UUID; when onConsole it is made known to the console by an empty file
		// of that name in edge.folder/plans.
		String plan = id();
		if (onConsole) {
			Files.createFile(Paths.get(CommonUtil.getSetting("edge.folder"), "plans", plan));
		}
		return plan;
	}

	/**
	 * Writes the cfg of a group protecting c1 (VMware) or hv1 (Hyper-V) of the server.
	 */
	private static String group(int vmType, int view, String server, String plan, String... excluded) throws Exception {
		String group = id();
		// For VMware (vmType 0) the instanceUUID is the cluster c1, otherwise the server name.
		// Example: group(1, 11, "hv1", p) writes instanceUUID hv1, vmType 1, view type 11 and
		// esxServerName hv1.
		StringBuilder xml = new StringBuilder("<vmBackupConfiguration><backupVM><instanceUUID>" + (vmType == 0 ? "c1" : server)
				+ "</instanceUUID><groupInstanceUUID>" + group + "</groupInstanceUUID><vmType>" + vmType
				+ "</vmType><groupConfig>true</groupConfig><autoProtctionVMWareViewType>" + view + "</autoProtctionVMWareViewType><esxServerName>"
				+ server + "</esxServerName><destination>" + dest + "</destination>");
		// Each excluded VM becomes its own excludeList element of type VM.
		for (String vm : excluded) {
			xml.append("<excludeList><protecteeID>" + vm + "</protecteeID><protecteeType>VM</protecteeType></excludeList>");
		}
		// The group's file is named after the group UUID in the same folder where cfg() looks up
		// per-VM files, with the plan GUID also used as the plan name.
		Files.writeString(cfg(group).toPath(), xml + "</backupVM><planGUID>" + plan + "</planGUID><planName>" + plan
				+ "</planName></vmBackupConfiguration>");
		return group;
	}

	private static java.io.File cfg(String instanceUUID) {
		return new java.io.File(ServiceContext.getInstance().getVsphereBackupConfigurationFolderPath(), instanceUUID + ".xml");
	}

	private static Path session(String vm, int number) {
		// Session folders use ten zero-padded digits, so session 1 is S0000000001.
		return Paths.get(dest, "n" + vm, "VStore", String.format("S%010d", number), "session.properties");
	}

	private static Path console() {
		// The file the tests read the console's auto-protection records from.
		return Paths.get(CommonUtil.getSetting("edge.folder"), "autoProtection.txt");
	}

	private static String read(Path file) throws Exception {
		return Files.readString(file);
	}
}
