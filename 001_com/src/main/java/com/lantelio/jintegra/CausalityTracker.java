package com.lantelio.jintegra;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tracks the causality ids of outbound requests per thread.
 *
 */
final class CausalityTracker {
	/* maps threads to a Uuid */
	private static Hashtable threadUuids = new Hashtable();
	/* maps Uuids to a vector of causality UIDs */
	private static Hashtable causalityVectors = new Hashtable();

	static void printCounts(final PrintStream ps) {
		ps.println(unscramble("") + threadUuids.size());
		ps.println(unscramble("") + causalityVectors.size());
	}

	static synchronized Uuid startCausality(long lCausalityId,
											String callingMethod) {
		if (lCausalityId == 0L) return new Uuid();
		Thread currentThread = Thread.currentThread();
		/* if we know about a thread, then we can get our UID quickly */
		Uuid uuid = (Uuid)threadUuids.get(currentThread);
		if (uuid == null) {
			/* if we don't know about a thread, create a new UID */
			uuid = new Uuid();
			/* then create a vector for storing causality UID's associated
			 * with this UID */
			Vector causalityVector = new Vector();
			causalityVector.addElement(new Long(lCausalityId));
			causalityVectors.put(uuid, causalityVector);
			Log.log(3, unscramble(
					  ""
					) + uuid + unscramble("")
					+ currentThread + unscramble("")
					+ lCausalityId + unscramble("")
					+ callingMethod);
			if (!Dispatch.flowFlag) return uuid;
		}
		/* if we made it here, it means that there already is a local UID
		 * associated with this thread. Let's just get the vector 
		 * associated with this UID */
		Vector causalityVector = (Vector)causalityVectors.get(uuid);
		if (causalityVector == null) {
			/* no vector stored for this UID yet, so create and store it */
			causalityVector = new Vector();
			causalityVectors.put(uuid, causalityVector);
		}
		/* finally, add the UID we were given */
		causalityVector.addElement(new Long(lCausalityId));
		Log.log(3, unscramble(
				  ""
				) + uuid + unscramble("")
				+ currentThread + unscramble("")
				+ lCausalityId + unscramble("")
				+ causalityVector.size() + unscramble("")
				+ callingMethod);
		return uuid;
	}

	static synchronized void endCausality(long lCausalityId,
										  String callingMethod,
										  Uuid uuid) {
		if (lCausalityId == 0L) return;
		Vector causalityVector = (Vector)causalityVectors.get(uuid);
		do {
			if (causalityVector == null) {
				Log.logWarning(Messages.translate(
						Messages.CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO,
						Long.toString(lCausalityId),
						callingMethod));
				if (!Dispatch.flowFlag) break;
			}
			causalityVector.removeElement(new Long(lCausalityId));
			if (causalityVector.size() == 0) causalityVectors.remove(uuid);
		} while (false);
	
		Log.log(3, unscramble(
				  ""
				) + uuid + unscramble("")
				+ Thread.currentThread() + unscramble("")
				+ lCausalityId + unscramble("")
				+ (causalityVector == null ? 0 : causalityVector.size()) + unscramble("")
				+ callingMethod);
	}

	static Uuid getCurrentUuid() {
		return (Uuid)threadUuids.get(Thread.currentThread());
	}

	static synchronized boolean hasCausality(Long causalityId) {
		Uuid uuid = (Uuid)threadUuids.get(Thread.currentThread());
		if (uuid == null) return false;
		Vector causalityVector = (Vector)causalityVectors.get(uuid);
		if (causalityVector == null) return false;
		return causalityVector.contains(causalityId);
	}

	static synchronized void setCurrentUuid(Uuid uuid) {
		threadUuids.put(Thread.currentThread(), uuid);
		Log.log(3, unscramble(
				  ""
				) + uuid + unscramble("")
				+ Thread.currentThread());
	}

	static synchronized void clearCurrentUuid() {
		threadUuids.remove(Thread.currentThread());
		Log.log(3, unscramble(
				  ""
				) + Thread.currentThread());
	}

	
	private static String unscramble(String input) {
		char[] chars = input.toCharArray();
		final int len = chars.length;
		for (int i = 0; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 0x44; break;
				case 1: mask = 0x59; break;
				case 2: mask = 0x14; break;
				case 3: mask = 0x50; break;
				default: mask = 0x73; break;
			}
			chars[i] = (char)(chars[i] ^ mask);
		}
		return new String(chars);
	}



}
