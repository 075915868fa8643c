package com.ca.arcflash.webservice;

import com.ca.arcflash.common.CommonUtil;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.log4j.Logger;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts the web service: an embedded Tomcat on localhost serving the web application of the
 * setting webapp.path (its WEB-INF/web.xml) on the port of the setting http.port.
 */
public class WebServiceMain {
	private static final Logger logger = Logger.getLogger(WebServiceMain.class);

	public static void main(String[] args) throws LifecycleException {
		start().getServer().await();
	}

	public static Tomcat start() throws LifecycleException {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(CommonUtil.D2DInstallPath, "tomcat").getPath());
		tomcat.setHostname("localhost");
		tomcat.setPort(Integer.parseInt(CommonUtil.getSetting("http.port")));
		tomcat.getConnector().setProperty("address", "localhost");
		// no JSP and default servlets, and no scan of the class path's jars: the web application
		// is only what its web.xml names
		tomcat.setAddDefaultWebXmlToWebapp(false);
		Context context = tomcat.addWebapp("", new File(CommonUtil.getSetting("webapp.path")).getAbsolutePath());
		((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
		tomcat.start();
		// the web application stops (and its services with it) when the JVM ends
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				tomcat.stop();
			} catch (LifecycleException e) {
				logger.error("Fail to stop the web service", e);
			}
		}));
		logger.info("The web service listens on http://localhost:" + tomcat.getConnector().getLocalPort() + "/");
		return tomcat;
	}
}
