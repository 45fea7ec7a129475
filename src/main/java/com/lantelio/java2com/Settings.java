package com.lantelio.java2com;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The settings of a window as one serializable object: the older settings file that both windows still
 * read. MainDialog and ClassicMainDialog name the library name, the renames, the saved IDs and the saved
 * list each in their own way; each reads its own names.
 */
class Settings implements Serializable
{
    /**
     * These names and types make up the serialized form: renaming or retyping a field stops older
     * settings files from being read.
     */
    String classes;
    String outputDir;
    String libraryName;
    String idlName;
    Hashtable renames;
    Hashtable typeMap;
    Hashtable typelibProperties;
    Hashtable savedTypeMap;
    Vector savedEntries;
    Vector savedList;
}
