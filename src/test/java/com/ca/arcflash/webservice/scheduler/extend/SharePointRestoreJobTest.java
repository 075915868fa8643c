/*
 * Tests restores of SharePoint items end to end, then the monitor bookkeeping of
 * SharePointRestoreJob. setUp wipes target/test-restore, lays out one session folder for node rn1
 * holding a.txt, c.txt and folder/b.txt, and saves plan restore-plan with mail on success and on
 * failure. Each restore test submits items through FlashServiceImpl, learns the outcome by polling
 * the mail folder for the job's message, then inspects the destination folder, so setUp must
 * finish before any restore test.
 */
package com.ca.arcflash.webservice.scheduler.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.FlashServiceImpl;
import com.ca.arcflash.webservice.data.backup.BackupEmail;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.jni.model.JJobMonitor;
import com.ca.arcflash.webservice.jni.model.JJobScriptRestoreOptionSP;
import com.ca.arcflash.webservice.service.JobMonitorService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.xml.ws.soap.SOAPFaultException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Restores of SharePoint items through the SOAP endpoint's class, then the rules of
 * SharePointRestoreJob.
 */
public class SharePointRestoreJobTest {
	private static final Path root = Paths.get("target", "test-restore").toAbsolutePath();
	private static final Path dest = root.resolve("rn1");
	/**
	 * Truncated to whole seconds, e.g. 123456 ms becomes 123000, so a mail file written in the
	 * same second still passes the lastModified check in mail() on file systems that keep coarse
	 * timestamps.
	 */
	private static final long started = System.currentTimeMillis() / 1000 * 1000;
	private final FlashServiceImpl service = new FlashServiceImpl();

	@BeforeClass
	public static void setUp() throws Exception {
		if (Files.exists(root)) {
			try (Stream<Path> tree = Files.walk(root)) {
				// Reverse order puts children before their parent, so each folder is empty by the
				// time it is deleted.
				tree.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		if (System.getProperty("mail.folder") == null) {
			System.setProperty("mail.folder", "target/test-mail");
		}
		Path docs = dest.resolve(Paths.get("VStore", "S0000000001", "SharePoint", "wiki", "docs"));
		Files.createDirectories(docs.resolve("folder"));
		Files.write(docs.resolve("a.txt"), new byte[] {1});
		// c.txt is never requested, so its absence after a restore shows that only the named items
		// are copied.
		Files.write(docs.resolve("c.txt"), new byte[] {3});
		Files.write(docs.resolve(Paths.get("folder", "b.txt")), new byte[] {2});

		SharePointNode node = new SharePointNode();
		node.setNodeUUID("rn1");
		node.setNodeName("http://wiki/docs");
		node.setDestination(dest.toString());
		BackupEmail email = new BackupEmail();
		email.setRecipients("admin@localhost");
		email.setSubject("Restore");
		email.setEnableEmailOnSuccess(true);
		email.setEnableEmailOnFailure(true);
		SharePointBackupConfig config = new SharePointBackupConfig();
		config.setSharePointNodeList(new ArrayList<SharePointNode>(Arrays.asList(node)));
		config.setDestination(root.toString());
		config.setEmail(email);
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(config);
		new FlashServiceImpl().saveSharePointConfiguration(configuration, "restore-plan");
	}

	private static JJobScriptRestoreOptionSP toFolder(String folder) {
		JJobScriptRestoreOptionSP option = new JJobScriptRestoreOptionSP();
		option.setPwszDestFolder(root.resolve(folder).toString());
		return option;
	}

	/**
	 * Polls every 200 ms for up to 20 s; the trailing space after the id keeps job 1 from matching
	 * a mail about job 12, and the empty string on timeout makes the caller's contains assertion
	 * fail instead of throwing.
	 */
	private static String mail(long jobID) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			File[] mails = new File(CommonUtil.getSetting("mail.folder")).listFiles();
			for (File mail : mails == null ? new File[0] : mails) {
				String text = new String(Files.readAllBytes(mail.toPath()));
				if (mail.lastModified() >= started && text.contains("The restore job " + jobID + " ")) {
					return text;
				}
			}
		}
		return "";
	}

	@Test
	public void twoItemsAreRestoredToAFolder() throws Exception {
		long jobID = service.restoreSharePointItems("rn1", dest.toString(), 1,
				new String[] {"http://wiki/docs/a.txt", "http://wiki/docs/folder"}, toFolder("out"));
		assertTrue(mail(jobID).contains(" finished"));
		assertTrue(Files.exists(root.resolve(Paths.get("out", "a.txt"))));
		assertTrue(Files.exists(root.resolve(Paths.get("out", "folder", "b.txt"))));
		assertFalse(Files.exists(root.resolve(Paths.get("out", "c.txt"))));
		// Once the job has finished, no monitor is left for node rn1 under this job id.
		assertNull(JobMonitorService.getInstance().getJobMonitorByNodeUUID("rn1", "1", jobID));
	}

	@Test
	public void anUnknownItemFailsTheJobAndNoItemsAreRefused() throws Exception {
		long jobID = service.restoreSharePointItems("rn1", dest.toString(), 1,
				new String[] {"http://wiki/docs/a.txt", "http://wiki/docs/none.txt"}, toFolder("unrestored"));
		assertTrue(mail(jobID).contains(" failed"));
		// One unknown item fails the whole job before anything is written: not even a.txt reaches
		// the destination folder.
		assertFalse(Files.exists(root.resolve("unrestored")));
		try {
			// An empty item list is refused at submission with a SOAP fault rather than started as
			// a job.
			service.restoreSharePointItems("rn1", dest.toString(), 1, new String[0], toFolder("none"));
			fail("no fault");
		} catch (SOAPFaultException e) {
			assertEquals(FlashServiceErrorCode.Common_NullParameter, e.getFault().getFaultCode());
		}
	}

	@Test
	public void theMonitorIsKeptUnderTheJobIdAndRemovedByTheEnginesMonitor() {
		SharePointRestoreJob job = new SharePointRestoreJob();
		// the job id argument is not a key: the job's own id (0 before it runs) is
		assertSame(job.getJobMonitorFromInternalMap("rk1", "1", 99L),
				JobMonitorService.getInstance().getJobMonitorByNodeUUID("rk1", "1", 0));
		JJobMonitor engineMonitor = new JJobMonitor();
		engineMonitor.setVmInstanceUUID("rk1");
		engineMonitor.setUlJobType(ExtendRestoreJob.RESTORE_JOB_TYPE);
		// A monitor carrying only the node UUID and the restore job type is enough for the job to
		// find and drop its entry.
		job.cleanJobMonitorFromInternalMap(engineMonitor);
		assertNull(JobMonitorService.getInstance().getJobMonitorByNodeUUID("rk1", "1", 0));
	}
}
