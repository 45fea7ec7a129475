package com.lantelio.java2com;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
An <code>AboutDialog</code> displays information about this product.
*/
class AboutDialog extends Dialog implements ActionListener, WindowListener
{
   /**
    * Created when the field is initialized, so the constructor can position it and register the
    * listener, and actionPerformed can match it as the event source.
    */
   private Button okButton = new Button(Messages.OK);
/**
Creates a new <code>AboutDialog</code> dialog.
@param owner The <code>Frame</code> used to position this dialog.
*/
   AboutDialog(Frame owner)
   {
      // Passing true makes the dialog modal, so showing it blocks input to the owner until it is
      // disposed.
      super(owner, true);
      setTitle(Messages.ABOUT_DIALOG_TITLE);

      Label productName = new Label(Messages.ABOUT_PRODUCT_NAME);
        
      // The tool name text comes from a translated message template with the product version
      // passed in.
      Label toolName = new Label(Messages.translate(Messages.ABOUT_TOOL_NAME, 
                                               Messages.PRODUCT_VERSION));
      
      Label copyright1 = new Label(Messages.ABOUT_COPYRIGHT_1);

      Label copyright2 = new Label(Messages.ABOUT_COPYRIGHT_2);

      okButton.addActionListener(this);

      // With a null layout each component keeps the exact bounds set below, so the 370x180 size
      // must still fit them; for example, the button reaches y 163.
      setLayout(null);

      productName.setBounds(13, 35, 355, 18);
      toolName.setBounds(13, 53, 355, 18);
      copyright1.setBounds(13, 89, 355, 18);
      copyright2.setBounds(13, 107, 355, 18);
      okButton.setBounds(155, 138, 60, 25);

      add(productName);
      add(toolName);
      add(copyright1);
      add(copyright2);
      add(okButton);

      setSize(370, 180);

     addWindowListener(this);
   }
  
   /**
   <code>ActionListener</code> method implementation
   @param e The Java AWT event generated when the user clicks on the OK button.
   */
   public void actionPerformed(ActionEvent e)
   {
      // The reference comparison means only the OK button closes the dialog.
      if (e.getSource() == okButton)
         dispose();
   }

   public void windowOpened(WindowEvent e)
   {
   }

   public void windowClosing(WindowEvent e)
   {
      // An AWT Dialog does not close by itself on a close request, so without this the window's
      // close box would do nothing.
      dispose();
   }

   public void windowClosed(WindowEvent e)
   {
   }

   public void windowIconified(WindowEvent e)
   {
   }

   public void windowDeiconified(WindowEvent e)
   {
   }

   public void windowActivated(WindowEvent e)
   {
   }

   public void windowDeactivated(WindowEvent e)
   {
   }
}
