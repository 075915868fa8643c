/*
 * Runs Azure failovers end to end against a file-backed cloud under target/test-azfo: each node
 * gets replication and failover job scripts on disk, sessions are replicated through
 * FlashServiceImpl, and the resulting VM is read back by name. Other tests call
 * AzureFailoverCommand, VCMPolicyCloudUtils and CloudDriverFilesManager directly on blobs and
 * metadata files written into that tree. All tests share the subscription folder cloud/fsub, its
 * credentials file and the storage account acct, so node names keep their containers apart.
 */
package com.ca.arcflash.failover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.arcserve.cloud.model.compute.CloudInstanceStatus;
import com.arcserve.cloud.request.CloudCreateDiskRequest;
import com.arcserve.cloud.request.CloudInstanceRequest;
import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.ha.model.JobScriptCombo;
import com.ca.arcflash.ha.model.manager.CloudAzureSnapshotManager;
import com.ca.arcflash.ha.model.manager.CloudDriverFilesManager;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.ha.utils.VCMPolicyCloudUtils;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.MSAzure;
import com.ca.arcflash.jobscript.replication.RepJobMonitor;
import com.ca.arcflash.jobscript.replication.ReplicationJobScript;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.FlashServiceImpl;
import com.ca.arcflash.webservice.replication.CloudAzureReplicationCommand;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.HAService;
import com.ca.arcflash.webservice.service.ServiceException;

import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.bind.JAXB;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Failovers to Azure through the SOAP endpoint's class after a replication, then the rules of
 * AzureFailoverCommand and of the cloud helpers.
 */
public class AzureFailoverTest {
	private static final Path root = Paths.get("target", "test-azfo").toAbsolutePath();
	/**
	 * The folder of subscription fsub, which every script here names; cloud.root points at its
	 * parent.
	 */
	private static final Path cloud = root.resolve(Paths.get("cloud", "fsub"));
	private static final HAService service = HAService.getInstance();

