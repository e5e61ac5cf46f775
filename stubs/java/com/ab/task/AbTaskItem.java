package com.ab.task;

/**
 * Stand-in for AndBase's (com.ab) task item: one unit of work for AbTaskQueue.
 */
public class AbTaskItem {

	public AbTaskListener listener;
}
