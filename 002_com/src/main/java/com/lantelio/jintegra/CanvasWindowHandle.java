/*
 * Obtains a numeric native handle for an AWT Canvas by asking its peer's drawing surface through
 * reflection. getHandleForCanvas locks the surface info, chooses a no-argument accessor by a
 * system property and Dispatch.nativeMode, and stores the Integer result, widened to long, in the
 * handle field that it returns.
 */
package com.lantelio.jintegra;

import java.awt.Canvas;

import sun.awt.DrawingSurface;
import sun.awt.DrawingSurfaceInfo;

/**
 * Gets the native handle of a canvas through its drawing surface.
 */
class CanvasWindowHandle implements WindowsHandleGettable {
    /**
     * Kept between calls, so a skipped or failed lookup returns the value from the last successful
     * call, or 0 before any.
     */
    private long handle;

    public long getHandleForCanvas(Canvas component) {
        DrawingSurfaceInfo dsi;
        dsi=((DrawingSurface) component.getPeer()).getDrawingSurfaceInfo();
        // Without surface info there is nothing to lock or query, so the call fails rather than
        // returning a stored handle.
        if (dsi==null) {
            throw new RuntimeException(Messages.FAILED_TO_GET_DRAWING_SURFACE_INFO);
        }
        // When this check is false the lock and lookup are skipped and the stored handle is
        // returned unchanged.
        if(Dispatch.isNativeAvailable(true)) {
            try {
                dsi.lock();
                if (System.getProperty(decrypt("")).equals(decrypt("")) || System.getProperty(decrypt("")).equals(decrypt(""))) {
                    handle = ((Integer)dsi.getSurface().getClass().getMethod(decrypt(""),new Class[] {}).invoke(dsi.getSurface(), new Object[0])).longValue();
                    // With a nonzero nativeMode the first result is overwritten by a second
                    // accessor call.
                    if (Dispatch.nativeMode != 0) {
                        handle = ((Integer)dsi.getSurface().getClass().getMethod(decrypt(""),new Class[] {}).invoke(dsi.getSurface(), new Object[0])).longValue();
                    }
                }
                else {
                    handle = ((Integer)dsi.getSurface().getClass().getMethod(decrypt(""),new Class[] {}).invoke(dsi.getSurface(), new Object[0])).longValue();
                }
            } catch (Throwable ex) {
                // on failure the last known handle is returned
            }
            finally {
                // Runs whether the lookup succeeded or threw, so the surface info is released
                // before the handle is returned.
                dsi.unlock();
            }
        }
        return handle;
    }

    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len;i++) {
                switch (i % 5) {
                case 0:
                        chars[i] ^= 61;
                        break;
                case 1:
                        chars[i] ^= 67;
                        break;
                case 2:
                        chars[i] ^= 125;
                        break;
                case 3:
                        chars[i] ^= 122;
                        break;
                default:
                        chars[i] ^= 95;
                }
        }
        return new String(chars);
    }

}
