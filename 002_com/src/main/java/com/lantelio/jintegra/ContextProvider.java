/*
 * Tracks causality ids for calls made by threads. threadUuids maps a Thread to its current Uuid;
 * setCurrent sets that entry and clearCurrent removes it. causalityIds maps a Uuid to a Vector of
 * Long ids: begin adds an id and end removes one, dropping the Uuid entry once its Vector is
 * empty. A causality id of 0 is never recorded. Every method except current and dump synchronizes
 * on the class.
 */
package com.lantelio.jintegra;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

final class ContextProvider
{
  /**
   * Keyed by Thread objects. An entry stays until clearCurrent runs on that same thread.
   */
  private static Hashtable  threadUuids = new Hashtable ();
  private static Hashtable  causalityIds = new Hashtable ();

  static void dump (PrintStream out)
  {
    // Only the sizes of the two maps are printed, not their contents.
    out.println (decryptString("") + threadUuids.size());

    out.println(decryptString("") + causalityIds.size());
  }

  static synchronized Uuid begin (long causalityId, String method)
  {
    // Record the causality id under the current thread's UUID,
    // creating a new UUID if the thread has none

    if (causalityId != 0)
    {
      Thread currThread = Thread.currentThread ();
      Uuid uuidAsKey = (Uuid)threadUuids.get (currThread);

      if (uuidAsKey == null)
      {
        // A thread with no current Uuid gets a fresh one holding this id. That Uuid is not stored
        // for the thread, so the caller must keep the returned value for end.
        uuidAsKey  = new Uuid ();
        Vector currentCausalityIds = new Vector ();
        currentCausalityIds.addElement (new Long (causalityId));
        causalityIds.put (uuidAsKey, currentCausalityIds);
        Log.log (3, decryptString("") + uuidAsKey + decryptString("") + currThread + decryptString("") + causalityId + decryptString("") + method);
        return uuidAsKey;
      }

      Vector currentCausalityIds = (Vector)causalityIds.get (uuidAsKey);

      if (currentCausalityIds == null)
      {
        // The thread has a Uuid, but end may already have removed its emptied Vector, so a new one
        // is started.
        currentCausalityIds = new Vector ();
        causalityIds.put (uuidAsKey, currentCausalityIds);
      }

      // The same id may be added more than once. For example, begin(7) twice gives [7, 7], and one
      // end(7) removes only the first, leaving size 1.
      currentCausalityIds.addElement (new Long (causalityId));
      Log.log (3, decryptString("") + uuidAsKey + decryptString("") + currThread + decryptString("") + causalityId + decryptString("") + currentCausalityIds.size() + decryptString("") + method);

      return uuidAsKey;
    }
    else
    {
      // With id 0 nothing is recorded and each call returns a new Uuid; end with id 0 does
      // nothing.
      return new Uuid ();
    }
  }

  static synchronized void end (long causalityId, String method, Uuid uuid)
  {
    // Remove a causality id recorded under the given UUID

    if (causalityId != 0)
    {
      //
      // Log an error if no causality ids are recorded for the UUID
      //
      Vector currentCausalityIds = (Vector)causalityIds.get (uuid);

      if (currentCausalityIds == null)
      {
        // Reached when the Uuid never went through begin with a nonzero id, or its ids were
        // already all removed.
        Log.error(ErrorMessages.translate(ErrorMessages.CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO, Long.toString(causalityId), method));
      }
      else
      {
        currentCausalityIds.removeElement (new Long (causalityId));

        // Clear the last causality id from the structure

        if (currentCausalityIds.size() == 0)
        {
          // Removing the emptied Vector keeps the map from holding one entry per finished Uuid.
          causalityIds.remove (uuid);
        }
      }

      // The logged count is 0 when no Vector was found.
      Log.log (3, decryptString("") + uuid + decryptString("") + Thread.currentThread() + decryptString("") + causalityId + decryptString("") + (currentCausalityIds == null ? 0 : currentCausalityIds.size()) + decryptString("") + method);
    }
  }

  // Retrieve the current UUID and return it (null if none)

  static Uuid current ()
  {
    // Returns null if setCurrent has not run on this thread or clearCurrent has run since.
    return (Uuid)threadUuids.get (Thread.currentThread ());
  }


  // Check whether the specified causalityId is recorded under the
  // current thread's UUID.

  static synchronized boolean isCausalityIdActive (Long causalityId)
  {
    boolean retVal = false;

    Uuid uuid = (Uuid)threadUuids.get (Thread.currentThread ());

    if (uuid != null)
    {
      Vector currentCausalityIds = (Vector)causalityIds.get (uuid);

      // Long compares by value, so a new Long with the same number matches. With no Uuid or no
      // Vector the answer is false.
      retVal = (currentCausalityIds != null) ? currentCausalityIds.contains (causalityId) : false;
    }

    return retVal;
  }


  // Sets the currently executing thread to the specified UUID


  static synchronized void setCurrent (Uuid uuid)
  {
    // Replaces any Uuid this thread held before.
    threadUuids.put (Thread.currentThread (), uuid);
    Log.log (3, decryptString("") + uuid + decryptString("") + Thread.currentThread ());
  }


  static synchronized void clearCurrent ()
  {
    threadUuids.remove (Thread.currentThread ());
    Log.log (3, decryptString("") + Thread.currentThread ());
  }

  /**
   * XORs each character with one of five constants, picked by its index modulo 5.
   */
  private static String decryptString(String encryptedString)
  {
    char[] chars = encryptedString.toCharArray();
    int charsLength = chars.length;
    for(int i = 0; i < charsLength; i++) {
        switch(i % 5) {
            case 0 :
                chars[i] = (char)(chars[i] ^ 82);
                break;
            case 1 :
                chars[i] = (char)(chars[i] ^ 49);
                break;
            case 2 :
                chars[i] = (char)(chars[i] ^ 99);
                break;
            case 3 :
                chars[i] = (char)(chars[i] ^ 40);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 56);
                break;
        }
    }

    return new String(chars);
}
}
