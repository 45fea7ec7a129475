/*
 * Swing file-chooser filter that always shows directories, and shows a file only when its name
 * ends with one given extension, compared without regard to case; the description to show for it
 * is passed in.
 */
package com.lantelio.java2com;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter
{
    private String description;
    private String extension;

    public ExtensionFileFilter(String extension,String description)
    {
        // Stores the suffix with a leading dot, so "txt" matches "a.TXT" but not "atxt"; an empty
        // extension stays empty, and then every file matches because both sides of the comparison
        // are empty.
        this.extension=extension.length()==0 ? "" : new StringBuffer().append(".").append(extension).toString();
        this.description=description;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }
        String fn=f.getName();

        if (fn.length()<extension.length())
        {
            return false;
        }
        fn=fn.substring(fn.length()-extension.length(),fn.length());
        if (fn.equalsIgnoreCase(extension))
        {
            return true;
        }
        return false;
    }
}
