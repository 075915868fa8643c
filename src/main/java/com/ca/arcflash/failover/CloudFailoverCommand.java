/*
 * Abstract base that each cloud failover command extends from PreFailoverCommand. It declares the
 * failover entry point, bootable-session setup, cloud info lookup, the driver folder name and
 * driver-injection preparation.
 */
package com.ca.arcflash.failover;

import com.ca.arcflash.ha.model.VMSnapshotsInfo;
import com.ca.arcflash.ha.utils.VCMCloudManager;
import com.ca.arcflash.jobscript.failover.FailoverJobScript;
import com.ca.arcflash.jobscript.failover.Virtualization;

import org.apache.log4j.Logger;

public abstract class CloudFailoverCommand extends PreFailoverCommand
{
  private static final long serialVersionUID = 5884972284235557358L;
  private static final Logger log = Logger.getLogger(CloudFailoverCommand.class);
  
  /**
   * A subclass gets the job ID as a string and a session GUID that may be replaced by the latest
   * session.
   */
  public abstract int executeFailover(String jobID, FailoverJobScript jobScript, String sessionGuid, boolean isAutoFailover)
    throws Exception;
  
  @Override
  public abstract int configureBootableSession(String job, FailoverJobScript jobScript, VMSnapshotsInfo snapshotForD2DSession, long jobID)
    throws Exception;
  
  protected abstract VCMCloudManager.CloudInfo getCloudInfo(String afGuid, Virtualization virtualization);
  
  protected abstract String cloudDriverFolderName();
  
  protected abstract boolean prepareForDriverInject(String driverPath);
}
