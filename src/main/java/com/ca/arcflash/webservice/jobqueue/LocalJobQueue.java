package com.ca.arcflash.webservice.jobqueue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * A queue of jobs of which at most maxJobs run at once, each on a thread of the pool; the others
 * wait in the work queue that createPriorityQueue makes. A request for a job that is still waiting
 * is not queued twice: the waiting task is updated with it when isNeedtoUpdateJob says so.
 */
public abstract class LocalJobQueue<J> {
	private static final Logger logger = Logger.getLogger(LocalJobQueue.class);

	protected String queueName;
	protected int maxJobs;
	protected ThreadPoolExecutor poolExcutor;
	/**
	 * The jobs that run now; the lock of their changes.
	 */
	protected final Collection<J> runningQueue = new ArrayList<J>();

	public LocalJobQueue(int maxJobs, String queueName) {
		this.maxJobs = maxJobs;
		this.queueName = queueName;
		initJobQueue();
	}

	/**
	 * Takes the size and name from the properties maxJobs and queueName.
	 */
	public LocalJobQueue(Properties properties) {
		this(Integer.parseInt(properties.getProperty("maxJobs")), properties.getProperty("queueName"));
	}

	protected void initJobQueue() {
		poolExcutor = new ThreadPoolExecutor(maxJobs, maxJobs, 0L, TimeUnit.MILLISECONDS, createPriorityQueue(maxJobs),
				runnable -> new Thread(runnable, queueName));
	}

	protected abstract PriorityBlockingQueue<Runnable> createPriorityQueue(int maxJob);

	protected abstract boolean isNeedtoUpdateJob(LocalJobQueueTask<J> taskInQ, LocalJobQueueTask<J> newTask);

	protected abstract boolean UpdateJob(LocalJobQueueTask<J> taskInQ, LocalJobQueueTask<J> newTask);

	public abstract void addJobToRunningQueue(J job);

	public abstract void removeJobFromRunningQueue(J job);

	public abstract void removeWaitingJob(TaskFilter<LocalJobQueueTask<J>> filter);

	public abstract void destroy();

	/**
	 * Queues the task, unless a task of the same identification still waits: then that one is
	 * updated with the new one when isNeedtoUpdateJob says so, and the new one is dropped. Returns
	 * whether the task was queued.
	 */
	@SuppressWarnings("unchecked")
	public synchronized boolean addJob(LocalJobQueueTask<J> task) {
		for (Runnable runnable : getQueuesForReadOnly()) {
			LocalJobQueueTask<J> taskInQ = (LocalJobQueueTask<J>) runnable;
			if (taskInQ.getTaskIndentification().equals(task.getTaskIndentification())) {
				boolean updated = isNeedtoUpdateJob(taskInQ, task) && UpdateJob(taskInQ, task);
				if (updated) {
					taskInQ.afterUpdate();
				}
				logger.info("Job " + task.getTaskIndentification() + " already waits in " + queueName
						+ (updated ? "; it is updated with the new request" : "; the new request is dropped"));
				return false;
			}
		}
		poolExcutor.execute(task);
		return true;
	}

	public boolean isJobRunning(J job) {
		synchronized (runningQueue) {
			return runningQueue.contains(job);
		}
	}

	/**
	 * A copy of the waiting tasks.
	 */
	public ArrayList<Runnable> getQueuesForReadOnly() {
		return new ArrayList<Runnable>(poolExcutor.getQueue());
	}
}
