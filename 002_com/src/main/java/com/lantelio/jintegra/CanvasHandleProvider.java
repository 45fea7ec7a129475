package com.lantelio.jintegra;

import java.awt.Canvas;

/**
	This class provides the Windows handle of a Canvas.
*/
class CanvasHandleProvider implements WindowsHandleGettable
	{
	
	public long getHandleForCanvas(final Canvas canvas)
		{
		return NativeObjRef.getJdk13WindowsHandle(canvas);
		}

	}
