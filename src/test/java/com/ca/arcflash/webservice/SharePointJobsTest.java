/*
 * Calls FlashServiceImpl's SharePoint operations, and SharePointService directly, against folders
 * below target. setUp sets sharepoint.root to a farm of folders whose files and subfolders become
 * items, and bin.path to a folder holding a copied mailbox tool. Browsing passes the item one call
 * returns into the next, so a root item keeps working until the portal's cache is cleaned. The
 * plan test saves a configuration, reads it back whole, per node and by node alone, then removes
 * nodes until the plan is gone. The mailbox tests rewrite users.txt and mailboxes.txt beside the
 * tool before each call.
 */
package com.ca.arcflash.webservice;

import static com.ca.arcflash.webservice.NodeOperationsTest.faultCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.webservice.data.backup.BackupRPSDestSetting;
import com.ca.arcflash.webservice.data.backup.extend.Mailbox;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointConfiguration;
import com.ca.arcflash.webservice.data.backup.extend.SharePointItem;
import com.ca.arcflash.webservice.data.backup.extend.SharePointNode;
import com.ca.arcflash.webservice.service.AbstractBackupService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.extend.SharePointService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SharePoint jobs through the SOAP endpoint's own class (and SharePointService for the mailbox
 * list, which no operation offers): browsing a farm and a backup session, keeping plans.
 */
