package com.lantelio.java2com;

import javax.swing.JCheckBox;

/**
 * The tick box of a node in the class tree. A dirty box, whose node has some but not all of its classes
 * ticked, is drawn pressed.
 */
class DirtyCheckBox extends JCheckBox
{
    void setDirty(boolean dirty)
    {
        // Armed and pressed together draw the box pressed, which stands for a partly ticked node.
        getModel().setArmed(dirty);
        getModel().setPressed(dirty);
    }
}
