/*
 * Starts the web service on a free port over a backup destination holding one session volume, then
 * downloads as a client would. prepareDownloadLink is posted as a raw SOAP envelope and answers a
 * task id or a fault code. A GET of download?tid=<id> streams the result: one file as itself, or
 * several files and folders as a zip. The started server and the files under target/test-dest
 * persist across tests, which share them.
 */
package com.ca.arcflash.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.catalina.startup.Tomcat;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The download job as a user runs it: prepareDownloadLink over SOAP, then a GET of the download
 * servlet with the returned task id, against the started web service.
 */
public class DownloadJobTest {
	private static final Path dest = Paths.get("target", "test-dest", "node1").toAbsolutePath();
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// The mounted volume is a plain folder, Volume{1234}, inside session S0000000001 of
		// node1's destination.
		Path volume = dest.resolve(Paths.get("VStore", "S0000000001", "Volume{1234}"));
		Files.createDirectories(volume.resolve(Paths.get("docs", "sub")));
		Files.write(volume.resolve("a.txt"), "hello".getBytes(StandardCharsets.UTF_8));
		Files.write(volume.resolve(Paths.get("docs", "b.txt")), "world".getBytes(StandardCharsets.UTF_8));
		Files.write(volume.resolve(Paths.get("docs", "sub", "c.txt")), "deep".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server pick a free port; the real one is read back from the connector.
		System.setProperty("http.port", "0");
		Tomcat tomcat = WebServiceMain.start();
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/";
	}

	private static String item(String volume, String... files) {
		StringBuilder item = new StringBuilder("<itemList>");
		for (String file : files) {
			item.append("<filelist>").append(file).append("</filelist>");
		}
		// The Java literal yields \\?\Volume{...}\ as the volume GUID; root C: becomes the top
		// folder C in zip entries.
		return item.append("<mountParam><dest>").append(dest).append("</dest><subPath>VStore/S0000000001</subPath>")
				.append("<volGUID>\\\\?\\").append(volume).append("\\</volGUID></mountParam><rootName>C:</rootName></itemList>")
				.toString();
	}

