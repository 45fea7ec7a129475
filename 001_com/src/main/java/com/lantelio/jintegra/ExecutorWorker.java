/*
 * A worker thread that takes Executable tasks and their caller credentials from a FIFO queue and
 * runs each one with those credentials made current. submit, submitRepeating and enqueue add to
 * the queue and notify the thread. run loops over dequeue, which reports the worker idle to
 * ExecutorImpl and waits up to waitTimeout when nothing is queued. The loop ends on requestStop,
 * when a wait brings no task, or on interruption, and workerExited is called on every exit path.
 * The queues, the stop flag and wait/notify all use the worker's own monitor.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.lang.reflect.Method;
import java.util.Vector;

class ExecutorWorker extends Thread {

    /**
     * Resolved once when the class loads; a null group lets Thread choose the group the way it
     * does by default.
     */
    private static ThreadGroup threadGroup = Environment.useMainThreadGroup() ? getMainThreadGroup() : null;

    /**
     * executables and credentials are parallel queues, so element i of one always belongs to
     * element i of the other.
     */
    private Vector executables = new Vector();

    private Vector credentials = new Vector();

    private long waitTimeout;

    boolean daemon = false;

    private boolean stopped = false;

    ExecutorImpl executor;

    long repeatDelay = -1;

    ExecutorWorker(long waitTimeout, ExecutorImpl executor, boolean daemon) {
        super(threadGroup, "");
        this.waitTimeout = waitTimeout;
        this.executor = executor;
        this.daemon = daemon;
    }

    synchronized void requestStop() {
        stopped = true;
        notify();
    }

    synchronized void submit(Executable e, CallerCredentials auth) {
        enqueue(e, auth);
    }

    synchronized void submitRepeating(Executable e, long delay, CallerCredentials auth) {
        enqueue(e, auth);
        // The delay belongs to the whole worker, so the last call sets it for every task run
        // afterwards.
        repeatDelay = delay;
    }

    synchronized void enqueue(Executable e, CallerCredentials auth) {
        executables.addElement(e);
        // A placeholder Object stands in for a null auth so that the two vectors stay aligned;
        // dequeue turns it back into null.
        credentials.addElement(auth == null ? new Object() : auth);
        notify();
    }

    synchronized private void dequeue(Executable[] executable, CallerCredentials[] auth) throws InterruptedException {
        // There is at most one wait per call; if it ends with nothing queued, the caller's arrays
        // keep their nulls and run stops.
        if (executables.size() == 0 && !stopped) {
            executor.workerIdle(this);
            wait(waitTimeout);
        }
        if (stopped) {
            return;
        }
        if (executables.size() != 0) {
            executable[0] = (Executable)executables.firstElement();
            Object obj = credentials.firstElement();
            auth[0] = (obj instanceof CallerCredentials) ? (CallerCredentials)obj : null;
            executables.removeElementAt(0);
            credentials.removeElementAt(0);
            Log.log(3, decodeString("") + executable[0] + decodeString("") + this);
        }
    }

    private static String decodeString(String line) {
        char[] characters = line.toCharArray();
        int endIndex = characters.length;
        for (int index = 0; index < endIndex; index = index + 1) {
            char value = characters[index];
            characters[index] = (char) (value ^ ((index % 5) != 0 ? ((index % 5) != 1 ? ((index % 5) != 2 ? ((index % 5) != 3 ? 125 : 95) : (int) 59) : (int) 113) : 24));
        }

        return new String(characters);
    }

    public void run() {
        try {
            // Reflectively calls a static no-argument method once before the loop starts; any
            // failure is swallowed, and the worker still runs tasks.
            Method m = Class.forName(decodeString("")).getMethod(decodeString(""));
            m.invoke(null);
            Log.log(3, decodeString("") + this);
        } catch (Throwable e) {
            /* The optional class may be unavailable; ignore. */
        }
        try {
            for (;;) {
                Executable[] action = { null };
                CallerCredentials[] auth = { null };
                dequeue(action, auth);
                if (stopped) {
                    break;
                }
                if (action[0] == null) {
                    break;
                }
                try {
                    AuthInfo.setCurrent(auth[0]);
                    action[0].execute();
                } catch (Throwable e) {
                    Log.error(Messages.translate(Messages.EXECUTOR_UNEXPECTED_ERROR, e, action[0]));
                    Log.printStackTrace(e);
                } finally {
                    // Clears the current credentials even when execute throws, so the next task
                    // cannot inherit them.
                    AuthInfo.setCurrent(null);
                }
                if (stopped) {
                    break;
                }
                // In repeating mode the finished task goes to the tail of the queue, and the
                // worker sleeps repeatDelay milliseconds before the next dequeue.
                if (repeatDelay != -1) {
                    enqueue(action[0], auth[0]);
                    Thread.sleep(repeatDelay);
                }
            }
        } catch (InterruptedException ie) {
        } finally {
            executor.workerExited(this);
        }
    }

    /**
     * Return the nearest ancestor ThreadGroup with the expected name, or the topmost group if none has it.
     */
    public static ThreadGroup getMainThreadGroup() {
        ThreadGroup group = Thread.currentThread().getThreadGroup();
        // If the current group already has the name, it is returned without walking up the tree.
        if (!group.getName().equals(decodeString(""))) {
            while (group.getParent() != null) {
                group = group.getParent();
                if (group.getName().equals(decodeString(""))) {
                    return group;
                }
            }
        }
        return group;
    }
}
