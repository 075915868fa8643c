/*
 * Local job queue for BaseExtendJob subclasses. It orders waiting tasks newest-first by creation
 * time, merges duplicate submissions by trigger priority and then backup type, and periodically
 * pushes waiting jobs to an Edge server as JobMonitor records. Only the three-argument constructor
 * sets the marshaller and file name and schedules SyncStatusTask. Each timer run first reports
 * entries of jobsWaitingAtRPS, then rebuilds waitingJobTable from the vSphere tasks in the waiting
 * queue and sends them. A lazily built Edge proxy is shared, and any send failure clears it so the
 * next run rebuilds it. Tasks registered through addJobsSendToRps wait in tasksAtRps until
 * callBackJob removes and resumes them.
 */
package com.ca.arcflash.webservice.jobqueue;

import com.ca.arcflash.common.CommonUtil;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.vsphere.VMBackupConfiguration;
import com.ca.arcflash.webservice.data.vsphere.VirtualMachine;
import com.ca.arcflash.webservice.edge.EdgeServiceProxyFactory;
import com.ca.arcflash.webservice.edge.d2dreg.ApplicationType;
import com.ca.arcflash.webservice.edge.d2dreg.D2DEdgeRegistration;
import com.ca.arcflash.webservice.edge.d2dreg.EdgeRegInfo;
import com.ca.arcflash.webservice.scheduler.extend.BaseExtendJob;
import com.ca.arcflash.webservice.scheduler.extend.ExtendLocalJobQueueTask;
import com.ca.arcflash.webservice.service.CommonService;
import com.ca.arcflash.webservice.service.internal.VSphereBackupJobTask;
import com.ca.arcflash.webservice.toedge.IEdgeD2DService;
import com.ca.arcflash.webservice.util.WebServiceMessages;
import com.ca.arcserve.edge.app.base.serviceexception.EdgeServiceFault;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.log4j.Logger;

