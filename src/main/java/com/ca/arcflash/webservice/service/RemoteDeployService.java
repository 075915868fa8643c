package com.ca.arcflash.webservice.service;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.remotedeploy.RemoteDeployTarget;
import com.ca.arcflash.webservice.remotedeploy.RemoteDeployHosts;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXB;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.log4j.Logger;

/**
 * The machines this server deploys its setup to: the targets kept in
 * Configuration/RemoteDeployTargets.xml of the install folder (passwords encrypted), each deployed
 * to through RemoteDeployHosts, which reports its status.
 */
public class RemoteDeployService extends BaseService {
	private static final Logger logger = Logger.getLogger(RemoteDeployService.class);
	private static final RemoteDeployService instance = new RemoteDeployService();

	public static RemoteDeployService getInstance() {
		return instance;
	}

	@XmlRootElement(name = "remoteDeployTargets")
	static class Targets {
		public List<RemoteDeployTarget> target = new ArrayList<RemoteDeployTarget>();
	}

	private static File getFile() {
		return new File(CommonUtil.D2DInstallPath + "Configuration", "RemoteDeployTargets.xml");
	}

	private List<RemoteDeployTarget> readTargets() {
		List<RemoteDeployTarget> targets = getFile().isFile() ? JAXB.unmarshal(getFile(), Targets.class).target
				: new ArrayList<RemoteDeployTarget>();
		for (RemoteDeployTarget target : targets) {
			target.setPassword(getNativeFacade().decryptString(target.getPassword()));
		}
		return targets;
	}

	/**
	 * The kept targets named (all of them for none), each with its status.
	 */
	public synchronized RemoteDeployTarget[] getRemoteDeployTargets(String[] serverNames) {
		List<RemoteDeployTarget> targets = new ArrayList<RemoteDeployTarget>();
		for (RemoteDeployTarget target : readTargets()) {
			if (serverNames == null || serverNames.length == 0 || Arrays.asList(serverNames).contains(target.getServerName())) {
				target.setStatus(RemoteDeployHosts.getStatus(target.getServerName()));
				targets.add(target);
			}
		}
		return targets.toArray(new RemoteDeployTarget[0]);
	}

	/**
	 * Keeps the targets in place of those kept before; 0 when they are kept.
	 */
	public synchronized int setRemoteDeployTargets(RemoteDeployTarget[] targets) throws ServiceException {
		Targets kept = new Targets();
		for (RemoteDeployTarget target : targets == null ? new RemoteDeployTarget[0] : targets) {
			if (StringUtil.isEmptyOrNull(target.getServerName())) {
				throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
			}
			target.setPassword(getNativeFacade().encryptString(target.getPassword()));
			target.setStatus(null);
			kept.target.add(target);
		}
		getFile().getParentFile().mkdirs();
		JAXB.marshal(kept, getFile());
		return 0;
	}

	/**
	 * Deploys the setup to the named kept targets, each logged on to with its own account or else
	 * with the domain, user and password given; returns how many failed.
	 */
	public synchronized int startRemoteDeploy(String domain, String user, String password, String[] serverNames)
			throws ServiceException {
		if (serverNames == null || serverNames.length == 0) {
			throw generateAxisFault(FlashServiceErrorCode.Common_NullParameter);
		}
		List<RemoteDeployTarget> targets = readTargets();
		int failed = 0;
		for (String name : serverNames) {
			RemoteDeployTarget target = targets.stream().filter(t -> t.getServerName().equals(name)).findFirst().orElse(null);
			boolean own = target != null && !StringUtil.isEmptyOrNull(target.getUserName());
			String account = own ? target.getUserName() : StringUtil.isEmptyOrNull(domain) ? user : domain + "\\" + user;
			if (target == null || RemoteDeployHosts.deploy(name, target.getInstallPath(), account,
					own ? target.getPassword() : password) != 0) {
				logger.error("Fail to deploy to " + name);
				failed++;
			}
		}
		return failed;
	}
}
