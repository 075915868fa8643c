/*
 * Serves SharePoint backup, browse and user-listing requests through one shared instance that
 * calls the native facade and turns its JNI model objects into web-service data objects. The
 * recovery point and summary lookups build credentials from the backup config with getCONN_INFO
 * and key the native calls on the first entry of the config's SharePoint node list. When
 * isD2dOrRPSDestType is false, the summary also asks the RPS server for data store health and
 * running state. Item browsing copies SharePointItem and JSharePointItem into each other field by
 * field. The user listing runs an external tool through executeCommand and turns the parsed status
 * into an exception or a sorted list.
 */
package com.ca.arcflash.webservice.service.extend;

import com.ca.arcflash.common.StringUtil;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreHealthStatus;
import com.ca.arcflash.rps.webservice.data.datastore.DataStoreRunningState;
import com.ca.arcflash.rps.webservice.data.ds.DataStoreStatusListElem;
import com.ca.arcflash.rps.webservice.data.host.RpsHost;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D;
import com.ca.arcflash.webservice.FlashServiceErrorCode;
import com.ca.arcflash.webservice.data.BackupInformationSummary;
import com.ca.arcflash.webservice.data.LicInfo;
import com.ca.arcflash.webservice.data.RPSInfo;
import com.ca.arcflash.webservice.data.RpsDataStoreHealthStatus;
import com.ca.arcflash.webservice.data.backup.extend.Mailbox;
import com.ca.arcflash.webservice.data.backup.extend.SharePointBackupConfig;
import com.ca.arcflash.webservice.data.backup.extend.SharePointItem;
import com.ca.arcflash.webservice.data.restore.RecoveryPoint;
import com.ca.arcflash.webservice.jni.model.JBackupInfo;
import com.ca.arcflash.webservice.jni.model.JBackupInfoSummary;
import com.ca.arcflash.webservice.jni.model.JSharePointItem;
import com.ca.arcflash.webservice.service.AbstractBackupService;
import com.ca.arcflash.webservice.service.BaseService;
import com.ca.arcflash.webservice.service.ServiceContext;
import com.ca.arcflash.webservice.service.ServiceException;
import com.ca.arcflash.webservice.service.VSphereMergeService;
import com.ca.arcflash.webservice.service.internal.BackupSummaryConverter;
import com.ca.arcflash.webservice.service.internal.RecoveryPointConverter;
import com.ca.arcflash.webservice.service.rps.RPSServiceProxyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.xml.ws.soap.SOAPFaultException;

import org.apache.log4j.Logger;

public final class SharePointService extends BaseService{
	
    private static final Logger logger = Logger.getLogger(SharePointService.class);
    /**
     * Created eagerly when the class loads; the private constructor makes getInstance the only way
     * to reach it, so every caller shares this object and its two converters.
     */
    private static final SharePointService instance = new SharePointService();
	
	protected RecoveryPointConverter recoveryPointConverter = new RecoveryPointConverter();
	protected BackupSummaryConverter backupSummaryConverter = new BackupSummaryConverter();
	
    private SharePointService() {

    }

    public static SharePointService getInstance() {
        return instance;
    }
    
	/**
	 * Returns null for a null config. It reads backups from config.getDestination() with the first
	 * node's UUID, so an empty node list throws, and the throw is caught below as an internal
	 * error. The converter is told whether retention uses backup sets.
	 */
	public RecoveryPoint[] getSharePointRecentBackupsByServerTime(int backupType, int backupStatus, Date beginDate,
                                                    Date endDate, boolean needCatalogStatus, SharePointBackupConfig config)
            throws ServiceException {
        logger.debug("getRecentBackupsByServerTime(int) - start");
        try {
            if (config == null) {
                return null;
            }
            AbstractBackupService.CONN_INFO info = getCONN_INFO(config);
            JBackupInfo[] restorePoints = getNativeFacade().getRecentBackupsByServerTime(config.getDestination(),info.getDomain(), info.getUserName(), info.getPwd(), backupType, backupStatus,
            		beginDate, endDate,config.getSharePointNodeList().get(0).getNodeUUID());
            RecoveryPoint[] result = recoveryPointConverter   
            		.convert2RecoveryPointsFromBackupInfo(restorePoints, config.getRetentionPolicy().isUseBackupSet());
			if (logger.isDebugEnabled()) {
				logger.debug(StringUtil.convertArray2String(restorePoints));
			}
            logger.debug("getRecoveryPoints - end");
            return result;
        } catch (Throwable e) {
            logger.error("getRecoveryPoints()", e);
            throw generateInternalErrorAxisFault();
        }
    }
	