	/**
	 * Calls prepareDownloadLink; returns the task id, or "fault:" and the fault code.
	 */
	private static String prepareDownloadLink(String items) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + "services/FlashService").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"\"");
		String request = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<ns:prepareDownloadLink xmlns:ns=\"http://webservice.arcflash.ca.com/\"><arg0>" + items
				+ "<nodename>node1</nodename></arg0></ns:prepareDownloadLink></S:Body></S:Envelope>";
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 is read as a fault from the error stream, and the fault code
		// is returned instead of the task id.
		boolean fault = connection.getResponseCode() != 200;
		String response = new String(read(fault ? connection.getErrorStream() : connection.getInputStream()), StandardCharsets.UTF_8);
		Matcher matcher = Pattern.compile(fault ? "<faultcode>(.*)</faultcode>" : "<return>(.*)</return>").matcher(response);
		assertTrue(response, matcher.find());
		return (fault ? "fault:" : "") + matcher.group(1);
	}

	private static HttpURLConnection download(String tid) throws IOException {
		return (HttpURLConnection) new URL(base + "download?tid=" + tid).openConnection();
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream data = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			data.transferTo(out);
			return out.toByteArray();
		}
	}

	@Test
	public void oneFileIsSentAsItIsWithItsLength() throws Exception {
		HttpURLConnection connection = download(prepareDownloadLink(item("Volume{1234}", "a.txt")));
		assertEquals(200, connection.getResponseCode());
		// 5 is the byte length of hello.
		assertEquals("5", connection.getHeaderField("Content-Length"));
		assertEquals("attachment;filename=a.txt", connection.getHeaderField("content-disposition"));
		assertEquals("hello", new String(read(connection.getInputStream()), StandardCharsets.UTF_8));
	}

	@Test
	public void severalFilesAndAFolderAreSentAsAZip() throws Exception {
		HttpURLConnection connection = download(prepareDownloadLink(item("Volume{1234}", "a.txt", "docs")));
		assertEquals(200, connection.getResponseCode());
		assertEquals("application/zip", connection.getContentType());
		// The zip name starts with the node and session name; the rest of the name is not checked.
		assertTrue(connection.getHeaderField("content-disposition").startsWith("attachment;filename=node1_S0000000001_"));
		List<String> names = new ArrayList<String>();
		String deep = null;
		try (ZipInputStream zip = new ZipInputStream(connection.getInputStream())) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				names.add(entry.getName());
				if (entry.getName().equals("C/docs/sub/c.txt")) {
					deep = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		// Folders get their own entries ending in /, and catalog.txt is added beside the files.
		assertEquals("[C/a.txt, C/docs/, C/docs/b.txt, C/docs/sub/, C/docs/sub/c.txt, catalog.txt]", sorted(names));
		assertEquals("deep", deep);
	}

	@Test
	public void theRegistryTurnsTheCatalogOff() throws Exception {
		Path registry = Paths.get("target", "test-registry.properties");
		// The Java literal writes double backslashes, which properties loading turns into single
		// ones, giving the key SOFTWARE\UDP\Engine\DownloadCatalog with value 0.
		Files.write(registry, "SOFTWARE\\\\UDP\\\\Engine\\\\DownloadCatalog=0\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty("registry.file", registry.toString());
		List<String> names = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(download(prepareDownloadLink(item("Volume{1234}", "a.txt", "docs/b.txt"))).getInputStream())) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				names.add(entry.getName());
			}
		} finally {
			// Cleared so later tests again get catalog.txt.
			System.clearProperty("registry.file");
		}
		// Without a catalog only the files remain; docs/b.txt chosen alone adds no entry for its
		// folder.
		assertEquals("[C/a.txt, C/docs/b.txt]", sorted(names));
	}

	@Test
	public void badRequestsAreRefusedWithTheirFaultCode() throws Exception {
		// Paths climbing out of the volume, an empty request and an item without files are all
		// refused with Common_NullParameter; a volume folder that does not exist cannot be
		// mounted.
		assertEquals("fault:Common_NullParameter", prepareDownloadLink(item("Volume{1234}", "../x")));
		assertEquals("fault:Common_NullParameter", prepareDownloadLink(item("Volume{1234}", "docs/../../x")));
		assertEquals("fault:Common_NullParameter", prepareDownloadLink(""));
		assertEquals("fault:Common_NullParameter", prepareDownloadLink(item("Volume{1234}")));
		assertEquals("fault:DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION", prepareDownloadLink(item("Volume{none}", "a.txt")));
	}

	@Test
	public void aVolumeThatFailedToMountIsMountedForTheNextTask() throws Exception {
		Path volume = dest.resolve(Paths.get("VStore", "S0000000001", "Volume{late}"));
		Files.deleteIfExists(volume.resolve("a.txt"));
		Files.deleteIfExists(volume);
		String items = item("Volume{late}", "a.txt") + "<nodeuuid>node1-uuid</nodeuuid>";
		// The first task fails to mount; once the folder exists, the same items, node UUID
		// included, mount and download.
		assertEquals("fault:DOWNLAOD_SERVER_CANNOT_MOUNT_SESSION", prepareDownloadLink(items));
		Files.createDirectories(volume);
		Files.write(volume.resolve("a.txt"), "late".getBytes(StandardCharsets.UTF_8));
		assertEquals("late", new String(read(download(prepareDownloadLink(items)).getInputStream()), StandardCharsets.UTF_8));
	}

	@Test
	public void anUnknownTaskIsGone() throws Exception {
		// An unknown task id gets 410 Gone.
		assertEquals(410, download("no-such-task").getResponseCode());
	}

	private static String sorted(List<String> names) {
		// A null comparator sorts by natural order, so the zip's entry order does not matter.
		names.sort(null);
		return names.toString();
	}
}
