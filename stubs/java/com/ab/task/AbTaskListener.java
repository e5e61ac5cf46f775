/* Stand-in for the AndBase library's AbTaskListener (com.ab), which can't be had here; see the class comment. */
package com.ab.task;

/**
 * Stand-in for AndBase's (com.ab) task listener: get() runs on the queue's worker thread, then
 * update() runs on the main thread.
 */
public class AbTaskListener {

	public void get() {
	}

	public void update() {
	}
}
