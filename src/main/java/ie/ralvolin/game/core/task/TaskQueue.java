/*
 * Holds tasks added from any thread until execute runs them on the caller's thread. RUN_ONE runs
 * one task per call, while RUN_ALL keeps polling until the queue is empty, including tasks added
 * in the meantime.
 */
package ie.ralvolin.game.core.task;

import java.util.LinkedList;
import java.util.Queue;

public class TaskQueue {
	public static enum Policy {
		RUN_ONE,
		RUN_ALL
	}
	
	private Queue<Task> queue = new LinkedList<Task>();
	private Object sync = new Object();
	private Policy policy = Policy.RUN_ONE;
	
	public TaskQueue(Policy policy) {
		this.policy = policy;
	}
	
	public void add(Task task) {
		synchronized(sync) {
			queue.add(task);
		}
	}
	
	public void execute() {
		if(queue.isEmpty()) 
			return;
		
		if(policy == Policy.RUN_ALL) {
			while(!queue.isEmpty()) {
				Task p;
				synchronized(sync) {
					p = queue.poll();
				}
				// Tasks run outside the lock so other threads can add while one runs; poll can
				// still return null if clear emptied the queue after the empty check.
				if(p != null) {
					p.execute();
				}
			}
		} else {
			Task p;
			synchronized(sync) {
				p = queue.poll();
			}
			if(p != null) {
				p.execute();
			}
		}
	}

	public void clear() {
		synchronized(sync) {
			queue.clear();
		}
	}
	
	public boolean isEmpty() {
		synchronized(sync) {
			return queue.isEmpty();
		}
	}
}
