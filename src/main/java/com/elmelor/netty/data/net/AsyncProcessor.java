/*
 * Fixed pool of worker threads consuming a shared FIFO queue of Runnable jobs. enqueueJob appends
 * a job and wakes one waiting worker; each Worker takes the head under the same lock and runs it
 * outside the lock. dispose refuses further jobs and wakes all workers, which still drain the
 * queue before exiting. asynCancelHandler removes a job that has not yet started, matched by its
 * DataHandler number.
 */
package com.elmelor.netty.data.net;

import java.util.Vector;

public class AsyncProcessor
{
	private final Vector queue = new Vector();
	
	/**
	 * The instance itself is the monitor, so the synchronized asynCancelHandler is also mutually
	 * exclusive with enqueueJob, dispose and the workers' queue access.
	 */
	private final Object lock = this;
	
	private boolean disposed = false;
	
	public void dispose()
	{
		synchronized (this.lock)
		{
			this.disposed = true;
			// notifyAll rather than notify so every idle worker wakes, finds disposed set with an
			// empty queue, and ends.
			this.lock.notifyAll();
		}
	}
	
	public void enqueueJob(Runnable job)
	{

		if (job == null)
			throw new IllegalArgumentException("job is null");
		synchronized (this.lock)
		{
			if (this.disposed)
				throw new IllegalStateException(
						"Attempt to add job to disposed AsyncProcessor queue.");
			this.queue.addElement(job);
			// One new job needs only one worker woken.
			this.lock.notify();
		}
	}
	
	public AsyncProcessor(int numberOfWorkerThreads)
	{
		for (int i = 0; i < numberOfWorkerThreads; i++) {
			Worker worker = new Worker();
			worker.start();
		}
	}
	public synchronized boolean asynCancelHandler(int dataHandlerNo)
	{
		boolean bool = false;
		for (int i = 0; i < this.queue.size(); i++) {
			DataHandler mHandler = (DataHandler)this.queue.elementAt(i);
			if (mHandler.getDataHandlerNo() == dataHandlerNo)
			{
				this.queue.removeElementAt(i); i--; 
				bool = true;
				break;
			}
		}
		return bool;
	}
	
	private class Worker extends Thread
	{
		Worker()
		{
		}
		
		public void run()
		{
			try {
				while(true){
				RUN: while (true) {
					Runnable job = null;
					synchronized (lock) {
						if (queue.size() > 0) {
							job = (Runnable) queue.firstElement();
							queue.removeElementAt(0);
						} else {
							// Disposal ends a worker only once the queue is empty, so jobs
							// enqueued before dispose still run.
							if (disposed)
								break RUN;
							job = null;
							try {
								// An interrupt is swallowed and the loop simply re-checks the
								// queue.
								lock.wait();
							} catch (InterruptedException e) {
							}
							continue RUN;
						}
					}

					boolean success = false;
					try {
						job.run();
						success = true;
					} catch (Throwable t) {
						t.printStackTrace();
					} finally {
						// a worker whose job failed hands over to a new worker thread and ends
						if (!success) {
							Worker worker = new Worker();
							worker.start();
							return;
						}
					}
				}
				return;
				}
			} catch (Throwable exception) {
				exception.printStackTrace();
			}
		}
	}
}