	@BeforeClass
	public static void setUp() throws Exception {
		// Clears the previous run's tree; reverse order deletes children before their folders,
		// since File.delete does not remove a non-empty folder.
		if (Files.exists(root)) {
			try (Stream<Path> tree = Files.walk(root)) {
				tree.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		System.setProperty("cloud.root", cloud.getParent().toString());
		// The key for client app; scripts signing in with another key cannot connect.
		write(".credentials.properties", "app=secret");
		// Declares subnet default of network vnet, the adapter the failover scripts use.
		write("subnets/vnet/default.properties", "");
		Files.createDirectories(cloud.resolve("storage/acct"));
	}

	/**
	 * Writes under the subscription folder, creating parent folders, and returns the written path.
	 */
	private static Path write(String file, String text) throws Exception {
		Files.createDirectories(cloud.resolve(file).getParent());
		return Files.writeString(cloud.resolve(file), text);
	}

	/**
	 * The node's replication job script (its client signing in with key) and failover job script.
	 */
	private static void script(String node, String key) throws Exception {
		// The tests later read these scripts back through HAService's getReplicationJobScript and
		// getFailoverJobScript.
		Path folder = Files.createDirectories(Paths.get(CommonUtil.D2DInstallPath, "Configuration", "HA", node));
		// %1$s is the node, used as GUID, name and blob container; %2$s is the backup destination
		// that replicate fills; %3$s is the client key.
		Files.writeString(folder.resolve("ReplicationJobScript.xml"), String.format("<r><AFGuid>%1$s</AFGuid><nodeName>%1$s"
				+ "</nodeName><backupDestination>%2$s</backupDestination><standbySnapshots>5</standbySnapshots><azureDestination>"
				+ "<subscriptionID>fsub</subscriptionID><clientID>app</clientID><clientKey>%3$s</clientKey><storageAccount>acct"
				+ "</storageAccount><container>%1$s</container></azureDestination></r>", node, root.resolve(node), key));
		// The VM is vm-<node> in group rg; the region West US reappears as West_US in disk names.
		Files.writeString(folder.resolve("FailoverJobScript.xml"), String.format("<f><AFGuid>%1$s</AFGuid><virtualType>MSAzure"
				+ "</virtualType><azure><storageAccount>acct</storageAccount><container>%1$s</container><virtualMachineDisplayName>"
				+ "vm-%1$s</virtualMachineDisplayName><resourceGroup>rg</resourceGroup><region>West US</region><vmSize>A1</vmSize>"
				+ "<azureNetworkAdapter><networkName>vnet</networkName><subnetName>default</subnetName></azureNetworkAdapter>"
				+ "</azure></f>", node));
	}

	/**
	 * Replicates a full and an incremental session of the node; the GUIDs of both.
	 */
	private static String[] replicate(String node) throws Exception {
		// Writes S0000000001 and S0000000002; backupType is 0 for the first, full session and 1
		// for the second, incremental one.
		for (int n = 1; n <= 2; n++) {
			Path folder = Files.createDirectories(root.resolve(Paths.get(node, "VStore", "S000000000" + n)));
			Files.writeString(folder.resolve("session.properties"), "time=" + n + "000\nbackupType=" + (n - 1)
					+ "\nbackupStatus=10\nnodeUUID=" + node);
			// Two 1048576-byte disks; signature 1 holds the system volume.
			Files.writeString(folder.resolve("AdrConfigure.xml"), "<ADRConfigure><disks><signature>1</signature><size>1048576"
					+ "</size><systemVolume>true</systemVolume></disks><disks><signature>2</signature><size>1048576</size></disks>"
					+ "</ADRConfigure>");
			// Contents such as s1d1 and s2d2 differ per session and disk.
			Files.writeString(folder.resolve("disk1.D2D"), "s" + n + "d1");
			Files.writeString(folder.resolve("disk2.D2D"), "s" + n + "d2");
		}
		script(node, "secret");
		// startReplication returns before the copy ends, so the loop waits on the node's monitor
		// until it stops running; re-checking after each wake guards against early wakeups.
		new FlashServiceImpl().startReplication(node);
		RepJobMonitor monitor = CommonService.getInstance().getRepJobMonitorInternal(node);
		synchronized (monitor) {
			while (monitor.isRunning()) {
				monitor.wait();
			}
		}
		assertEquals(0, monitor.getRepResult());
		// Session GUIDs in session order: guids[0] is the full session, guids[1] the incremental
		// one.
		return new CloudAzureReplicationCommand().getGuidsOfReplicatedSessions(service.getReplicationJobScript(node));
	}

	/**
	 * Looks the VM up by the name and resource group the failover script gives.
	 */
	private static CloudInstanceStatus vm(String node) throws Exception {
		CloudInstanceRequest request = new CloudInstanceRequest();
		request.setInstanceName("vm-" + node);
		request.setResourceGroup("rg");
		return VCMCloudManager.getCloudManger(service.getFailoverJobScript(node)).getInstanceStatus(request);
	}

	/**
	 * An automatic failover goes to the last session whatever session it is given; a failover to the
	 * session of the VM only starts it, one to another session rebuilds it.
	 */
	@Test
	public void failsOverAfterReplication() throws Exception {
		String[] guids = replicate("azfo-job");
		// Automatic, and given the first session, yet the VM below holds the last one.
		assertEquals(0, new FlashServiceImpl().startFailover("azfo-job", guids[0], true));
		CloudInstanceStatus vm = vm("azfo-job");
		assertEquals(guids[1], vm.getSessionGuid());
		assertEquals("running", vm.getStatus());
		String vmFile = Files.readString(cloud.resolve(Paths.get("vms", vm.getInstanceId(), "metadata.properties")));
		// A disk's name is OS_ for the system disk, the blob name, the session GUID and the region
		// with spaces as underscores: disk1.vhd, guids[1], West US gives
		// OS_disk1.vhd_<guid>_West_US.
		assertTrue(vmFile.contains("osDisk=disks/OS_disk1.vhd_" + guids[1] + "_West_US"));
		assertTrue(vmFile.contains("dataDisks=disks/disk2.vhd_" + guids[1] + "_West_US"));
		// A failover to the session the VM already holds keeps the same instance.
		new FlashServiceImpl().startFailover("azfo-job", guids[1], false);
		assertEquals(vm.getInstanceId(), vm("azfo-job").getInstanceId());
		// A failover to another session gives a new instance ID.
		new FlashServiceImpl().startFailover("azfo-job", guids[0], false);
		assertNotEquals(vm.getInstanceId(), vm("azfo-job").getInstanceId());
		assertEquals(guids[0], vm("azfo-job").getSessionGuid());
	}

	@Test
	public void noCloudConnectionReturnsOne() throws Exception {
		// With the wrong key, startFailover returns 1 before any session is needed.
		script("azfo-nocloud", "wrong");
		assertEquals(1, new FlashServiceImpl().startFailover("azfo-nocloud", null, true));
	}

	@Test
	public void diskNamesAndSizesFromBlobs() throws Exception {
		script("azfo-size", "secret");
		for (int i = 0; i < 2; i++) {
			// disk1.vhd is the OS disk; its data is 2^30+1 bytes, and disk2.vhd's is exactly 2^30.
			Path blob = write("storage/acct/azfo-size/disk" + (i + 1) + ".vhd/metadata.properties", "OSDisk=" + (i == 0));
			try (RandomAccessFile data = new RandomAccessFile(blob.resolveSibling("data").toFile(), "rw")) {
				data.setLength((1L << 30) + 1 - i);
			}
		}
		AzureFailoverCommand command = new AzureFailoverCommand();
		// Reads blobs of container azfo-size through the replication script's cloud.
		command.azureSnapshotMgr = new CloudAzureSnapshotManager(
				VCMCloudManager.getCloudManger(service.getReplicationJobScript("azfo-size")), "azfo-size");
		List<CloudCreateDiskRequest> disks = command.prepareDiskParameter((MSAzure) service.getFailoverJobScript("azfo-size")
				.getFailoverMechanism().get(0), "azfo-size", "g1", 1, new ArrayList<String>(List.of("disk1.vhd", "disk2.vhd")));
		assertEquals("OS_disk1.vhd_g1_West_US", disks.get(0).getName());
		// Sizes round up to whole GiB: 1073741825 bytes gives 2, 1073741824 gives 1.
		assertEquals(2, disks.get(0).getSize());
		assertEquals("disk2.vhd_g1_West_US", disks.get(1).getName());
		assertEquals(1, disks.get(1).getSize());
		// disk3.vhd has no blob, so the call must throw IllegalStateException; the empty catch is
		// the pass.
		try {
			command.prepareDiskParameter((MSAzure) service.getFailoverJobScript("azfo-size").getFailoverMechanism().get(0),
					"azfo-size", "g1", 1, new ArrayList<String>(List.of("disk1.vhd", "disk3.vhd")));
			fail("a VM would be built without disk3.vhd");
		} catch (IllegalStateException e) {
		}
	}

	/**
	 * A node whose blob has only a snapshot that is not bootable has nothing to fail over to: the
	 * revert fails and says so.
	 */
	@Test
	public void noBootableSnapshotFailsRevert() throws Exception {
		script("azfo-noboot", "secret");
		write("storage/acct/azfo-noboot/disk1.vhd/data", "d1");
		write("storage/acct/azfo-noboot/disk1.vhd/metadata.properties", "SessionGuid=g1\nSessionNum=1\nOSDisk=true");
		write("storage/acct/azfo-noboot/disk1.vhd/snapshots/1/data", "d1");
		write("storage/acct/azfo-noboot/disk1.vhd/snapshots/1/metadata.properties", "SessionGuid=g1\nSessionNum=1\nOSDisk=true");
		Path log = Paths.get(CommonUtil.D2DInstallPath, "Engine", "ActivityLog.log");
		// Only log text written after this offset is searched, so entries of earlier runs cannot
		// match.
		int before = Files.exists(log) ? Files.readString(log).length() : 0;
		// startFailover still returns 0; the failed revert shows only in the activity log.
		assertEquals(0, new FlashServiceImpl().startFailover("azfo-noboot", null, true));
		// Activity log fields are tab-separated: node, job number -1, message ID.
		assertTrue(Files.readString(log).substring(before)
				.contains("\tazfo-noboot\tjob -1\tMsgID_failover_azure_fail_revert_snapshot\t"));
	}

	/**
	 * Passes only if validateCloud throws a ServiceException with exactly this error code.
	 */
	private static void refused(String code, FailoverJobScript failover, ReplicationJobScript replication) throws Exception {
		JobScriptCombo combo = new JobScriptCombo();
		combo.setFailoverJobScript(failover);
		combo.setRepJobScript(replication);
		try {
			VCMPolicyCloudUtils.validateCloud(combo);
			fail("not refused");
		} catch (ServiceException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void validateCloudRefusals() throws Exception {
		script("azfo-login", "wrong");
		refused(FlashServiceErrorCode.VCM_VSB_CLOUD_LOGIN_ERROR, service.getFailoverJobScript("azfo-login"),
				service.getReplicationJobScript("azfo-login"));
		// Even with a key that signs in, these scripts are refused for the security group.
		script("azfo-group", "secret");
		refused(FlashServiceErrorCode.VCM_VSB_CLOUD_SECURITY_GROUP_ERROR, service.getFailoverJobScript("azfo-group"),
				service.getReplicationJobScript("azfo-group"));
		// An EC2 case: proxy instance i-1's metadata puts it in zone z1, and the failover asks for
		// subnet subnet-1 in z1, which validateCloud refuses with the subnet and availability zone
		// code.
		write("vms/i-1/metadata.properties", "availabilityZone=z1");
		refused(FlashServiceErrorCode.VCM_VSB_CLOUD_VPCSUBNET_AVAILZONE_ERROR, JAXB.unmarshal(new StringReader(
				"<f><virtualType>AmazonEC2</virtualType><amazonEC2><proxyInstanceID>i-1</proxyInstanceID><availibilityZone>z1"
						+ "</availibilityZone><ec2NetworkAdapter><subnetID>subnet-1</subnetID></ec2NetworkAdapter></amazonEC2></f>"),
				FailoverJobScript.class), JAXB.unmarshal(new StringReader("<r><ec2Destination><awsServerName>fsub</awsServerName>"
						+ "<accessKey>app</accessKey><secretKey>secret</secretKey></ec2Destination></r>"), ReplicationJobScript.class));
	}

	@Test
	public void driverListMd5sFromFiles() throws Exception {
		// The list gives only a.sys's file name, so init must compute the MD5 from the file placed
		// beside it.
		Path list = write("drivers/drivers.xml", "<d><driverFiles><fileName>a.sys</fileName></driverFiles></d>");
		Files.writeString(list.resolveSibling("a.sys"), "driver a");
		CloudDriverFilesManager manager = new CloudDriverFilesManager();
		assertTrue(manager.init(list.toString()));
		assertEquals("c634bfb226b8a93fc6c1f9a8ab267276", manager.getDriverFiles().getDriverFiles().get(0).getMd5());
	}
}
