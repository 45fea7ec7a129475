/*
 * Builds a type library description and a matching header file from a set of Java classes, or
 * opens a dialog when run without arguments. main reads a settings file, prepares the class loader
 * and mappings, then calls writeTypeLib, which calls analyzeClasses to turn the requested classes
 * into ClassAnalyzer objects and then writes their output in a fixed order. analyzeClasses resets
 * the public static classesToAnalyze queue and classesAnalyzed table, registers starting classes
 * through ClassAnalyzer.addClass, and drains the queue. typelibUuid, structClasses and mapAll are
 * static state read during writing; the static initializer fills structClasses before main runs.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Main
{
  /**
   * Printed by main when it gets more than one argument.
   */
  private static final String	helpMessage = Messages.translate(Messages.MAIN_HELP_MESSAGE, Version.getVersion());
  private static final String       defaultText = "";
  /**
   * Work queue consumed from the front by analyzeClasses; recreated at the start of each
   * analyzeClasses call.
   */
  public static Vector      classesToAnalyze;
  /**
   * Maps each analyzed Class to its ClassAnalyzer; writeTypeLib sorts its values by class name
   * before writing anything.
   */
  public static Hashtable   classesAnalyzed;
  /**
   * Starts as a fresh random Uuid in text form; main replaces it with a settings attribute, and
   * writeTypeLib writes it into the library header and passes it to writeStruct.
   */
  public static String      typelibUuid = new Uuid()+"";
  /**
   * Classes listed here get struct output through writeStruct instead of the per-class header line
   * written for other classes.
   */
  public static Vector      structClasses = new Vector();  
  /**
   * True only when the named system property is set; writeTypeLib then calls saveNameMappings on
   * every analyzer.
   */
  public static boolean     mapAll = System.getProperty(decodeString("")) != null;
  static
  {
    // Splits the property value on ';' and loads each name; for "a.B;c.D" the first pass takes
    // "a.B" (i is 3), s becomes "c.D", i becomes -1 and the second pass takes "c.D" and stops.
    // Names that cannot be loaded are skipped, and any other exception abandons the rest of the
    // list.
    try 
    {
      String s = System.getProperty(decodeString(""));
      if(s != null)
      {
        s = new String(s);
        int i = s.indexOf(';');
        boolean moreClasses = true;
        while(moreClasses)
        {
          String className;
          if(i == -1)
          {
            moreClasses = false;
            className = s;
          }
          else
          {
            className = s.substring(0, i);
          }
          Class cls = null;
          try
          {
            cls = GenNetClassLoader.getClassForName(className);
            structClasses.addElement(cls);
          }
          catch(ClassNotFoundException e)
          {
          }
          // When i is -1 this leaves s unchanged, which is harmless because moreClasses is already
          // false.
          s = s.substring(i+1);
          i = s.indexOf(';');
        }
      }
    }
    catch(Exception e)
    {
    }
  }
  
  /**
   * Zero arguments opens MainDialog, more than one prints help, one matching the switch opens
   * ClassicMainDialog, and any other single argument is treated as a settings file path.
   */
  public static void main(String[] argv) throws ClassNotFoundException, IOException 
  {
    if(argv.length == 0) //no command line args
    {
      MainDialog.main(argv);
      return;
    }
    if(argv.length != 1) //more than one command line arg
    {
      System.out.println(helpMessage);
      return;
    }
    if(argv[0].equals(decodeString(""))) //switch to classic dialog
    {
      ClassicMainDialog.main(argv);
      return;
    }
    try   //have settings file to open
    {
      File fileS = new File(argv[0]);
      // A missing settings file ends the program with status 0, the same status as success.
      if(!fileS.exists())
      {
        System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
        System.exit(0);
      }
      String fileName = fileS.getPath();
      FileInputStream fStream = new FileInputStream(fileS);
      // A file without the expected suffix makes main return without writing anything.
      if(!fileName.toLowerCase().endsWith(decodeString("")))
        return;
      PushbackReader reader = new PushbackReader(new InputStreamReader(fStream), 2);
      SettingsReader sReader = new SettingsReader(reader);
      // The reader is closed right after SettingsReader is built and before Settings is created
      // from it.
      reader.close();
      Settings settings = new Settings(sReader);
      // An empty project value is reported as a missing or corrupted file and ends the program.
      if(settings.project.value.length() == 0)
      {
        System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
        System.exit(0);
      }
      // String concatenation turns a missing attribute into the text "null" rather than a null
      // reference.
      typelibUuid = settings.typeLib.attributes.get(decodeString(""))+"";
      if(settings.classes != null)
      {
        Vector classesToLoad = new Vector();
        StringTokenizer stok = new StringTokenizer(settings.classes.value, "");
        while(stok.hasMoreTokens())
        {
          classesToLoad.add(stok.nextToken());
        }
        String[] arr = (String[])classesToLoad.toArray(new String[0]);
        //create classloader from the classes
        GenNetClassLoader.createClassLoader(arr);
      }

      ClassAnalyzer.setMappings(settings.localMappings);

      // The first argument becomes the output directory, the project value is the class source
      // passed to analyzeClasses, and the null text field sends all progress to standard output.
      writeTypeLib(settings.typeLib.attributes.get(decodeString(""))+"",
                    settings.project.value,
                    settings.typeLib.attributes.get(decodeString(""))+"",
                    null, settings.mappings);
    }
    catch(Exception e)
    {
      System.out.println(e);
      e.printStackTrace();
    }
    // Reached both after success and after a printed exception, so the process ends here either
    // way.
    System.exit(0);
  }

  /**
   * Takes starting classes from one of three sources: a directory listing when jarclsString is
   * blank, the entries of a zip file when it ends with the archive suffix, or otherwise a
   * delimited list of class names.
   */
  static Hashtable analyzeClasses(String jarclsString, TextField msgTextField, String outPutIdlFileName, Hashtable mappings) throws ClassNotFoundException, IOException
  {
    ClassAnalyzer.initialize(mappings);
    classesToAnalyze = new Vector();
    classesAnalyzed = new Hashtable();
    String [] arr = null;
    if(jarclsString.trim().equals(""))
    {
      arr = (new File("")).getAbsoluteFile().list();
      if(arr == null)
        return classesAnalyzed;
      for(int i = 0; i<arr.length; i++)
        if(arr[i].endsWith(decodeString("")))
          ClassAnalyzer.addClass(GenNetClassLoader.getClassForName(arr[i].substring(0, arr[i].length()-decodeString("").length())));
    }
    else if(jarclsString.trim().endsWith(decodeString("")))
    {
      Enumeration entries = new ZipFile(jarclsString).entries();
      while(entries.hasMoreElements())
      {
        ZipEntry entry = (ZipEntry) entries.nextElement();
        if (entry.isDirectory())
        {
          continue;
        }
        // Entry paths use '/', so replacing it with '.' turns a path such as a/b/C plus suffix
        // into a dotted class name once the suffix is cut.
        String entryToExtract = entry.getName().replace('/', '.');
        if(!entryToExtract.endsWith(decodeString("")))
          continue;
        Class cls = GenNetClassLoader.getClassForName(entryToExtract.substring(0, entryToExtract.length()-decodeString("").length()));
        ClassAnalyzer.addClass(cls);
      }
    }
    else
    {
      StringTokenizer stok = new StringTokenizer(jarclsString, decodeString(""));
      while(stok.hasMoreTokens())
      {
        Class cls = GenNetClassLoader.getClassForName(stok.nextToken());
        ClassAnalyzer.addClass(cls);
      }
    }
    // Runs until the queue is empty, so any class added to classesToAnalyze while another is
    // analyzed is processed in the same call.
    while(!classesToAnalyze.isEmpty())
    {
    	Class cls= (Class)classesToAnalyze.firstElement();
      classesToAnalyze.removeElementAt(0);
	    if(msgTextField != null)
  	    msgTextField.setText(Messages.translate(Messages.ANALYZING_CLASS, cls));
      else
        System.out.println(Messages.translate(Messages.ANALYZING_CLASS, cls));
      try
      {
        // A class queued twice is analyzed twice, and the later analyzer replaces the earlier one
        // in the table.
        classesAnalyzed.put(cls, new ClassAnalyzer(cls, outPutIdlFileName));
      }
      catch(ExceptionInInitializerError e)
      {
      	if(msgTextField != null)
  	      msgTextField.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
        else
        	System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, e.getException()));
       // The error is reported first and then rethrown, which stops analysis and the whole
       // writeTypeLib call.
       throw e; 
      }
    }
    return classesAnalyzed;
  }
  
  static void writeTypeLib(String inLibid, String inLibJar, String inLibFileName, TextField msgTextField, Hashtable mappings) throws ClassNotFoundException, IOException
  {
		// Reset before analysis so the final message reflects only warnings raised in this run.
		ClassAnalyzer.warningsFound = false;
    classesAnalyzed = analyzeClasses(inLibJar, msgTextField, inLibFileName, mappings);
    // sort the analyzed classes by class name
    Vector argClasses = new Vector();
    Enumeration enu = classesAnalyzed.elements();
    while(enu.hasMoreElements())
    {
      ClassAnalyzer clsa = (ClassAnalyzer)enu.nextElement();
      boolean added = false;
      for(int i = 0; i < argClasses.size(); i++)
      {
        if(clsa.clazz.getName().compareTo(((ClassAnalyzer)argClasses.elementAt(i)).clazz.getName()) < 0)
        {
          argClasses.insertElementAt(clsa, i);
          added = true;
          break;
        }
      }
      if(!added)
        argClasses.addElement(clsa);
    }
    if(mapAll)
    {
      enu = argClasses.elements();
      while(enu.hasMoreElements())
      {
        ClassAnalyzer clsa = (ClassAnalyzer)enu.nextElement();
        clsa.saveNameMappings();
      }
    }
    if(msgTextField != null)
      msgTextField.setText(Messages.translate(Messages.CREATING_TYPE_LIB, inLibFileName));
	  else
      System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, inLibFileName));
    String outfname = inLibFileName;
    // The suffix is added only when the caller's file name lacks it; inLibid is used as the output
    // directory.
    if(!outfname.endsWith(decodeString("")))
      outfname += decodeString("");
    File outf = new File(inLibid, outfname);
    PrintStream idlstrm = new PrintStream(new FileOutputStream(outf));
    idlstrm.println("");
    idlstrm.println(decodeString("")+typelibUuid+decodeString(""));
    idlstrm.println(decodeString(""));
    String libLine = inLibFileName + decodeString("") + inLibJar + decodeString("");
    if(libLine.length() >= 255)
    {
      // Shortens the jar part so the line ends up under 255 characters; a 300-character line gives
      // toCut 60, keeping 240 characters before the marker is added.
      int toCut = libLine.length()-255+15;
      String shortName = inLibJar.substring(0, inLibJar.length()-toCut)+decodeString("");
      if(inLibJar.length()-toCut > 0)
      {
        libLine = inLibFileName+decodeString("")+shortName+decodeString("");
      }
    }
    idlstrm.println(decodeString("")+libLine+decodeString(""));
    idlstrm.println("");
    idlstrm.println(decodeString("")+inLibFileName+decodeString(""));
    idlstrm.println(decodeString(""));
    idlstrm.println("");
    idlstrm.println(decodeString(""));
    // Each pass covers every class, so all imports precede any declaration and all declarations
    // precede any definition.
    enu = argClasses.elements();
    while(enu.hasMoreElements())
    {
      ((ClassAnalyzer)(enu.nextElement())).writeIdlImports(idlstrm);
    }
    idlstrm.println("");
    enu = argClasses.elements();
    while(enu.hasMoreElements())
    {
      ((ClassAnalyzer)(enu.nextElement())).writeIdlDeclarations(idlstrm);
    }
    enu = argClasses.elements();
    while(enu.hasMoreElements())
    {
      ((ClassAnalyzer)(enu.nextElement())).writeIdlDefinitions(idlstrm);
    }
    File header = new File(inLibid, decodeString(""));
    PrintStream hdstrm = new PrintStream(new FileOutputStream(header));
    if(ClassAnalyzer.headerLine != "")
      hdstrm.println(decodeString("")+ClassAnalyzer.headerLine+"");
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println("");
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    enu = argClasses.elements();
    while(enu.hasMoreElements())
    {
      ClassAnalyzer classAnalyzer = (ClassAnalyzer)enu.nextElement();
      // Struct classes get no line here because writeStruct writes their entries later.
      if(structClasses.contains(classAnalyzer.clazz))
        continue;
      hdstrm.println(decodeString("")+classAnalyzer.clazz.getName()+decodeString("")+ClassAnalyzer.formatIid(classAnalyzer.getIid())+decodeString(""));
    }
    ClassAnalyzer clsa = null;
    if(structClasses.size() > 0)
      enu = argClasses.elements();
    if(structClasses.size() > 0)
       for(;;)
       {
           if(!enu.hasMoreElements())
             break;
           clsa = (ClassAnalyzer) enu.nextElement();
           if(!(structClasses.contains(clsa.clazz)))
             continue;
           clsa.writeStruct(hdstrm, idlstrm, typelibUuid);
       }
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println("");
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println("");
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println("");
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println(decodeString(""));
    hdstrm.println("");
    idlstrm.println("");
    // Code generation runs after both files have received all their entries, with each analyzer
    // writing into the output directory.
    enu = argClasses.elements();
    while(enu.hasMoreElements())
    {
      clsa = (ClassAnalyzer)(enu.nextElement());
      clsa.generateCode(msgTextField, inLibid);
    }
    outfname = inLibFileName + decodeString("");
    // Any analyzer that set warningsFound during this run adds the warning notice to the final
    // message.
    if(ClassAnalyzer.warningsFound)
      outfname += decodeString("") + Messages.THERE_WERE_WARNINGS;
	if(msgTextField != null)
      msgTextField.setText(outfname);
	else
      System.out.println(outfname);
  }
  /**
   * This method performs trivial encoding. Do not use for encrypting
   * secret data.
   */
  private static String decodeString(String in)
  {
    char [] b = in.toCharArray();
    for(int i = 0; i<b.length; i++)
    {
      // Each character is XORed with one of five key values picked by its position modulo 5, so
      // index 7 uses '~'; XOR undoes itself, so applying the method twice returns the input.
      switch(i%5)
      {
        case 0: b[i] ^= '#'; break;
        case 1: b[i] ^= 'N'; break;
        case 2: b[i] ^= '~'; break;
        case 3: b[i] ^= 0x1a; break;
        default: b[i] ^= 'L'; break;
      }
    }
    return new String(b);
  }

}
