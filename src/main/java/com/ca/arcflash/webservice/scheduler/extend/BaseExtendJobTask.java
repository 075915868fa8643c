package com.ca.arcflash.webservice.scheduler.extend;

import org.apache.log4j.Logger;

/**
 * Runs one node's job: hands it to the recovery point server, or (when not handed, or launched
 * back by the server) runs it here unless its plan changed since it was scheduled.
 */
public class BaseExtendJobTask<T extends BaseExtendJob> implements Runnable {
	private static final Logger logger = Logger.getLogger(BaseExtendJobTask.class);
	private final T job;
	private final boolean submitToRPS;
	private final boolean launchByRPS;

	public BaseExtendJobTask(T job, boolean submitToRPS, boolean launchByRPS) {
		this.job = job;
		this.submitToRPS = submitToRPS;
		this.launchByRPS = launchByRPS;
	}

	@Override
	public void run() {
		try {
			if (submitToRPS && !launchByRPS) {
				job.submitToRPS();
			} else if (job.isContinueJob()) {
				job.doJob();
			} else {
				job.getNativeFacade().addJobHistory(job.generateJJobHistory());
			}
		} catch (Throwable e) {
			logger.error("The job of node " + job.getNodeUUID() + " failed", e);
		}
	}
}
