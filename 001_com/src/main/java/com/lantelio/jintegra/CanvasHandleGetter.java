/*
 * Gets a native window handle for an AWT Canvas. It reads the drawing surface info from the canvas
 * peer, locks that surface, and calls a no-argument accessor on the surface object by reflection.
 * A comparison of system properties picks which accessor name to use. The Integer the accessor
 * returns is widened to a long, kept in the handle field and returned by getHandleForCanvas.
 */
package com.lantelio.jintegra;

import java.awt.Canvas;
import java.lang.reflect.Method;

import sun.awt.DrawingSurface;
import sun.awt.DrawingSurfaceInfo;

class CanvasHandleGetter
  implements WindowsHandleGettable
{

  /**
   * Keeps the last handle read. It is returned unchanged when native access is refused or the
   * reflective call throws, so a failed call gives this instance's previous result, or 0 if there
   * has been none.
   */
  private long handle;

  public long getHandleForCanvas(Canvas canvas)
  {
    // The peer must implement DrawingSurface, otherwise this cast throws ClassCastException.
    DrawingSurface drawingsurface = (DrawingSurface)canvas.getPeer();
    DrawingSurfaceInfo drawingsurfaceinfo = drawingsurface.getDrawingSurfaceInfo();
    if(drawingsurfaceinfo == null)
      throw new RuntimeException(Messages.FAILED_TO_GET_DRAWING_SURFACE_INFO);
    if(Dispatch.checkNativeAccess(true))
    {
      try
      {
        // The surface stays locked only while its handle is read. Both the catch path and the
        // normal path unlock it before returning.
        drawingsurfaceinfo.lock();
        // The handle accessor is looked up reflectively on the platform surface
        if(System.getProperty(decodeString("")).equals(decodeString("")) || System.getProperty(decodeString("")).equals(decodeString("")))
        {
          Class class1 = ((Object)drawingsurfaceinfo.getSurface()).getClass();
          Class aclass[] = new Class[0];
          Method method = class1.getMethod(decodeString(""), aclass);
          Object aobj[] = new Object[0];
          // The accessor must return an Integer, otherwise the cast throws; the catch below then
          // unlocks the surface and returns the old handle.
          handle = ((Integer)method.invoke(drawingsurfaceinfo.getSurface(), ((Object []) (aobj)))).longValue();
        } else
        {
          Class class2 = ((Object)drawingsurfaceinfo.getSurface()).getClass();
          Class aclass2[] = new Class[0];
          Method method2 = class2.getMethod(decodeString(""), aclass2);
          Object aobj2[] = new Object[0];
          handle = ((Integer)method2.invoke(drawingsurfaceinfo.getSurface(), ((Object []) (aobj2)))).longValue();
        }
      }
      catch(Throwable throwable)
      {
        drawingsurfaceinfo.unlock();
        return handle;
      }
      drawingsurfaceinfo.unlock();
    }
    return handle;
  }

  // Reverses the XOR obfuscation applied to string literals
  private static String decodeString(String s) {
		// Each character is XORed with one of five fixed keys, chosen by its index modulo 5, so
		// applying the method twice gives back the input.
		char[] cs = s.toCharArray();
		int l = cs.length;

		for (int i = 0; i < l; i++) {
					switch (i % 5) {
						case 0:
							cs[i] = (char)(cs[i] ^ 19);
							break;
						case 1:
							cs[i] = (char)(cs[i] ^ 83);
							break;
						case 2:
							cs[i] = (char)(cs[i] ^ 102);
							break;
						case 3:
							cs[i] = (char)(cs[i] ^ 117);
							break;
						default:
							cs[i] = (char)(cs[i] ^ 71);
					}
				}

		return new String(cs);
	}

}
