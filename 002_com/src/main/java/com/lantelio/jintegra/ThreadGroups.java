package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.util.Vector;

/**
 Worker thread that takes executables from its queue and runs each one
 with the caller credentials it was submitted with, until it is asked
 to stop or is interrupted.
*/

class ThreadGroups extends Thread
{
  //
  // Variables
  //

  private static ThreadGroup mainGroup =
    Settings.useMainThreadGroup() ? getMainThreadGroup ()  : null;

  private Vector executables = new Vector ();
  private Vector credentialsQueue = new Vector ();

  boolean daemon = false;

  /**
    If "true", the thread should terminate
   */

  private boolean stopRequested = false;

  private long idleTimeout;

  long repeatDelay = -1;

  ExecutorImpl executor;

  //
  // Constructor
  //

ThreadGroups (long idleTimeout, ExecutorImpl executor, boolean daemon)
 {
   super (mainGroup, "");
   this.idleTimeout = idleTimeout;
   this.executor = executor;
   this.daemon = daemon;
 }



  //
  // Methods
  //

  /**
    Ask this thread to terminate
  */

  synchronized void requestStop ()
  {
    stopRequested = true;
    notify ();
  }

  /**
    Add an executable to the queue
  */

  synchronized void submit (Executable executable, CallerCredentials credentials)
  {
    enqueue (executable, credentials);
  }


  /**
    Add an executable to the queue, to be repeated
  */

  synchronized void submitRepeating (Executable executable, long repeatDelay, CallerCredentials credentials)
  {
    enqueue (executable, credentials);
    this.repeatDelay = repeatDelay;
  }


  /**
    Add an executable to the queue
  */

  synchronized void enqueue (Executable executable, CallerCredentials credentials)
  {
    executables.addElement (executable);
    credentialsQueue.addElement (credentials == null ? new Object () : (Object)credentials);
    notify ();
      // Wake up a thread that is waiting
      // for something to be added to the queue
  }


  /**
    Get the next executable.
  */

  private synchronized void takeNext (Executable[] executable, CallerCredentials[] credentials)
    throws InterruptedException
  {

    //
    // Block this thread if the queue is empty and no stop
    // has been requested
    //

    if (executables.size() == 0 && !stopRequested)
    {
      //
      // Report this thread as idle to the executor
      //

      executor.threadIdle (this);

      //
      // Wait for something to happen, or for a timeout to expire
      //

      wait (idleTimeout);
    }

    //
    // If a stop was requested, then exit
    //

    if (stopRequested)
      return;

    //
    // Is there something in the queue?
    //

    if (executables.size() != 0)
    {
      executable [0] = (Executable) executables.firstElement ();
      Object credsOrMarker = credentialsQueue.firstElement();
      credentials[0] = ((credsOrMarker instanceof CallerCredentials) ? ((CallerCredentials)credsOrMarker) : null);
      executables.removeElementAt (0);
      credentialsQueue.removeElementAt (0);

      Log.log (3, decryptString("") + executable [0] + decryptString("") + this);
    }
  }


  /**
    Thread main program
  */

public void run ()
{

  // Invoke an optional hook by reflection; any failure is ignored

  try
  {
    Class.forName(decryptString("")).getMethod(decryptString("")).
        invoke(null);

    Log.log (3, decryptString("") + this);
  }
  catch (Throwable t)
  {
  }


  try
  {
    for (;;)
    {
      //
      // We allow this thread to terminate by setting .stopRequested
      //

      if (stopRequested)
        return;

      //
      // Get the next thing to run
      //

      Executable[] executable = { null };
      CallerCredentials credentials[] = {null};
      takeNext (executable, credentials);

      if (stopRequested || executable[0] == null)
        return;

      //
      // Run it. If it throws an exception, catch it and log it.
      //

      try
      {
        AuthInfo.setCurrentCredentials(credentials[0]);
        executable [0].execute ();
      }
      catch (Throwable t)
      {
        Log.error (ErrorMessages.translate(ErrorMessages.EXECUTOR_UNEXPECTED_ERROR, t, executable[0]));
        Log.printStackTrace (t);
      }
      finally
      {
        AuthInfo.setCurrentCredentials (null);
      }

      //
      // Check for a stop request before fetching the next executable.
      //

      if (stopRequested)
        return;

      //
      // We have just completed executing this executable. Is it to be
      // run repeatedly?
      //

      if (repeatDelay != -1)
      {

        //
        // Yes it is. We add the newly completed executable to the queue
        // again for it to be executed repeatedly.
        //

        enqueue (executable [0], credentials [0]);

        //
        // Sleep for the repeat delay before running it again.
        //

        sleep (repeatDelay);
      }
    }
  }
  catch (InterruptedException e)
  {

    //
    // Interrupted: stop this thread.
    //

    return;
  }
  finally
  {

    //
    // Tell the executor that this thread has exited
    //

    executor.threadExited (this);
  }
}

  //
  // Returns the nearest ancestor of the current thread group (or the group
  // itself) that has the configured name, or else the root thread group
  //

  public static ThreadGroup getMainThreadGroup ()
  {
    ThreadGroup candidate;

    ThreadGroup leaf = currentThread().getThreadGroup();

    if (!leaf.getName().equals(decryptString("")))
    {
      for (candidate = leaf; candidate.getParent() != null; )
      {
        candidate = candidate.getParent();
        if (candidate.getName().equals(decryptString("")))
          return candidate;
      }

      return candidate;
    }
    else
      return leaf;
  }

  private static String decryptString(String encryptedString)
  {
    char[] chars = encryptedString.toCharArray();
    int charsLength = chars.length;
    for(int i = 0; i < charsLength; i++) {
        switch(i % 5) {
            case 0 :
                chars[i] = (char)(chars[i] ^ 90);
                break;
            case 1 :
                chars[i] = (char)(chars[i] ^ 60);
                break;
            case 2 :
                chars[i] = (char)(chars[i] ^ 64);
                break;
            case 3 :
                chars[i] = (char)(chars[i] ^ 126);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 28);
                break;
        }
    }

    return new String(chars);
}

}