	public AbstractBackupService.CONN_INFO getCONN_INFO(SharePointBackupConfig config) {
		AbstractBackupService.CONN_INFO info = new AbstractBackupService.CONN_INFO();
        if (config != null) {
        	String domain = "";
            String userName = config.getUserName();
            String pwd = "";
            if (userName != null && userName.trim().length() > 0) {
                userName = userName.trim();
                int index = userName.indexOf("\\");
                if (index > 0) {
                    domain = userName.substring(0, index);
                    userName = userName.substring(index + 1);
                }
                pwd = config.getPassword();
            }
            info.setDomain(domain);
            info.setUserName(userName);
            info.setPwd(pwd);
        }
		
        // These checks turn a null config, a null user name or a null stored password into empty
        // strings, so the native calls always get non-null credentials.
        if (info.getDomain() == null) {
            info.setDomain("");
        }
        if (info.getUserName() == null) {
            info.setUserName("");
        }
        if (info.getPwd() == null) {
            info.setPwd("");
        }
        
        return info;
	}
	
	/**
	 * Builds the summary from the first node's destination and UUID, then adds schedule, RPS data
	 * store, merge, retention and licence details from the config. It returns null for a null
	 * config, and every failure becomes the generic internal-error fault.
	 */
	public BackupInformationSummary getSharePointBackupInformationSummaryWithLicInfo(SharePointBackupConfig config)throws ServiceException{
		logger.debug("getBackupInformationSummaryWithLicInfo() - start");
        try {
            if (config == null)
            {
            	return null;
            }
            AbstractBackupService.CONN_INFO info = getCONN_INFO(config);
			JBackupInfoSummary summary = getNativeFacade().GetBackupInfoSummary(config.getSharePointNodeList().get(0).getDestination(),  
					info.getDomain(), info.getUserName(), info.getPwd(),
			                                           false,config.getSharePointNodeList().get(0).getNodeUUID());
			BackupInformationSummary returnBackupInformationSummary = backupSummaryConverter.convert(summary);
			// Any backup data format above zero marks the summary as advanced.
			returnBackupInformationSummary.setAdvanced(config.getBackupDataFormat() > 0);
			returnBackupInformationSummary.setAdvanceSchedule(config.getAdvanceSchedule());
			if (config.getAdvanceSchedule() != null) {
				returnBackupInformationSummary.setPeriodEnabled(config.getAdvanceSchedule().isPeriodEnabled());
			}
			if (!config.isD2dOrRPSDestType()) {
				RpsHost rpsHost = config.getBackupRpsDestSetting().getRpsHost();
				DataStoreHealthStatus dsHealth = DataStoreHealthStatus.UNKNOWN;
				DataStoreStatusListElem[] dsStatus = null;
				boolean bNotExist = false;
				// Failures reaching the RPS server are logged and not rethrown, so the summary is
				// still returned with health left UNKNOWN and no status array.
				try {
					IRPSService4D2D client = RPSServiceProxyManager.getRPSServiceClient(rpsHost.getRhostname(),
							rpsHost.getUsername(), rpsHost.getPassword(), rpsHost.getPort(),
							rpsHost.isHttpProtocol() ? "http" : "https", rpsHost.getUuid());
					if (client != null) {
						dsHealth = client.getDataStoreHealthStatus(config.getBackupRpsDestSetting().getRPSDataStore());
						dsStatus = client.getDataStoreStatus(config.getBackupRpsDestSetting().getRPSDataStore());
					}
				} catch (Exception e) {
					logger.error("Failed to get data store status", e);
					if (e instanceof SOAPFaultException) {
						SOAPFaultException se = (SOAPFaultException) e;
						// A session-timeout fault code sets bNotExist, which later reports the
						// data store as DELETED.
						if (se.getFault().getFaultCode().equalsIgnoreCase(FlashServiceErrorCode.Common_ServiceSessionTimeout)) {
							bNotExist = true;
						}
					}
				}

				// Maps the RPS health enum onto the web-service enum by matching names; a value
				// outside these four leaves the summary's health unset.
				switch (dsHealth) {
					case UNKNOWN:
						returnBackupInformationSummary.setDsHealth(RpsDataStoreHealthStatus.UNKNOWN);
						break;
					case RED:
						returnBackupInformationSummary.setDsHealth(RpsDataStoreHealthStatus.RED);
						break;
					case YELLOW:
						returnBackupInformationSummary.setDsHealth(RpsDataStoreHealthStatus.YELLOW);
						break;
					case GREEN:
						returnBackupInformationSummary.setDsHealth(RpsDataStoreHealthStatus.GREEN);
						break;
					default:
						break;
				}

				DataStoreRunningState runningState = DataStoreRunningState.UNKNOWN;
				// Only the first status element is read: its overall status is cast to int and
				// parsed. DELETED is chosen only when no status came back and the timeout fault
				// was seen; otherwise the state stays UNKNOWN.
				if (dsStatus != null && dsStatus[0] != null) {
					runningState = DataStoreRunningState.parseInt((int) dsStatus[0].getDataStoreStatus().getOverallStatus());
				} else if (bNotExist) {
					runningState = DataStoreRunningState.DELETED;
				}
				returnBackupInformationSummary.setDsRunningState(runningState);
				RPSInfo rpsinfo = new RPSInfo();
				// The host name is read again from the config, so it matches the host that was
				// queried above.
				rpsinfo.setRpsHostName(config.getBackupRpsDestSetting().getRpsHost().getRhostname());
				rpsinfo.setRpsPolicy(config.getBackupRpsDestSetting().getRPSPolicy());
				rpsinfo.setRpsDataStore(config.getBackupRpsDestSetting().getRPSDataStoreDisplayName());
				rpsinfo.setRpsDataStoreGuid(config.getBackupRpsDestSetting().getRPSDataStore());
				returnBackupInformationSummary.setRpsInfo(rpsinfo);
			}
			// The merge schedule is looked up by the first node's UUID, the same key the native
			// summary call used.
			String mergeScheduleTime = VSphereMergeService.getInstance().getMergeScheduleTime(
					config.getSharePointNodeList().get(0).getNodeUUID());
			returnBackupInformationSummary.setMergeJobScheduleTime(mergeScheduleTime);
			// Without backup sets, the count comes from getRetentionCount. inSchedule is true only
			// for the literal "showManualMerge" and false for any other non-null value; a null
			// schedule time leaves it untouched. With backup sets, the count is the backup set
			// count and inSchedule is never set here.
			if(!config.getRetentionPolicy().isUseBackupSet()){
				returnBackupInformationSummary.setRetentionCount(config.getRetentionCount());
				if(mergeScheduleTime!=null){
					if(mergeScheduleTime.equals("showManualMerge"))
						returnBackupInformationSummary.setInSchedule(true);
					else
						returnBackupInformationSummary.setInSchedule(false);
				}
			}
			else
				returnBackupInformationSummary.setRetentionCount(config.getRetentionPolicy().getBackupSetCount());
			returnBackupInformationSummary.setBackupSet(config.getRetentionPolicy().isUseBackupSet());
			// Reports config.getDestination() even though the native summary was read from the
			// first node's destination.
			returnBackupInformationSummary.setBackupDestination(config.getDestination());
			LicInfo licInfo = getNativeFacade().getLicInfo();
			returnBackupInformationSummary.setLicInfo(licInfo);
			// The debug dump of the summary and its parts runs only when debug logging is on.
			if (logger.isDebugEnabled()) {
				logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary));
				if (returnBackupInformationSummary != null) {
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary
							.getDestinationCapacity()));
					logger.debug(StringUtil
							.convertObject2String(returnBackupInformationSummary.getRecentFullBackup()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary
							.getRecentIncrementalBackup()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getRecentResyncBackup()));
					logger.debug(StringUtil.convertObject2String(returnBackupInformationSummary.getLicInfo()));
				}
			}
			logger.debug("getBackupInformationSummaryWithLicInfo() - end");
			return returnBackupInformationSummary;
		} catch (Throwable e) {
			logger.error("getBackupInformationSummaryWithLicInfo()", e);
			throw generateInternalErrorAxisFault();
		}
	}
	
	
    /**
     * Returns a new empty list when the native call yields no items, otherwise the converted items
     * in native order. Exceptions are logged and rethrown unchanged.
     */
    public List<SharePointItem> getSharePointChildrenFromSession(String sessionRootPath, String username,
            String password, long sessionNum, String sessionPass, SharePointItem parent) throws Exception {
        List<SharePointItem> childrens = new ArrayList<SharePointItem>();
        try {
            List<JSharePointItem> jChildrens = getNativeFacade().getSharePointChildrenFromSession(sessionRootPath, username, password,
                    sessionNum, sessionPass, convertItemToJitem(parent));
            if (jChildrens.size() > 0) {
                childrens = convertToSharePointItems(jChildrens);
            }
            return childrens;
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
    }

    /**
     * Copies only parentUrl, title, type and url, so any other field on the item does not reach
     * native code. A null item is passed through as null.
     */
    private JSharePointItem convertItemToJitem(SharePointItem item) {
        if (item == null) {
            return null;
        }
        JSharePointItem jitem = new JSharePointItem();
        jitem.setParentUrl(item.getParentUrl());
        jitem.setTitle(item.getTitle());
        jitem.setType(item.getType());
        jitem.setUrl(item.getUrl());
        return jitem;
    }

    /**
     * Keeps the native order and creates a fresh SharePointItem for each element.
     */
    private List<SharePointItem> convertToSharePointItems(List<JSharePointItem> jChildrens) {
        List<SharePointItem> result = new ArrayList<SharePointItem>();
        for (JSharePointItem jitem : jChildrens) {
            SharePointItem item = new SharePointItem();
            item.setParentUrl(jitem.getParentUrl());
            item.setTitle(jitem.getTitle());
            item.setType(jitem.getType());
            item.setUrl(jitem.getUrl());
            result.add(item);
        }
        return result;
    }

    private SharePointItem convertToSharePointItem(JSharePointItem item) {
        if (item == null) {
            return null;
        }
        SharePointItem result = new SharePointItem();
        result.setParentUrl(item.getParentUrl());
        result.setTitle(item.getTitle());
        result.setType(item.getType());
        result.setUrl(item.getUrl());
        return result;
    }

    /**
     * Returns null when native code finds no root item, because the converter maps null to null.
     */
    public SharePointItem getSharePointRootSite(String url, String user, String password) throws Exception {
        JSharePointItem jRoot = getNativeFacade().getSharePointRootSite(url, user, password);
        return convertToSharePointItem(jRoot);
    }

    /**
     * A null native list becomes an empty list, so callers never receive null from this method.
     */
    public List<SharePointItem> getSharePointChildren(SharePointItem parent) throws Exception {
        List<SharePointItem> result = new ArrayList<SharePointItem>();
        List<JSharePointItem> children = getNativeFacade().getSharePointChildren(convertItemToJitem(parent));
        if (children != null) {
            result = convertToSharePointItems(children);
        }
        return result;
    }

    public void cleanSharePointCache(String url) throws Exception {
        getNativeFacade().cleanSharePointCache(url);
    }
    
	/**
	 * Builds one command line: the tool path in quotes under the bin folder's Office365 directory,
	 * the quoted admin name, the base64 password, logon credentials, the job type, and optional
	 * site and root-site switches. Empty optional parts add nothing to the command.
	 */
	public List<Mailbox> getMailboxesFromSharePointServer(String username, String password, List<String> selected, String rootUrl) throws ServiceException {
		StringBuilder command = new StringBuilder().append("\"")
				.append(ServiceContext.getInstance().getBinFolderPath()).append(File.separator).append("Office365")
				.append(File.separator).append("Arcserve.Office365.Exchange.DataProtect.Tool.exe")
				.append("\"").append(" -AdminUserName:").append(quoteArgument(username))
				.append(" -AdminPassword:").append(base64Encode(password))
				.append(generateLogonCredentials4Tool())
				.append(" -JobType:GetSharePointUsers")
				.append(generateSelectedList4Tool(selected))
				.append(generateRootSite4Tool(rootUrl));
		Office365MailboxResultSaxParseServiceAgent handler = null;
		try
		{
			// Any failure while running or parsing is replaced by the fixed mailbox-fetch error
			// code; the original cause is kept only in the log.
			handler = executeCommand(command.toString());
		}
		catch(Exception e)
		{
			logger.error("[SharePointService] getMailboxesFromSharePointServer() get mailbox list for lisence check failed.", e);
			throw new ServiceException(FlashServiceErrorCode.OFFICE365_SERVER_GET_MAILBOX_FAIL, new Object[0]);
		}

		// A null handler or an "UnhandledError" status gives the fixed error code. "Failure"
		// passes the tool's own message through with the general-message code. Any other status
		// counts as success.
		if(handler == null || "UnhandledError".equalsIgnoreCase(handler.getStatus()))
		{
			throw new ServiceException(FlashServiceErrorCode.OFFICE365_SERVER_GET_MAILBOX_FAIL, new Object[0]);
		}
		else if ("Failure".equalsIgnoreCase(handler.getStatus()))
		{
			throw new ServiceException(handler.getMessage(), FlashServiceErrorCode.Common_General_Message);
		}
		else
		{
			List<Mailbox> resultList = handler.getMailboxes();
			// sort
			Collections.sort(resultList, new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					Mailbox mailbox1 = (Mailbox) o1;
					Mailbox mailbox2 = (Mailbox) o2;
					// compare EmailAddress first
					if (mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress()) == 0) {
						return mailbox1.getAccountDisplayName().compareToIgnoreCase(
								mailbox2.getAccountDisplayName());
					} else {
						return mailbox1.getEmailAddress().compareToIgnoreCase(mailbox2.getEmailAddress());
					}
				}
			});
			return resultList;
		}
	}
	
	/**
	 * Quotes a value with the usual Windows argument rules. Backslashes count as literal unless a
	 * quote follows them. A run before a quote is doubled and gets one more backslash to escape
	 * the quote. A trailing run is doubled so it cannot escape the closing quote. For example,
	 * a\"b becomes "a\\\"b" and dir\ becomes "dir\\". A null value becomes the text "null" via
	 * String.valueOf.
	 */
	private static String quoteArgument(String value) {
		String text = String.valueOf(value);
		StringBuilder quoted = new StringBuilder("\"");
		int backslashes = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Backslashes are held back and counted, because how many to write depends on the next
			// character.
			if (c == '\\') {
				backslashes++;
				continue;
			}
			// For a quote, n pending backslashes become 2n+1, e.g. one becomes three. Before any
			// other character they are written unchanged.
			int count = (c == '"') ? backslashes * 2 + 1 : backslashes;
			for (int j = 0; j < count; j++) {
				quoted.append('\\');
			}
			quoted.append(c);
			backslashes = 0;
		}
		// Backslashes at the very end are doubled because the closing quote comes right after
		// them.
		for (int j = 0; j < backslashes * 2; j++) {
			quoted.append('\\');
		}
		return quoted.append('"').toString();
	}

	/**
	 * Leaves the switch out for a null or empty URL; otherwise the URL is sent base64-encoded.
	 */
	private String generateRootSite4Tool(String rootUrl) {
		if(rootUrl == null || "".equals(rootUrl)) return "";
		return new StringBuilder().append(" -RootSite:").append(base64Encode(rootUrl)).toString();
	}

	/**
	 * Base64-encodes each selected entry and joins them with ';', so two entries give "
	 * -SiteInfo:X;Y". A null or empty list leaves the switch out, so the trailing-separator cut
	 * below always has at least one entry to work on.
	 */
	private String generateSelectedList4Tool(List<String> selected) {
		if(selected == null || selected.size() == 0) return "";
		StringBuilder siteInfo = new StringBuilder(" -SiteInfo:");
		for(String item : selected)
		{
			siteInfo.append(base64Encode(item)).append(";");
		}
		// remove the last ";"
		return siteInfo.substring(0, siteInfo.length() - 1);
	}
}
