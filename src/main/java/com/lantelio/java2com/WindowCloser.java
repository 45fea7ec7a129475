package com.lantelio.java2com;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closes a dialog when its window is closed, as its Cancel button does. */
class WindowCloser extends WindowAdapter
{
    private final Dialog dialog;

    WindowCloser(Dialog dialog)
    {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e)
    {
        // The dialog is disposed, not just hidden, so its window resources are freed.
        dialog.dispose();
    }
}
