/* Stand-in for the AndBase library's AbTaskItem (com.ab), which can't be had here; see the class comment. */
package com.ab.task;

/**
 * Stand-in for AndBase's (com.ab) task item: one unit of work for AbTaskQueue.
 */
public class AbTaskItem {

	public AbTaskListener listener;
}
