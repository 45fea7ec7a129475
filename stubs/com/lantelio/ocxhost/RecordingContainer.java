package com.lantelio.ocxhost;

import java.util.Vector;

/**
 * Stand-in for the ActiveX container COM server, which shows controls in windows on a Windows desktop.
 * Registered with the activator stand-in (ComActivator), it takes the calls that reach it through the
 * runtime and records each, as its name and arguments, in the order they came; it hosts no control.
 */
public class RecordingContainer implements IContainer
{
    /** What it was asked to do, one line a call. */
    public final Vector calls = new Vector();

    public Object create(String strCLSID)
    {
        calls.addElement("create " + strCLSID);
        return null;
    }

    public void setVisible(boolean bVisible)
    {
        calls.addElement("setVisible " + bVisible);
    }

    public void move(int xLeft, int yTop, int cx, int cy)
    {
        calls.addElement("move " + xLeft + " " + yTop + " " + cx + " " + cy);
    }

    public IContainer newContainer()
    {
        calls.addElement("newContainer");
        return new RecordingContainer();
    }
}
