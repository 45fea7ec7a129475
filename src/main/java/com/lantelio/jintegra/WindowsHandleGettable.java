package com.lantelio.jintegra;

import java.awt.Canvas;

/**
 * Gives the Windows handle (HWND) of a Canvas, in which an ActiveX control is shown.
 */
public interface WindowsHandleGettable
{
    /**
     * A long holds the handle whether HWND is 32 or 64 bits wide.
     */
    long getHandleForCanvas(Canvas canvas);
}
