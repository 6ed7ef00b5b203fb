/*
 * Task that runs a Callable and exposes the outcome through Future. run calls the callable while
 * holding the lock, stores the result or the thrown exception, marks the task done and wakes every
 * thread waiting in either get. Cancelling is never possible, and isCancelled reports whether the
 * call threw.
 */
package ie.ralvolin.game.core.task;

import ie.ralvolin.game.core.logging.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FutureTask<T> extends Task implements Future<T> {
	private static final String LOG_TAG = "Future Task";
	
	private Lock lock = new ReentrantLock();
	private Condition finished = lock.newCondition();
	private boolean done = false;
	private Callable<T> task;
	private T result;
	/**
	 * Exception from the latest call, or null when it returned normally; read through didFail and
	 * getException.
	 */
	private Exception exception;
	
	public FutureTask(TaskExecutor executor, Callable<T> task) {
		super(executor);
		this.task = task;
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return didFail();
	}

	@Override
	public boolean isDone() {
		return done;
	}

	public boolean didFail() {
		return exception != null;
	}
	
	public boolean didSucceed() {
		return done && exception == null;
	}
	
	public Exception getException() {
		return exception;
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		// Waits until run() has finished executing the callable.
		try {
			// Loops on the flag so a spurious wakeup waits again. After a failed call result is
			// not assigned, so this returns whatever it held before (null on a first run), and the
			// failure shows only through getException.
			lock.lock();
			while(!done) {
				finished.await();
			}
			return result;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		
		// Throws TimeoutException if run() has not finished within the timeout.
		if(lock.tryLock(timeout, unit)) {
			try {
				// The timeout first bounds taking the lock, then the wait counts down the full
				// timeout again; awaitNanos returns the nanoseconds left, and once that reaches
				// zero or below a TimeoutException is thrown.
				long nanos = unit.toNanos(timeout);
				while(!done) {
					if(nanos <= 0) {
						throw new TimeoutException();
					}
					nanos = finished.awaitNanos(nanos);
				}
				return result;
			} finally {
				lock.unlock();
			}
		} else {
			throw new TimeoutException();
		}
	}

	@Override
	protected void run() {
		// Cleared first so that a rerun reports the outcome of the new call.
		done = false;
		exception = null;
		lock.lock();
		try {
			result = task.call();
		} catch(Exception e) {
			Logger.debug(LOG_TAG, "Exception During Task Execution: " + e.getMessage());
			exception = e;
		} finally {
			// Set in finally so waiters are released whether the callable returned or threw.
			done = true;
			finished.signalAll();
			lock.unlock();
		}
	}
}
