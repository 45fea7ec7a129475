package com.lantelio.jintegra;

import java.io.IOException;

 /**
   Marshal java objects into StdObjRefs through a DispatchTable
  */

 class ObjRefMarshaller
 {
   //
   // Variables
   //

   private DispatchTable delegate;

   //
   // Methods
   //

   /**
     Create a new ObjRefMarshaller
    */

   ObjRefMarshaller (DispatchTable delegate)
   {
     this.delegate = delegate;
   }

   /**
     Marshal java objects into object references.

     @param in         A java object
     @param objId      Array filled in by the reference table
     @param retObjRefs Array of references filled in by the reference table
     @return           Value returned by the reference table
   */
   int marshal (Object in, long[] objId, StdObjRef[] retObjRefs)
   throws IOException
   {
     return delegate.enumerateRefs (in, objId, retObjRefs);
   }

   /**
     Number of references the reference table holds, the most one call can fill in
    */
   int size ()
   {
     return delegate.dispatchesByKey.size ();
   }

   /**
    * End the enumeration for the given object
    */

   void release (Object in)
   {
     delegate.forget (in);
   }

 }
