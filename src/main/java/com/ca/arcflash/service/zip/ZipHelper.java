package com.ca.arcflash.service.zip;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Builds a zip of files and folders while it is streamed. Names that are not valid UTF-8 and files
 * that cannot be read are left out and listed in the invalid and failed lists. With a catalog asked
 * for, an index of the entries is kept in the catalog file and stored as the last entry once there
 * are more entries than the threshold.
 */
public class ZipHelper {
	private static final Logger logger = Logger.getLogger(ZipHelper.class);
	private static final String CATALOG_ENTRY = "catalog.txt";
	private final String taskUUID;
	private final List<String> invalidList = new ArrayList<String>();
	private final List<String> failedList = new ArrayList<String>();
	private BufferedWriter catalog;
	private long entryCount;

	public ZipHelper(String taskUUID) {
		this.taskUUID = taskUUID;
	}

	public String getTempFilePath(String baseTempPath) {
		return Paths.get(baseTempPath, taskUUID + ".zip").toString();
	}

	public String getCatalogFilePath(String baseTempPath) {
		return Paths.get(baseTempPath, taskUUID + ".catalog").toString();
	}

	public List<String> getInvalidList() {
		return invalidList;
	}

	public List<String> getFailedList() {
		return failedList;
	}

	/**
	 * Writes the archive to out, through the temp file when the option asks for one; returns 1 once
	 * the archive is complete.
	 */
	public int wrapToOutputStream(OutputStream out, ZipEntryMapper[] mappers, ZipOption option)
			throws IOException {
		if (option.isCreateTempFile()) {
			Path temp = Paths.get(option.getTempfilename());
			try {
				try (OutputStream file = Files.newOutputStream(temp)) {
					writeArchive(file, mappers, option);
				}
				Files.copy(temp, out);
			} finally {
				Files.deleteIfExists(temp);
			}
		} else {
			writeArchive(out, mappers, option);
		}
		out.flush();
		return 1;
	}

	private void writeArchive(OutputStream out, ZipEntryMapper[] mappers, ZipOption option) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
		Path catalogPath = option.isNeedcatalog() ? Paths.get(option.getCatalogPath()) : null;
		try {
			if (catalogPath != null) {
				catalog = Files.newBufferedWriter(catalogPath, StandardCharsets.UTF_8);
			}
			for (ZipEntryMapper mapper : mappers) {
				for (String name : mapper.getFileList()) {
					// entry names use '/' whatever separator the names came with
					addEntry(zip, new File(mapper.getRealBasePath(), name),
							mapper.getVirtualBasePath() + "/" + name.replace('\\', '/'));
				}
			}
			if (catalog != null) {
				catalog.close();
				if (entryCount > option.getCatalogThreshold()) {
					zip.putNextEntry(new ZipEntry(CATALOG_ENTRY));
					Files.copy(catalogPath, zip);
					zip.closeEntry();
				}
			}
			zip.finish();
		} finally {
			if (catalog != null) {
				catalog.close();
				Files.deleteIfExists(catalogPath);
			}
		}
	}

	private void addEntry(ZipOutputStream zip, File file, String entryName) throws IOException {
		if (!isValidName(file.getName())) {
			invalidList.add(file.getPath());
			return;
		}
		if (file.isDirectory()) {
			String[] children = file.list();
			if (children == null) {
				failedList.add(file.getPath());
				return;
			}
			putEntry(zip, entryName + "/", file, null);
			for (String child : children) {
				addEntry(zip, new File(file, child), entryName + "/" + child);
			}
			return;
		}
		InputStream in;
		try {
			in = new FileInputStream(file);
		} catch (IOException e) {
			logger.debug("Fail to read " + file, e);
			failedList.add(file.getPath());
			return;
		}
		try (InputStream data = in) {
			putEntry(zip, entryName, file, data);
		}
	}

	private void putEntry(ZipOutputStream zip, String entryName, File file, InputStream data) throws IOException {
		ZipEntry entry = new ZipEntry(entryName);
		entry.setTime(file.lastModified());
		zip.putNextEntry(entry);
		if (data != null) {
			data.transferTo(zip);
		}
		zip.closeEntry();
		entryCount++;
		if (catalog != null) {
			catalog.write(entryName + "\t" + (data != null ? file.length() : 0));
			catalog.newLine();
		}
	}

	/**
	 * A name the file system gave with bytes that are not UTF-8 reaches Java with replacement
	 * characters or unpaired surrogates.
	 */
	private static boolean isValidName(String name) {
		return name.indexOf('\uFFFD') < 0 && StandardCharsets.UTF_8.newEncoder().canEncode(name);
	}
}
