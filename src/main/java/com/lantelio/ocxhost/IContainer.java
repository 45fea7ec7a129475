package com.lantelio.ocxhost;

import com.lantelio.jintegra.AutomationException;

import java.io.IOException;

/**
 * The interface of the ActiveX container COM object: it creates a control by its CLSID in a window
 * that it shows, hides and moves, and makes further containers.
 */
public interface IContainer
{
    /**
     * strCLSID names the control class, and the created control is returned as a plain Object.
     */
    Object create(String strCLSID) throws IOException, AutomationException;

    void setVisible(boolean bVisible) throws IOException, AutomationException;

    /**
     * xLeft and yTop place the container window; cx and cy are passed on as given.
     */
    void move(int xLeft, int yTop, int cx, int cy) throws IOException, AutomationException;

    /**
     * Returns another container object, which is separate from this one.
     */
    IContainer newContainer() throws IOException, AutomationException;
}
