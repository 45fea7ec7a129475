/*
 * Dispatch proxy whose static initializer builds a five-member interface description and registers
 * it by its iid. That registration happens only once this class is initialized. findHandler tries
 * the two handler class names in order and keeps the first instance whose canHandle accepts the
 * object. createEnumVariant takes that handler's _NewEnum enumeration and returns it in a Variant
 * around an EnumerationWrapper.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Collectionable的代理类
 */
public class _CollectionProxy extends Dispatch {
   /**
    * Tried in array order. Each name is loaded and instantiated anew on every findHandler call.
    */
   private static final String[] handlerClassNames = new String[]{decode(""), decode("")};
   public static final Class targetClass;
   static InterfaceDesc interfaceDesc;
   static Class proxyClassCache;
   static Class interfaceClassCache;
   static Class collectionClassCache;

   static {
      // targetClass and the class caches are filled once during initialization by loadClass, which
      // throws NoClassDefFoundError if a name cannot be found.
      targetClass = proxyClassCache == null ? (proxyClassCache = loadClass(decode(""))) : proxyClassCache;
      // The first, second and fourth members take one, four and one argument of the same cached
      // class. The third and fifth members take no Java arguments and carry a single Param each.
      interfaceDesc = new InterfaceDesc(new Uuid(decode("")), interfaceClassCache == null ? (interfaceClassCache = loadClass(decode(""))) : interfaceClassCache, null, 7, new MemberDesc[]{new MemberDesc(decode(""), new Class[]{collectionClassCache == null ? (collectionClassCache = loadClass(decode(""))) : collectionClassCache}, new Param[]{new Param(decode(""), 16396, 2, 8, null, null), new Param(decode(""), 12, 20, 8, null, null)}), new MemberDesc(decode(""), new Class[]{collectionClassCache == null ? (collectionClassCache = loadClass(decode(""))) : collectionClassCache, collectionClassCache == null ? (collectionClassCache = loadClass(decode(""))) : collectionClassCache, collectionClassCache == null ? (collectionClassCache = loadClass(decode(""))) : collectionClassCache, collectionClassCache == null ? (collectionClassCache = loadClass(decode(""))) : collectionClassCache}, new Param[]{new Param(decode(""), 16396, 2, 8, null, null), new Param(decode(""), 16396, 10, 8, null, null), new Param(decode(""), 16396, 10, 8, null, null), new Param(decode(""), 16396, 10, 8, null, null), new Param("", 24, 8, -842150451, null, null)}), new MemberDesc(decode(""), new Class[0], new Param[]{new Param(decode(""), 3, 20, 8, null, null)}), new MemberDesc(decode(""), new Class[]{collectionClassCache == null ? (collectionClassCache = loadClass(decode(""))) : collectionClassCache}, new Param[]{new Param(decode(""), 16396, 2, 8, null, null), new Param("", 24, 8, -842150451, null, null)}), new MemberDesc(decode(""), new Class[0], new Param[]{new Param(decode(""), 13, 20, 8, null, null)})});
      // Both registration steps use the iid of the descriptor just built.
      InterfaceDesc.registry.put(interfaceDesc.iid, interfaceDesc);
      InterfaceDesc.registerIid(interfaceDesc.iid);
   }

   // 依次尝试各个处理类，返回第一个能处理该对象的
   static Collectionable findHandler(Object obj) {
      // With flowControl zero, the bound is checked before each try, so once both names are used
      // up the loop exits and null is returned.
      boolean checkBound = Dispatch.flowControl == 0;
      int index = 0;

      while(checkBound ? index < handlerClassNames.length : true) {
    	  try {
             // A fresh handler is created on each call, so no handler state is shared between
             // lookups.
             Collectionable handler = (Collectionable)Class.forName(handlerClassNames[index]).newInstance();
             if (handler.canHandle(obj)) {
                return handler;
             }
          } catch (Throwable ignored) {
          }

          ++index;
          checkBound = true;
       
      }

      return null;
   }

   static Variant createEnumVariant(Object obj) throws IOException {
      Collectionable handler = findHandler(obj);
      if (handler != null) {
         Enumeration enumeration = handler._NewEnum();
         Log.log(3, new StringBuffer().append(decode("")).append(obj).append(decode("")).append(enumeration).toString());
         return new Variant(decode(""), 9, new EnumerationWrapper(enumeration));
      } else {
         // Null rather than an empty Variant when no handler accepts obj, so callers must check
         // for it.
         return null;
      }
   }

   protected String getJintegraVersion() {
      return ErrorMessages.CONFIG_VERSION;
   }

   /**
    * Turns a missing class into NoClassDefFoundError, so the static initializer needs no
    * checked-exception handling.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // 解码混淆字符串
   private static String decode(final String s) {
      // XORs each character with the key character at the same position modulo the key length, so
      // applying it twice returns the input.
      final char[] charArray = s.toCharArray();
      for (int length = charArray.length, i = 0; i < length; ++i) {
         final int n = i;
         charArray[n] ^= (char)"b}lM\t".charAt(i % "b}lM\t".length());
      }
      return new String(charArray);
   }
}
