package com.ca.arcflash.webservice.remotedeploy;

import com.ca.arcflash.common.CommonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Stand-in for the machines the setup is deployed to over the network. Machine m is the folder
 * &lt;remotedeploy.root&gt;/m with its accounts in .users.properties (user=password); a deployment
 * records what it was asked (account, install path, time) and its result in deploy.properties
 * there, which the machine's status reports.
 */
public class RemoteDeployHosts {
	private static final Logger logger = Logger.getLogger(RemoteDeployHosts.class);

	/**
	 * Installs the setup into installPath of the machine; 0 when it is installed, 2 when there is no
	 * such machine, 1326 when the account cannot log on.
	 */
	public static synchronized int deploy(String serverName, String installPath, String user, String password) {
		Path machine = Paths.get(CommonUtil.getSetting("remotedeploy.root"), serverName);
		if (!Files.isDirectory(machine)) {
			return 2;
		}
		String known = load(machine.resolve(".users.properties")).getProperty(String.valueOf(user));
		int result = known != null && known.equals(password) ? 0 : 1326;
		Properties record = new Properties();
		record.setProperty("user", String.valueOf(user));
		record.setProperty("installPath", String.valueOf(installPath));
		record.setProperty("time", new Date().toString());
		record.setProperty("status", result == 0 ? "Installed" : "LogonFailed");
		try (OutputStream out = Files.newOutputStream(machine.resolve("deploy.properties"))) {
			record.store(out, null);
		} catch (IOException e) {
			logger.error("Fail to record the deployment to " + serverName, e);
			return 1;
		}
		return result;
	}

	/**
	 * The status of the machine's last deployment: Installed or LogonFailed, NotDeployed before any,
	 * Unreachable when there is no such machine.
	 */
	public static String getStatus(String serverName) {
		Path machine = Paths.get(CommonUtil.getSetting("remotedeploy.root"), serverName);
		return Files.isDirectory(machine) ? load(machine.resolve("deploy.properties")).getProperty("status", "NotDeployed")
				: "Unreachable";
	}

	private static Properties load(Path file) {
		Properties values = new Properties();
		try (InputStream in = Files.newInputStream(file)) {
			values.load(in);
		} catch (IOException e) {
			// no such file: no values
		}
		return values;
	}
}
