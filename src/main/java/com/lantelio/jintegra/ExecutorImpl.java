package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.util.Vector;

/**
 * The runtime's thread manager: runs each task on an idle worker thread or a new one, or on the
 * worker that a thread context names, and repeated tasks each on a worker of their own. Workers
 * that stay idle past the idle timeout end.
 */
public final class ExecutorImpl implements Executor
{
    /**
     * Idle workers; executeOnce takes from the end, so the worker that went idle last is reused
     * first.
     */
    private final Vector idle = new Vector();
    /**
     * In milliseconds (300000 is five minutes). Each worker gets it when made, so a change reaches
     * only later workers.
     */
    private long idleTimeout = 300000;

    public boolean executeOnce(Executable task, Object context, CallerCredentials credentials)
    {
        ExecutorWorker worker;
        // the worker is chosen under this lock and handed the task outside it: an idle worker
        // reports itself (workerIdle) while it holds its own lock
        synchronized (this)
        {
            if (context instanceof ExecutorWorker)
            {
                worker = (ExecutorWorker) context;
                // A worker named by the context that has ended cannot take the task: false is
                // returned and nothing runs.
                if (!worker.isAlive())
                {
                    return false;
                }
                // Taken out of the idle list so that no other call hands it a second task.
                idle.removeElement(worker);
            }
            else if (!idle.isEmpty())
            {
                worker = (ExecutorWorker) idle.remove(idle.size() - 1);
            }
            else
            {
                worker = start(new ExecutorWorker(idleTimeout, this, true));
            }
        }
        worker.submit(task, credentials);
        return true;
    }

    /**
     * Not pooled: workerIdle lists only workers whose repeatDelay is -1.
     */
    public void executeRepeatedly(Executable task, long periodMillis)
    {
        ExecutorWorker worker = new ExecutorWorker(idleTimeout, this, true);
        worker.submitRepeating(task, periodMillis, null);
        start(worker);
    }

    public void setIdleThreadTimeout(long millis)
    {
        idleTimeout = millis;
    }

    /** The worker the current thread is, if it is one. */
    public Object getCurrentThreadContext()
    {
        Thread t = Thread.currentThread();
        return t instanceof ExecutorWorker ? t : null;
    }

    synchronized void workerIdle(ExecutorWorker worker)
    {
        // The contains check keeps a worker that reports twice from being listed twice and handed
        // two tasks.
        if (worker.repeatDelay == -1 && !idle.contains(worker))
        {
            idle.addElement(worker);
        }
    }

    synchronized void workerExited(ExecutorWorker worker)
    {
        idle.removeElement(worker);
    }

    private ExecutorWorker start(ExecutorWorker worker)
    {
        // setDaemon must come before start; on a started thread it throws
        // IllegalThreadStateException.
        worker.setDaemon(worker.daemon);
        worker.start();
        return worker;
    }
}
