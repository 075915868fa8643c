package com.ca.arcflash.webservice.jobqueue;

/**
 * Picks tasks of a job queue, such as the waiting tasks to remove.
 */
public interface TaskFilter<T> {

	boolean isMatch(T task);
}