public class ExtendBackUpJobQueue<J extends BaseExtendJob> extends
		LocalJobQueue<J> {
	private static final Logger logger = Logger
			.getLogger(ExtendBackUpJobQueue.class);

	/**
	 * addJobToRunningQueue calls notifyAll on this monitor after every add. It is public so
	 * outside code can wait on it for a running-queue change.
	 */
	public final Object addingToQueueLock = new Object();
	
	/**
	 * Syncs the statuses of waiting jobs to the Edge server
	 */
	protected class SyncStatusTask extends TimerTask {

		 @Override
		 public void run() {	
			 syncWaitingQueueToEdge();
		 }

		 /**
		  * Builds one JobMonitor per entry while holding the map's lock, then makes the remote
		  * call after the lock is released, so a slow Edge call never blocks writers of
		  * jobsWaitingAtRPS. Every map value must be a VMBackupConfiguration, or the cast throws
		  * ClassCastException. The phase, type and status codes are the same ones used by
		  * syncWaitingQueueToEdge.
		  */
		 void syncRPSSWaitingQueueToEdge()
		 {
			 logger.info(new StringBuilder("entered syncPRSWaitingQueueToEdge vmJobsWaitingAtRPS size ").append(jobsWaitingAtRPS.size()).toString());
			 IEdgeD2DService proxy1 = getEdgeConnection();
			  if (proxy1 == null)
			  {
				  logger.info("--- syncPRSWaitingQueueToEdge, proxy1==null"); 
				  return;
			  }

			  List<JobMonitor> vmjobs = new ArrayList<JobMonitor>();
			  List<String> uuids = new ArrayList<String>();
			  synchronized(jobsWaitingAtRPS)
			  {
					for(Map.Entry<String, Object> enty:jobsWaitingAtRPS.entrySet())
					{
						String vmuuid =  enty.getKey();
						VMBackupConfiguration vmconfig =  (VMBackupConfiguration)enty.getValue();
						JobMonitor m = new JobMonitor();
						m.setJobPhase(8202L);
						m.setJobType(3L);
						m.setJobStatus(6L);
						m.setStartTime(new Date().getTime());
						m.setVmInstanceUUID(vmuuid);
						m.setD2dServerName(vmconfig.getBackupVM().getVmName());
						m.setVmHostName(vmconfig.getBackupVM().getVmHostName());
						uuids.add(vmuuid);
						vmjobs.add(m);	
						logger.info(String.format("syncPRSWaitingQueueToEdge uuid %s, vm name %s, vm host name %s", vmuuid,vmconfig.getBackupVM().getVmName(), vmconfig.getBackupVM().getVmHostName()));
					}
			  }
			  
			  // The send is skipped when the map was empty. A failure clears the shared outer
			  // proxy field, not proxy1, so the next getEdgeConnection call creates a new proxy.
			  try
			  {
				  if (uuids.size() >0 && vmjobs.size()>0)
				  {
					  proxy1.syncBackupJobsStatusAll(uuids, vmjobs);
				  }
			  }
	          catch (EdgeServiceFault ex) {
	                proxy = null;
	                logger.error(ex);                
	          }catch (Exception ex1)
	         {
	              proxy = null;
	              logger.error(ex1);
	        }
		 }
		
	 	 /**
	 	  * Returns early when the waiting queue is empty, and in that case the RPS entries are not
	 	  * sent either. RPS entries are sent first, then the Edge gets the queue's own jobs.
	 	  */
	 	 void syncWaitingQueueToEdge() {
			ArrayList<Runnable> waitQueue = getQueuesForReadOnly();
			if (waitQueue.size() <= 0)
				return;
			
			logger.debug("Waiting Queue:" + waitQueue.size() + ", Running Queue:" + runningQueue.size());
			IEdgeD2DService proxy1 = getEdgeConnection();
			if(proxy1 == null)
			{
				return;
			}
			syncRPSSWaitingQueueToEdge();
		

			//clear waiting job hash table first
			waitingJobTable.clear();

				// waitingJobTable was just cleared, so after this loop it holds only the vSphere
				// tasks in this snapshot. Tasks of other types are skipped.
				List<String> uuids = new ArrayList<String>();
				List<JobMonitor> jobs = new ArrayList<JobMonitor>();
				for (Runnable runnable : waitQueue) {
					if (runnable instanceof VSphereBackupJobTask) {
						VSphereBackupJobTask task = (VSphereBackupJobTask) runnable;

						String taskIndentification = task
								.getVMInstanceUUID();
						JobMonitor m = new JobMonitor();
						m.setJobPhase(8202L);
						m.setJobType(3L);
						m.setJobStatus(6L);
						m.setJobMethod(task.getVMBackupJob().getJobType());
						m.setStartTime(new Date().getTime());
						m.setVmInstanceUUID(taskIndentification);
						
						VirtualMachine vm = task.getVirtualMachine();
						if (vm != null) {
							m.setD2dServerName(vm.getVmName());
						}
						
						// add it into waiting hash table, it will contains new
						// job
						waitingJobTable.put(taskIndentification, m);
						uuids.add(taskIndentification);
						jobs.add(m);
					}
				}

				// This send runs even when no task was a VSphereBackupJobTask, in which case it
				// sends two empty lists.
				try {
					proxy1.syncBackupJobsStatusAll(uuids, jobs);
				}catch (EdgeServiceFault ex) {
					proxy = null;
					logger.error(ex);
				} catch (Exception ex1) {
					proxy = null;
					logger.error(ex1);
				}
		}
	 }
	
	/**
	 * Keyed by VM instance UUID. It is rebuilt on every sync run, and removeWaitingJob(String)
	 * deletes its entries.
	 */
	protected Hashtable<String, JobMonitor> waitingJobTable = new Hashtable<String, JobMonitor>();
	
	/**
	 * Values are cast to VMBackupConfiguration during sync. Every access in this class locks on
	 * the map itself, so writers elsewhere must do the same.
	 */
	protected HashMap<String,Object> jobsWaitingAtRPS = new HashMap<String,Object>();

	/**
	 * Static, so it is read once when the class is initialized and shared by every queue instance.
	 */
	protected static String d2dServerUUID = CommonService.getInstance().getNodeUUID();
	/**
	 * new Timer() starts a non-daemon background thread as soon as it is constructed, even in the
	 * constructors that schedule nothing, so destroy must cancel it.
	 */
	final Timer timer = new Timer();

	String waitingQueueFileDirectory;

	String waitingQueueFileName;

	ListMarshaller<J> worker;

	/**
	 * Guarded by its own monitor in getJobSendToRps, callBackJob and addJobsSendToRps.
	 */
	protected final Map<String, ExtendLocalJobQueueTask<J>> tasksAtRps = new HashMap<String, ExtendLocalJobQueueTask<J>>();

	public ExtendLocalJobQueueTask<J> getJobSendToRps(String jobIndentifer) {
		ExtendLocalJobQueueTask<J> task;

		synchronized (tasksAtRps) {
			task = tasksAtRps.get(jobIndentifer);
		}
		return task;
	}

	/**
	 * The task is removed before it is resumed, so a second callback for the same identifier logs
	 * an error instead of resuming the task twice.
	 */
	public void callBackJob(String jobIndentifer) {
		ExtendLocalJobQueueTask<J> callBackTask = null;

		synchronized (tasksAtRps) {
			callBackTask = tasksAtRps.remove(jobIndentifer);
		}
		if (callBackTask != null) {
			callBackTask.remusePhase();
		} else {
			logger.error("Not find correctly Job to resume");
		}

	}

	/**
	 * put replaces any task already registered under the same identifier.
	 */
	public void addJobsSendToRps(String jobIndentifer,
			ExtendLocalJobQueueTask<J> task) {
		synchronized (tasksAtRps) {
			tasksAtRps.put(jobIndentifer, task);
		}
	}

	

	@Override
	protected void initJobQueue() {
		super.initJobQueue();
	}

	/**
	 * Cancelling the timer stops further sync runs. shutdownNow then interrupts running tasks and
	 * discards waiting ones. Any exception is logged and not rethrown.
	 */
	@Override
	public void destroy() {
		try {
			if (timer != null) {
				timer.cancel();
			}
			logger.debug("JobQueue" + queueName + "timer has been cancelled");
			poolExcutor.shutdownNow();
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	/**
	 * Example: a setting of "30" gives 30000 ms, so the first sync runs after 30 s and then every
	 * 30 s. A missing or non-numeric setting makes parseLong throw, and a value of 0 makes
	 * Timer.schedule throw IllegalArgumentException, either of which aborts construction.
	 */
	public ExtendBackUpJobQueue(int maxJobs, String queueName, Class<J> clz) {
		super(maxJobs, queueName);
			worker = new ListMarshaller<J>(
					clz);
			// No separator is added here, so the install path must already end with one.
			waitingQueueFileDirectory = CommonUtil.D2DInstallPath + "Configuration";
			waitingQueueFileName = new File(waitingQueueFileDirectory, queueName + ".xml").getPath();
			long syncInterval = Long.parseLong(CommonUtil.getSetting("edge.sync.interval")) * 1000;
			timer.schedule(new SyncStatusTask(), syncInterval, syncInterval);
	}

	public ExtendBackUpJobQueue(int maxJobs, String queueName) {
		super(maxJobs, queueName);
	}

	public ExtendBackUpJobQueue(Properties properties) {
		super(properties);
	}

	/**
	 * PriorityBlockingQueue takes the least element first, and this comparator returns -1 when
	 * time1 > time2. With creation times 200 and 100, the task created at 200 runs first. Equal
	 * times fall back to hashCode order, and equal hash codes compare as 0. Every queued Runnable
	 * must be an ExtendLocalJobQueueTask, or the cast fails.
	 */
	@Override
	protected PriorityBlockingQueue<Runnable> createPriorityQueue(int maxJob) {
		PriorityBlockingQueue<Runnable> priorityQueue = new PriorityBlockingQueue<Runnable>(
				maxJob, new Comparator<Runnable>() {
					@Override
					public int compare(Runnable o1, Runnable o2) {

						long time1 = ((ExtendLocalJobQueueTask<J>) o1)
								.getCreateTime();
						long time2 = ((ExtendLocalJobQueueTask<J>) o2)
								.getCreateTime();
						if (time1 == time2) {
							return o1.hashCode() == o2.hashCode() ? 0 : o1
									.hashCode() > o2.hashCode() ? 1 : -1;
						}

						return time1 > time2 ? -1 : 1;
					}
				});
		return priorityQueue;
	}

	/**
	 * A higher trigger priority on the new task means the queued task is updated, and a lower one
	 * means it is kept as is. Equal priorities are decided by the backupType entries in the two
	 * job data maps.
	 */
	@Override
	protected boolean isNeedtoUpdateJob(LocalJobQueueTask<J> taskInQ,
			LocalJobQueueTask<J> newTask) {

		if (taskInQ.getContext().getTrigger()
				.getPriority() > newTask.getContext()
				.getTrigger().getPriority()) {
			return false;

		} else if (taskInQ.getContext().getTrigger()
				.getPriority() < newTask.getContext()
				.getTrigger().getPriority()) {
			return true;
		} else {
			int inType = taskInQ.getContext()
					.getJobDetail().getJobDataMap().getInt("backupType");
			int newType = newTask.getContext()
					.getJobDetail().getJobDataMap().getInt("backupType");

			return isNeedChangeJobType(inType, newType);
		}
	}

	/**
	 * inType 0 never changes; inType 2 changes only for newType 0; inType 1 changes for newType 0
	 * or 2; any other inType never changes. For example, in 1 and new 2 gives true.
	 */
	private boolean isNeedChangeJobType(int inType, int newType) {
		if (inType == 0) {
			return false;
		} else if (inType == 2) {
			if (newType == 0) {
				return true;
			} else {
				return false;
			}

		} else if (inType == 1) {
			if (newType == 0 || newType == 2) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Copies every entry of the new task's data map onto the queued task's map. Keys they share
	 * are overwritten, and keys only in the queued map are kept. Any Throwable is logged and
	 * reported as false.
	 */
	@Override
	protected boolean UpdateJob(LocalJobQueueTask<J> taskInQ,
			LocalJobQueueTask<J> newTask) {
		try {
			// update jog data map of job detail
			taskInQ.getContext().getJobDetail()
					.getJobDataMap()
					.putAll(newTask.context.getJobDetail().getJobDataMap());
			return true;
		} catch (Throwable t) {
			logger.error(t);
			return false;
		}

	}


	/**
	 * The lock order is addingToQueueLock, then runningQueue. A null job is not added, but waiters
	 * are still notified.
	 */
	@Override
	public void addJobToRunningQueue(J job) {
		synchronized (addingToQueueLock) {
			synchronized (runningQueue) {
				if (job != null) {
					runningQueue.add(job);
				}
			}
			addingToQueueLock.notifyAll();
			logger.info(this.getClass() + ".addingToQueueLock.notify()");
		}
	}

	/**
	 * Locks only runningQueue and notifies no one, unlike the add path.
	 */
	@Override
	public void removeJobFromRunningQueue(J job) {
		synchronized(runningQueue) {
			runningQueue.remove(job);
		}
	}

	/**
	 * Matches each waiting job's datastore display name against the given string with equals, so a
	 * job with a null display name throws NullPointerException.
	 */
	public void removeWaitingJobByDatastoreUUID(final String datastoreUUID) {
		logger.info("Datastore " + datastoreUUID
				+ " is stopped. "
				+ "Will remove related waiting backup jobs");

		TaskFilter<LocalJobQueueTask<J>> filter = new TaskFilter<LocalJobQueueTask<J>>() {
			@Override
			public boolean isMatch(LocalJobQueueTask<J> task) {
				return task.getJob().getDataStoreDisplayName().equals(datastoreUUID);
			}
		};
		removeWaitingJob(filter);
	}

	/**
	 * Iterates a read-only snapshot and removes each match by identifier from the live queue, so
	 * removals never disturb this loop. A null filter removes nothing.
	 */
	@Override
	public void removeWaitingJob(
			TaskFilter<LocalJobQueueTask<J>> filter) {
		ArrayList<Runnable> waitQueue = getQueuesForReadOnly();
		for (Runnable runnable : waitQueue) {
			ExtendLocalJobQueueTask<J> task = (ExtendLocalJobQueueTask<J>) runnable;
			if (filter != null) {
				if (filter.isMatch(task)) {					
					removeWaitingJob(task.getTaskIndentification());
				}

			}

		}

	}
	
	/**
	 * Scans the live executor queue and acts only on the first identifier match. It returns true
	 * if the match was removed, and false if another thread took it first. When nothing matches,
	 * it logs and still returns true, so callers cannot tell this case from a successful removal.
	 */
	public boolean removeWaitingJob(String taskIndentification) {
		BlockingQueue<Runnable> waitQueue = this.poolExcutor.getQueue();
		for (Runnable runnable : waitQueue) {
			ExtendLocalJobQueueTask<J> task = (ExtendLocalJobQueueTask<J>) runnable;
			if (task.getTaskIndentification().equals(taskIndentification)) {
				if (waitQueue.remove(runnable)) {
					logger.info("Remove a waiting job");

					if (waitingJobTable.containsKey(taskIndentification))
						waitingJobTable.remove(taskIndentification);

					task.reportCancelJobMonitor();

					return true;
				} else {
					return false;
				}
			}
		}

		// maybe job and task removed before
		String activeLogs = WebServiceMessages
				.getResource("vsphereJobQueueCancelWaiting_Fail_None");
		this.printActiveLog(1L, -1L,
				1075445765L,
				new String[] { activeLogs, "", "", "", "" },
				taskIndentification);

		return true;
	}

	/**
	 * Shared by the timer thread and callers. It is set to null after any sync failure so that it
	 * is rebuilt on the next use.
	 */
	private IEdgeD2DService proxy;

	/**
	 * Synchronized on this queue. On failure it logs, leaves proxy null and returns null, so the
	 * next call tries again.
	 */
	protected synchronized IEdgeD2DService getEdgeConnection() {
		
		if (proxy == null) {
			try {
				// 0. Get the Edge registration info
				ApplicationType appId = ApplicationType.vShpereManager;
				D2DEdgeRegistration edgeReg = new D2DEdgeRegistration();
				EdgeRegInfo edgeRegInfo = edgeReg.getEdgeRegInfo(appId);

				// 1. create the proxy.
				proxy = EdgeServiceProxyFactory.createProxy(
						IEdgeD2DService.class, edgeRegInfo);
			} catch (Exception ex) {
				logger.error(ex);
				proxy = null;
				return null;
			}
		}

		return proxy;
	}
	
	/**
	 * Locks the map, the same rule every other access in this class follows.
	 */
	boolean isJobWaitingAtRPS(String jobIndentification)
	{
	    synchronized(jobsWaitingAtRPS)
	    {
	        return jobsWaitingAtRPS.containsKey(jobIndentification);
	    }
	}

	/**
	 * Empty hook, so removeWaitingJob(String) logs nothing here unless a subclass overrides it.
	 */
	protected void printActiveLog(long level, long jobID, long resourceID,
			String[] msg, String nodeUuid) {

	}
	
	/**
	 * An empty waiting queue returns without writing, so a file from an earlier save stays as it
	 * was.
	 */
	public void saveToFile() {
		ArrayList<Runnable> list = this.getQueuesForReadOnly();
		if (list.isEmpty())
			return;

		List<J> jobs = new ArrayList<J>();
		for (Runnable r : list) {
			ExtendLocalJobQueueTask<J> t = (ExtendLocalJobQueueTask<J>) r;
			jobs.add(t.getJob());
		}
		worker.saveListToFile(jobs, waitingQueueFileName);
	}

	/**
	 * Fills a new list through the marshaller from the same file path that saveToFile writes.
	 */
	public List<J> loadFromFile() {
		List<J> result = new ArrayList<J>();
		worker.readListFromFile(waitingQueueFileName, result);

		return result;
	}
}
