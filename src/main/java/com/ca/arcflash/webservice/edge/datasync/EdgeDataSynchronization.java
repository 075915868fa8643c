package com.ca.arcflash.webservice.edge.datasync;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.data.syncdata.SyncRequest;
import com.ca.arcflash.webservice.edge.EdgeServiceProxyFactory;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.d2dreg.D2DEdgeRegistration;
import com.ca.arcflash.webservice.service.BackupService;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.toedge.IEdgeD2DService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The node's data to send to the central console.
 */
public class EdgeDataSynchronization {
	private static final Logger logger = Logger.getLogger(EdgeDataSynchronization.class);

	/**
	 * Marks that the node's data must be sent at the next synchronization: the flag file
	 * Configuration/SyncData.flag of the install folder.
	 */
	public static void SetSyncDataFlag() {
		File flag = new File(CommonUtil.D2DInstallPath + "Configuration", "SyncData.flag");
		try {
			flag.getParentFile().mkdirs();
			flag.createNewFile();
		} catch (IOException e) {
			logger.error("Fail to mark the data to synchronize", e);
		}
	}

	/**
	 * Sends this node's recovery points to the console it is registered with when they changed
	 * since the last synchronization (the flag) or the request asks for all; returns how many it
	 * sent, 0 when there was nothing to send.
	 */
	public static int doSyncData(SyncRequest request) throws Exception {
		File flag = new File(CommonUtil.D2DInstallPath + "Configuration", "SyncData.flag");
		if (request == null) {
			throw new ServiceException(FlashServiceErrorCode.Common_NullParameter);
		}
		if (!request.isFullSync() && !flag.isFile()) {
			return 0;
		}
		IEdgeD2DService console = EdgeServiceProxyFactory.createProxy(IEdgeD2DService.class,
				new D2DEdgeRegistration().getEdgeRegInfo(ApplicationType.vShpereManager));
		if (console == null) {
			throw new ServiceException("This node is not registered with a console.",
					FlashServiceErrorCode.Common_General_Message);
		}
		RecoveryPoint[] points = BackupService.getInstance().getRecentBackupsByServerTime(-1, -1, null, null, false);
		List<RecoveryPoint> sent = points == null ? new ArrayList<RecoveryPoint>() : Arrays.asList(points);
		console.syncRecoveryPoints(CommonService.getInstance().getNodeUUID(), sent);
		flag.delete();
		return sent.size();
	}
}
