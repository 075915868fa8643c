package com.ca.arcflash.webservice;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.data.ServerCloudInfo;
import com.ca.arcflash.webservice.data.VersionInfo;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Stand-in for the client proxy to the web service of a virtual standby monitor server (host): the
 * monitor runs on the instance of the cloud stand-in (cloud.root) named as the host, if any.
 */
public class WebServiceClientProxy {
	private final String host;

	public WebServiceClientProxy(String host) {
		this.host = host;
	}

	/**
	 * The monitor's service, answered by this proxy.
	 */
	public WebServiceClientProxy getServiceV2() {
		return this;
	}

	public VersionInfo getLiteVersionInfo(boolean refresh) {
		VersionInfo info = new VersionInfo();
		try (Stream<Path> files = Files.find(Paths.get(CommonUtil.getSetting("cloud.root")), 4,
				(file, attributes) -> file.endsWith("metadata.properties") && file.getParent().getParent().endsWith("vms"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Properties values = new Properties();
				try (Reader in = Files.newBufferedReader(file)) {
					values.load(in);
				}
				if (host.equals(values.getProperty("name"))) {
					info.setServerCloudInfo(new ServerCloudInfo());
					info.getServerCloudInfo().setInstanceId(file.getParent().getFileName().toString());
				}
			}
		} catch (IOException e) {
			// no cloud: not in a cloud
		}
		return info;
	}
}
