/*
 * A queued task that first releases and then removes the references held for one uuid, handle and
 * slot on a ReleaseTarget. Each run holds the monitor of a Class object that is loaded on first
 * use, and it skips both calls while the shared static disabled flag is set.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

class Releaser implements Executable {
    private ReleaseTarget target;
    private Uuid uuid=null;
    private long handle;
    private int slot;
    /**
     * Shared by every Releaser; while it is true, executions skip both calls until setDisabled
     * clears it.
     */
    static boolean disabled = false;
    static Class lockClass;

    Releaser(ReleaseTarget target, Uuid uuid, long handle, int slot) {
        this.target = target;
        this.uuid = uuid;
        this.handle = handle;
        this.slot = slot;
    }

    static void setDisabled(boolean disabled) {
        Releaser.disabled = disabled;
    }

    public void execute() {
        try {
            // Release runs before removal, and both run inside one monitor, so they do not
            // interleave with other executions that lock the same class.
            synchronized (lockClass==null?(lockClass = loadClass(decrypt(""))):lockClass) {
                if(!disabled) {
                    target.releaseReferences(uuid, handle, slot);
                    target.removeReferences(uuid, handle, slot);
                }
            }
        }
        catch (Exception e) {
            // Exceptions from either call are logged with the uuid and not rethrown; a
            // NoClassDefFoundError from loadClass is an Error and escapes this catch.
            Log.log(Messages.translate(Messages.RELEASER_GOT_EXCEPTION, e, uuid));
        }
    }

    static Class loadClass(String loadClass) {
        try {
            return Class.forName(loadClass);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len;i++) {
                switch (i % 5) {
                case 0:
                        chars[i] ^= 127;
                        break;
                case 1:
                        chars[i] ^= 103;
                        break;
                case 2:
                        chars[i] ^= 94;
                        break;
                case 3:
                        chars[i] ^= 18;
                        break;
                default:
                        chars[i] ^= 60;
                }
        }
        return new String(chars);
    }

}
