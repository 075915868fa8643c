package com.ca.arcflash.service.schedule.trigger;

import org.quartz.CronExpression;
import org.quartz.TriggerKey;
import org.quartz.impl.triggers.CronTriggerImpl;

/**
 * A trigger of an advanced schedule, firing on a cron expression from now on.
 */
public class ArcserveTrigger extends CronTriggerImpl {
	private static final long serialVersionUID = 1L;

	public ArcserveTrigger(CronExpression cronExpression) {
		setCronExpression(cronExpression);
	}

	public void setTriggerKey(TriggerKey key) {
		setKey(key);
	}
}
