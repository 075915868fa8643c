package com.ca.arcflash.stubs;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.WebServiceMain;

import javax.xml.ws.Endpoint;

import org.apache.log4j.Logger;

/**
 * Starts the stand-ins of the servers the web service talks to, each a SOAP service on localhost at
 * http://localhost:<setting stubs.port>/services/<name>, then the web service itself.
 */
public class StandInServers {
	private static final Logger logger = Logger.getLogger(StandInServers.class);
	private static boolean started;

	public static void main(String[] args) throws Exception {
		start();
		WebServiceMain.main(args);
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		publish("RPSService4D2D", new RPSService4D2DImpl());
		publish("EdgeD2DService", new EdgeD2DServiceImpl());
	}

	private static void publish(String name, Object implementor) {
		String address = "http://localhost:" + CommonUtil.getSetting("stubs.port") + "/services/" + name;
		Endpoint.publish(address, implementor);
		logger.info("Stand-in " + name + " listens on " + address);
	}
}
