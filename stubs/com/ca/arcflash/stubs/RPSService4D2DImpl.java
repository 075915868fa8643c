package com.ca.arcflash.stubs;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.rps.webservice.data.RPSJobInfo;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreRunningState;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatus;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.backup.RpsPolicy4D2D;
import com.ca.arcflash.webservice.data.job.rps.BackupJobArg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.jws.WebService;
import javax.xml.bind.JAXB;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

/**
 * Stand-in for the recovery point server (RPS). Data store d is the folder <setting rps.root>/d:
 * datastore.properties gives its health (DataStoreHealthStatus name, GREEN when absent), state
 * (DataStoreRunningState name, RUNNING when absent), policy (the UUID of the policy backing up to
 * it), user, password and encryptionPassword; its shared folder is d/data. A submitted job is kept
 * as XML in d/waiting; while the data store is RUNNING each submit launches its waiting jobs back on
 * their node (the web service's launchSharePointBackupByRPS on http.port), each kept in d/running
 * until that call returns. An unknown data store answers with a fault whose code is
 * Common_ServiceSessionTimeout.
 */
@WebService(serviceName = "RPSService4D2D", targetNamespace = IRPSService4D2D.NAMESPACE,
		endpointInterface = "com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D")
public class RPSService4D2DImpl implements IRPSService4D2D {
	private static final Logger logger = Logger.getLogger(RPSService4D2DImpl.class);
	private static final String NODE_NAMESPACE = "http://webservice.arcflash.ca.com/";

	/**
	 * The operation of the node's web service that runs a job the server launches.
	 */
	@WebService(name = "FlashServiceImpl", targetNamespace = NODE_NAMESPACE)
	public interface Node {
		long launchSharePointBackupByRPS(BackupJobArg jobArg);
	}

	@Override
	public DataStoreHealthStatus getDataStoreHealthStatus(String dataStoreUUID) {
		return DataStoreHealthStatus.valueOf(load(dataStoreUUID).getProperty("health", "GREEN"));
	}

	@Override
	public DataStoreStatusListElem[] getDataStoreStatus(String dataStoreUUID) {
		DataStoreStatus status = new DataStoreStatus();
		status.setOverallStatus(getState(dataStoreUUID).ordinal());
		DataStoreStatusListElem elem = new DataStoreStatusListElem();
		elem.setDataStoreStatus(status);
		return new DataStoreStatusListElem[] {elem};
	}

	/**
	 * The policy of the data store whose datastore.properties names it; null for an unknown one.
	 */
	@Override
	public RpsPolicy4D2D getRPSPolicy(String policyUUID) {
		File[] stores = new File(CommonUtil.getSetting("rps.root")).listFiles();
		for (File store : stores == null ? new File[0] : stores) {
			Properties values = read(store);
			if (values != null && values.getProperty("policy", "").equals(policyUUID)) {
				RpsPolicy4D2D policy = new RpsPolicy4D2D();
				policy.setDataStoreSharedPath(new File(store, "data").getAbsolutePath());
				policy.setStoreUserName(values.getProperty("user"));
				policy.setStorePassword(values.getProperty("password"));
				policy.setEncryptionPassword(values.getProperty("encryptionPassword"));
				return policy;
			}
		}
		return null;
	}

	@Override
	public synchronized RPSJobInfo[] getRPSWaitingJobs(String dataStoreUUID) {
		return getJobs(dataStoreUUID, "waiting");
	}

	@Override
	public synchronized RPSJobInfo[] getRPSRunningJobs(String dataStoreUUID) {
		return getJobs(dataStoreUUID, "running");
	}

	@Override
	public synchronized void submitBackupJob(BackupJobArg jobArg) {
		load(jobArg.getDataStoreUUID());
		File waiting = new File(getStore(jobArg.getDataStoreUUID()), "waiting");
		waiting.mkdirs();
		JAXB.marshal(jobArg, new File(waiting, jobArg.getJobId() + "-" + jobArg.getD2dUUID() + ".xml"));
		logger.info("Job " + jobArg.getJobId() + " of node " + jobArg.getD2dUUID() + " waits at " + jobArg.getDataStoreUUID());
		if (getState(jobArg.getDataStoreUUID()) != DataStoreRunningState.RUNNING) {
			return;
		}
		File running = new File(waiting.getParentFile(), "running");
		running.mkdirs();
		File[] files = waiting.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			File launched = new File(running, file.getName());
			file.renameTo(launched);
			launch(JAXB.unmarshal(launched, BackupJobArg.class));
			launched.delete();
		}
	}

	private static void launch(BackupJobArg jobArg) {
		try {
			URL wsdl = new URL("http://localhost:" + CommonUtil.getSetting("http.port") + "/services/FlashService?wsdl");
			Node node = Service.create(wsdl, new QName(NODE_NAMESPACE, "FlashService")).getPort(Node.class);
			logger.info("Launch job " + jobArg.getJobId() + " on node " + jobArg.getD2dUUID() + ": "
					+ node.launchSharePointBackupByRPS(jobArg));
		} catch (IOException | WebServiceException e) {
			logger.error("Fail to launch job " + jobArg.getJobId() + " on node " + jobArg.getD2dUUID(), e);
		}
	}

	private static RPSJobInfo[] getJobs(String dataStoreUUID, String folder) {
		List<RPSJobInfo> jobs = new ArrayList<RPSJobInfo>();
		File[] files = new File(getStore(dataStoreUUID), folder).listFiles();
		for (File file : files == null ? new File[0] : files) {
			BackupJobArg jobArg = JAXB.unmarshal(file, BackupJobArg.class);
			RPSJobInfo job = new RPSJobInfo();
			job.setJobId(jobArg.getJobId());
			job.setD2duuid(jobArg.getD2dUUID());
			jobs.add(job);
		}
		return jobs.toArray(new RPSJobInfo[0]);
	}

	private static DataStoreRunningState getState(String dataStoreUUID) {
		return DataStoreRunningState.valueOf(load(dataStoreUUID).getProperty("state", "RUNNING"));
	}

	private static File getStore(String dataStoreUUID) {
		return new File(CommonUtil.getSetting("rps.root"), dataStoreUUID);
	}

	private static Properties load(String dataStoreUUID) {
		Properties values = read(getStore(dataStoreUUID));
		if (values != null) {
			return values;
		}
		try {
			throw new SOAPFaultException(SOAPFactory.newInstance().createFault("No data store " + dataStoreUUID,
					new QName(FlashServiceErrorCode.Common_ServiceSessionTimeout)));
		} catch (SOAPException e) {
			throw new WebServiceException(e);
		}
	}

	private static Properties read(File store) {
		Properties values = new Properties();
		try (InputStream in = new FileInputStream(new File(store, "datastore.properties"))) {
			values.load(in);
			return values;
		} catch (IOException e) {
			return null;
		}
	}
}