public class SharePointJobsTest {
	private static final Path farms = Paths.get("target", "test-sharepoint");
	private static final Path bin = Paths.get("target", "test-bin");
	/**
	 * The mailbox listing needs this executable under bin.path: with it moved away the call fails.
	 */
	private static final Path tool = bin.resolve(Paths.get("Office365", "Arcserve.Office365.Exchange.DataProtect.Tool.exe"));
	private final FlashServiceImpl service = new FlashServiceImpl();

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("sharepoint.root", farms.toString());
		System.setProperty("bin.path", bin.toString());
		// portal holds teams, which holds the folder sales and the one-byte file plan.docx, the
		// two children browseAFarm expects.
		Files.createDirectories(farms.resolve(Paths.get("portal", "teams", "sales")));
		Files.write(farms.resolve(Paths.get("portal", "teams", "plan.docx")), new byte[] {1});
		// The Java literal writes two backslashes, which properties syntax reads as one, so the
		// stored user is CORP\admin as passed below.
		Files.write(farms.resolve(Paths.get("portal", ".users.properties")),
				"CORP\\\\admin=secret\n".getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(tool.getParent());
		// REPLACE_EXISTING lets setUp run again over a tool left by an earlier run.
		Files.copy(Paths.get("stubs", "bin", "Office365", tool.getFileName().toString()), tool,
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Lists each item as title:type, in the order the call returned them.
	 */
	private static String titles(List<SharePointItem> items) {
		List<String> titles = new ArrayList<String>();
		for (SharePointItem item : items) {
			titles.add(item.getTitle() + ":" + item.getType());
		}
		return titles.toString();
	}

	@Test
	public void browseAFarm() {
		// verify returns 0 for the user and password in portal's .users.properties; a wrong
		// password makes getSharePointRootSite fault with General_Message.
		assertEquals(0, service.verifySharePointUserPassword("http://portal/", "CORP\\admin", "secret"));
		assertEquals(FlashServiceErrorCode.Common_General_Message,
				faultCode(() -> service.getSharePointRootSite("http://portal", "CORP\\admin", "wrong")));

		SharePointItem root = service.getSharePointRootSite("http://portal/", "CORP\\admin", "secret");
		List<SharePointItem> teams = service.getSharePointChildren(root);
		// The root's first child is teams, whose children list the file plan.docx as type 2 and
		// the folder sales as type 1.
		assertEquals("[plan.docx:2, sales:1]", titles(service.getSharePointChildren(teams.get(0))));

		// After the portal's cache is cleaned, the root item obtained earlier no longer resolves,
		// and browsing from it faults.
		service.cleanSharePointCache("http://portal");
		assertEquals(FlashServiceErrorCode.Common_General_Message, faultCode(() -> service.getSharePointChildren(root)));
	}

	@Test
	public void browseTheItemsOfABackupSession() throws Exception {
		Path dest = Paths.get("target", "test-sessions").toAbsolutePath();
		// Session 7 is laid out as VStore/S0000000007/SharePoint/portal/hr below an absolute
		// destination.
		Path site = dest.resolve(Paths.get("VStore", "S0000000007", "SharePoint", "portal", "hr"));
		Files.createDirectories(site);
		// A null parent lists the session's roots; passing the first one back lists hr, a folder
		// of type 1.
		List<SharePointItem> roots = service.getSharePointChildrenFromSession(dest.toString(), "", "", 7, "", null);
		assertEquals("[hr:1]", titles(service.getSharePointChildrenFromSession(dest.toString(), "", "", 7, "", roots.get(0))));
	}

	private static SharePointNode node(String uuid) {
		SharePointNode node = new SharePointNode();
		node.setNodeUUID(uuid);
		node.setNodeName("site " + uuid);
		// Each node gets its own destination below /backup, which the single-node lookup checks.
		node.setDestination("/backup/" + uuid);
		return node;
	}

	@Test
	public void keepABackupPlan() throws Exception {
		SharePointBackupConfig config = new SharePointBackupConfig();
		config.setDestination("/backup");
		config.setUserName("CORP\\backup");
		// All four passwords, including the RPS host's, are set so the saved file can be checked
		// for each of them.
		config.setPassword("p@ss");
		config.setAdminPassword("adm1n");
		config.setPrePostPassword("pr3post");
		config.setD2dOrRPSDestType(true);
		config.setBackupRpsDestSetting(new BackupRPSDestSetting());
		config.getBackupRpsDestSetting().setRpsHost(new RpsHost());
		config.getBackupRpsDestSetting().getRpsHost().setPassword("rp5");
		config.setSharePointNodeList(new ArrayList<SharePointNode>(Arrays.asList(node("n1"), node("n2"))));
		SharePointConfiguration configuration = new SharePointConfiguration();
		configuration.setBackupConfiguration(config);
		// 0 means saved; the file is named after the plan ID, as read below.
		assertEquals(Long.valueOf(0), service.saveSharePointConfiguration(configuration, "plan-1"));

		String kept = new String(Files.readAllBytes(Paths.get(ServiceContext.getInstance().getSharePointConfigFolderPath(),
				"SharePointBackup_plan-1.xml")), StandardCharsets.UTF_8);
		assertTrue(kept.contains("n2"));
		for (String password : new String[] {"p@ss", "adm1n", "pr3post", "rp5"}) {
			assertFalse(kept.contains(password));
		}
		// (?s) lets .* cross line breaks, so the replacement keeps only the text between the
		// adminPassword tags.
		String admin = kept.replaceAll("(?s).*<adminPassword>(.*)</adminPassword>.*", "$1");
		// deCryptString turns that text back into adm1n, while a string that was never encrypted
		// faults with NullParameter.
		assertEquals("adm1n", service.deCryptString(admin));
		assertEquals(FlashServiceErrorCode.Common_NullParameter, faultCode(() -> service.deCryptString("plain")));

		// Reading the plan back sets the global GUID to the plan ID and returns every password
		// decrypted.
		SharePointBackupConfig plan = service.getSharePointBackupConfiguration("plan-1", null).getBackupConfiguration();
		assertEquals("plan-1", plan.getPlanGlobalGuid());
		assertEquals("p@ss|adm1n|pr3post|rp5", plan.getPassword() + "|" + plan.getAdminPassword() + "|"
				+ plan.getPrePostPassword() + "|" + plan.getBackupRpsDestSetting().getRpsHost().getPassword());
		assertEquals(2, plan.getSharePointNodeList().size());
		// A node UUID narrows the list to that node; with a null plan ID, the plan is found by the
		// node alone.
		SharePointBackupConfig single = service.getSharePointBackupConfiguration("plan-1", "n2").getBackupConfiguration();
		assertEquals(1, single.getSharePointNodeList().size());
		assertEquals("/backup/n2", single.getSharePointNodeList().get(0).getDestination());
		assertEquals("n2", service.getSharePointBackupConfiguration(null, "n2").getBackupConfiguration()
				.getSharePointNodeList().get(0).getNodeUUID());

		// Removing n1 returns 1 and stores v2 as the plan GUID, after which n1 can no longer be
		// looked up.
		assertEquals(Long.valueOf(1), service.removeSharePointNodeList("plan-1", Arrays.asList("n1"), "v2"));
		plan = service.getSharePointBackupConfiguration("plan-1", null).getBackupConfiguration();
		assertEquals("v2", plan.getPlanGuid());
		assertEquals("[n2]", Arrays.toString(plan.getSharePointNodeList().stream().map(SharePointNode::getNodeUUID).toArray()));
		assertEquals(FlashServiceErrorCode.Common_NullParameter,
				faultCode(() -> service.getSharePointBackupConfiguration("plan-1", "n1")));
		// Removing the last node removes the plan itself, so reading it faults.
		assertEquals(Long.valueOf(1), service.removeSharePointNodeList("plan-1", Arrays.asList("n2"), null));
		assertEquals(FlashServiceErrorCode.Common_NullParameter,
				faultCode(() -> service.getSharePointBackupConfiguration("plan-1", null)));
	}

	@Test
	public void credentialsSplitTheDomainFromTheUser() {
		SharePointBackupConfig config = new SharePointBackupConfig();
		// Surrounding spaces are trimmed, and the part before the backslash becomes the domain.
		config.setUserName(" CORP\\backup ");
		config.setPassword("pw");
		AbstractBackupService.CONN_INFO info = SharePointService.getInstance().getCONN_INFO(config);
		assertEquals("CORP|backup|pw", info.getDomain() + "|" + info.getUserName() + "|" + info.getPwd());
		// a blank user name is kept as it is, without a password
		config.setUserName("   ");
		info = SharePointService.getInstance().getCONN_INFO(config);
		assertEquals("|   |", info.getDomain() + "|" + info.getUserName() + "|" + info.getPwd());
		// A null configuration gives empty strings, not nulls, since concatenating a null would
		// print the word null.
		info = SharePointService.getInstance().getCONN_INFO(null);
		assertEquals("||", info.getDomain() + "|" + info.getUserName() + "|" + info.getPwd());
	}

	/**
	 * Writes users.txt beside the tool and replaces mailboxes.txt; when mailboxes is null the file
	 * is only deleted, so the tool finds no list.
	 */
	private static void toolData(String users, String mailboxes) throws Exception {
		Files.write(tool.resolveSibling("users.txt"), users.getBytes(StandardCharsets.UTF_8));
		Path list = tool.resolveSibling("mailboxes.txt");
		Files.deleteIfExists(list);
		if (mailboxes != null) {
			Files.write(list, mailboxes.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Joins the error code and message of the ServiceException from a call with no site list; a
	 * call that succeeds fails the test.
	 */
	private static String errorCode(String user, String password) {
		try {
			SharePointService.getInstance().getMailboxesFromSharePointServer(user, password, null, "http://portal");
		} catch (ServiceException e) {
			return e.getErrorCode() + ":" + e.getMessage();
		}
		// fail throws, so this return only satisfies the compiler.
		fail("no error");
		return null;
	}

	@Test
	public void listTheMailboxesSorted() throws Exception {
		// the user name reaches the tool unchanged through quoting: backslashes before a quote and
		// at the end are doubled, the quote escaped
		String user = "CORP\\a\\\"b c\\";
		// Each mailboxes.txt line holds an address, a tab and a display name; the users line gives
		// this exact user the password secret.
		toolData(user + "=secret\n", "zed@corp.com\tZed\nann@corp.com\tBob\nANN@corp.com\tAnn\n");
		List<Mailbox> mailboxes = SharePointService.getInstance().getMailboxesFromSharePointServer(user, "secret",
				Arrays.asList("http://portal/teams"), "http://portal");
		List<String> names = new ArrayList<String>();
		for (Mailbox mailbox : mailboxes) {
			names.add(mailbox.getEmailAddress() + " " + mailbox.getAccountDisplayName());
		}
		// In the sorted list ANN comes before ann and zed comes last, and both addresses that
		// differ only in case are kept.
		assertEquals("[ANN@corp.com Ann, ann@corp.com Bob, zed@corp.com Zed]", names.toString());
	}

	@Test
	public void theToolsFailuresBecomeErrors() throws Exception {
		toolData("admin=secret\n", "a@corp.com\tA\n");
		// A wrong password comes back as General_Message, with the logon failure text as the
		// message.
		assertEquals(FlashServiceErrorCode.Common_General_Message + ":Logon failure: unknown user name or bad password.",
				errorCode("admin", "wrong"));
		// Without mailboxes.txt, the call fails with OFFICE365_SERVER_GET_MAILBOX_FAIL.
		toolData("admin=secret\n", null);
		assertTrue(errorCode("admin", "secret").startsWith(FlashServiceErrorCode.OFFICE365_SERVER_GET_MAILBOX_FAIL));
		Files.delete(tool.resolveSibling("users.txt"));
		// With the tool moved away, the same code comes back; finally moves it back so later tests
		// find it.
		Files.move(tool, tool.resolveSibling("moved"));
		try {
			assertTrue(errorCode("admin", "secret").startsWith(FlashServiceErrorCode.OFFICE365_SERVER_GET_MAILBOX_FAIL));
		} finally {
			Files.move(tool.resolveSibling("moved"), tool);
		}
	}
}
