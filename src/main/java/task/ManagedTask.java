/*
 * Base class for runnable tasks. Each task gets a sequential id, plus running and cancelled flags
 * that the package's queue sets through cancel2 and setRunning. run skips a cancelled task;
 * otherwise it calls runTask and then onFinished, and any Throwable from either goes to onError2.
 */
package task;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

abstract public class ManagedTask implements Runnable {

	protected Context context = null;
	
	/**
	 * Shared by every instance, so ids are unique across all tasks, and the first task gets 0.
	 */
	private static AtomicInteger idCounter = new AtomicInteger();
	protected final int id;

	private boolean running;
	private boolean cancelled;

	public ManagedTask() {		
		id = idCounter.getAndAdd(1);
		running = false;
		cancelled = false;
	}

	public ManagedTask(Context ctx) {
		context  = ctx;		
		id = idCounter.getAndAdd(1);
		running = false;
		cancelled = false;
	}
	
	final void cancel2() {
		cancelled = true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final boolean isRunning() {
		return running;
	}

	protected void onError2(Throwable err) {
		// let subclasses override.
	}

	protected void onFinished() {
		// let subclasses override.
	}

	abstract protected void runTask();

	final void setRunning(boolean r) {
		running = r;
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		try {
			runTask();
			// Reached only when runTask returns normally; a Throwable from onFinished also goes to
			// onError2.
			onFinished();
		} catch (Throwable err) {
			onError2(err);
		}
	}

}
