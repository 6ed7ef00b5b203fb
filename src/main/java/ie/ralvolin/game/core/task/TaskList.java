/*
 * Runs a group of tasks, each on its own executor, and starts this list's next task once all of
 * them have finished. start appends one shared completion task to the end of each listed task's
 * chain and counts them. Each finished chain runs that completion task, which lowers the count,
 * and at zero the list's next task is started. An empty list starts its next task at once.
 */
package ie.ralvolin.game.core.task;

import java.util.ArrayList;
import java.util.List;

public class TaskList extends Task {
	protected List<Task> tasks = null;
	
	public TaskList(TaskExecutor executor) {
		super(executor);
		tasks = new ArrayList<Task>();
	}
	

	/**
	 * Left empty because a TaskList does its work in start, which is also what a preceding task
	 * calls when the chain reaches it.
	 */
	@Override
	protected void run() {
		
	}
	
	@Override
	public void start() {
		start(executor);
	}
	
	@Override
	public void start(TaskExecutor executor) {
		if(executor == null) {
			throw new RuntimeException("Null Handler Set for Async Task List");
		}

		// The executor passed here is used only for the completion task; each listed task starts
		// on its own executor.
		TaskListComplete complete = new TaskListComplete(this);
		complete.setExecutor(executor);
		for(int i = 0; i < tasks.size(); i++) {
			// This changes the listed tasks' own chains, so a completion task left there by an
			// earlier start of this list is taken off first.
			removeComplete(tasks.get(i));
			tasks.get(i).pushBack(complete);
			complete.incrementTasks();
		}
		if(this.hasTasks()) {
			for(int i = 0; i < tasks.size(); i++) {
				tasks.get(i).start();
			}
		} else {
			allTasksComplete();
		}
	}
	
	/**
	 * Cuts the link to the first completion task of this list, which also drops anything chained
	 * after it.
	 */
	private void removeComplete(Task task) {
		Task t = task;
		while(t.next != null) {
			if(t.next instanceof TaskListComplete && ((TaskListComplete) t.next).list == this) {
				t.next = null;
				return;
			}
			t = t.next;
		}
	}
	
	protected void allTasksComplete() {
		if(this.next != null) {
			this.next.start();
		}
	}
	
	public void addTask(Task task) {
		this.tasks.add(task);
	}
	
	public List<Task> getTaskList() {
		return this.tasks;
	}
	
	public boolean hasTasks() {
		return !this.tasks.isEmpty();
	}
	
	/**
	 * Counts the listed tasks still running. The decrement is synchronized because they may finish
	 * on different threads, and a count of zero or below starts the list's next task.
	 */
	private static class TaskListComplete extends Task {
		private int tasks = 0;
		private TaskList list;
		
		public TaskListComplete(TaskList list) {
			super(list.getTaskHandler());
			this.list = list;
		}
		
		@Override
		public void run() {
			int tasksRemaining;
			synchronized(this) {
				tasksRemaining = --tasks;
			}
			if(tasksRemaining <= 0) {
				list.allTasksComplete();
			}
		}
		
		public void incrementTasks() {
			tasks++;
		}
	}
}
