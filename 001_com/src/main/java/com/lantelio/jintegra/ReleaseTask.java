/*
 * Runs one deferred reference release on an ObjectPing connection. execute passes the stored local
 * id, remote id and count to releaseReference and then to addBatchedRef, in that order. All tasks
 * share the static stopped flag, which release(boolean) sets, and all of them lock on one object,
 * a Class loaded by name and cached in lookupClass. The flag check and both calls therefore run as
 * one unit with respect to other tasks. Exceptions from either call are logged, not thrown.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

class ReleaseTask implements Executable {

    private ObjectPing connection;
    private Uuid localReferenceId = null;
    private long remoteReferenceId;
    private int count;

    /**
     * Static, so it affects every task; any task that executes after it is set to true skips both
     * calls.
     */
    static boolean stopped = false; // no more releases once set

    ReleaseTask(ObjectPing connection, Uuid localReferenceId, long remoteReferenceId, int addCount) {
        this.connection = connection;
        this.localReferenceId = localReferenceId;
        this.remoteReferenceId = remoteReferenceId;
        this.count = addCount;
    }

    /**
     * Only stores the flag: true stops later releases and false enables them again.
     */
    static void release(boolean stopped) {
        ReleaseTask.stopped = stopped;
    }

    public void execute() {
        try {
            synchronized ((ReleaseTask.lookupClass == null) ? (ReleaseTask.lookupClass = ReleaseTask.loadClassOrFail(ReleaseTask.decodeName(""))) : ReleaseTask.lookupClass) {
                // Only release while not stopped
                if (!stopped) {
                    // The release comes before the batched add, and both use the same three values
                    // captured by the constructor.
                    connection.releaseReference(localReferenceId, remoteReferenceId, count);
                    connection.addBatchedRef(localReferenceId, remoteReferenceId, count);
                }
            }
        } catch (Exception e) {
            // Logged together with the local id; the task does not retry the release.
            Log.log(Messages.translate(Messages.RELEASER_GOT_EXCEPTION, e, localReferenceId));
        }
    }

    // Simple XOR key
    private static final int[] KEY = { 0x21, 0x64, 0x62, 0x28, 0x20 };

    static Class lookupClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an Error that the catch of Exception in
     * execute does not intercept.
     */
    static Class loadClassOrFail(String name) {
        Class classz;
        try {
            classz = Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return classz;
    }

    /**
     * Uses the same cyclic XOR as Environment but with this class's own KEY, so the two decoders
     * give different results for the same input.
     */
    private static String decodeName(String str) {
        char[] chars = str.toCharArray();
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= KEY[0];
                    break;
                case 1:
                    chars[i] ^= KEY[1];
                    break;
                case 2:
                    chars[i] ^= KEY[2];
                    break;
                case 3:
                    chars[i] ^= KEY[3];
                    break;
                default:
                    chars[i] ^= KEY[4];
                    break;
            }
        }
        return new String(chars);
    }
}
