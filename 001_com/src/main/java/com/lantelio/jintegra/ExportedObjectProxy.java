/*
 * Holds one exported Java object on the server side: it counts remote references, owns the
 * interface Uuids registered for it with ObjectExporter, and routes each incoming call by the Uuid
 * it arrived on. dispatchRequest compares that Uuid with the fixed per-instance Uuids and the
 * connection-point sinks, and sends anything else to invokeMethod, which resolves an InterfaceDesc
 * and invokes the member through a Marshaller. Handing out a reference (createObjRef,
 * createObjRefFor) raises refCount by the reference's public count, and releaseReferences lowers
 * it. When the count reaches zero, releaseAll unregisters every Uuid, the object id and the
 * target. Connection points are built on first request in handleFindConnectionPoint and are then
 * shared through connectionPoints and sinkHandlers, so later Advise, Unadvise and enumeration
 * calls find their DispatchTable by Uuid.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

final class ExportedObjectProxy extends ObjectProxy {
   /**
    * Maps each dynamically minted Uuid to the InterfaceDesc that invokeMethod uses to decode calls
    * on it. Entries are added by createInterfaceRef and registerInterface, and their keys are
    * unregistered in releaseAll.
    */
   private Hashtable interfaceDescs = new Hashtable();
   /**
    * Maps each connection-point Uuid to its DispatchTable. dispatchRequest routes a Uuid to
    * handleConnectionPointCall only when it is a key here, so the handlers below may look the
    * table up without a null check.
    */
   private Hashtable sinkHandlers = new Hashtable();
   /**
    * Seeded from the clock when the class loads and advanced under idLock, so each object built by
    * the first constructor gets a distinct objectId within this process.
    */
   private static long nextId = System.currentTimeMillis();
   private static Object idLock = new Object();
   private long objectId;
   /**
    * Each instance generates its own fixed Uuids here. The constructors register the dispatch,
    * container, error-info, connection-point and enum-connections ones with ObjectExporter, and
    * dispatchRequest compares incoming Uuids against them.
    */
   private Uuid dispatchIpid = new Uuid();
   private Uuid containerIpid = new Uuid();
   private Uuid errorInfoIpid = new Uuid();
   private Uuid connectionPointIpid = new Uuid();
   private Uuid spareIpid = new Uuid();
   private Uuid enumConnectionsIpid = new Uuid();
   /**
    * Changed only inside the synchronized add/release methods. It starts at 0, and a constructor
    * may raise it to 1 or 2 before any reference is handed out.
    */
   long refCount = 0L;
   /**
    * Refreshed by touch. getRemainingLifetime measures idleness from this value.
    */
   private long lastUsedTime = System.currentTimeMillis();
   int serial;
   static volatile int instanceCount = 0;
   Throwable lastError = null;

   /**
    * Raises refCount by qty. Unless countZeroTime holds -1, any deadline that releaseReferences
    * stored there is reset to 0.
    */
   synchronized void addReferences(int qty) {
      this.refCount += qty;
      if (countZeroTime != -1L) {
         countZeroTime = 0L;
      }

      Log.log(3, decodeText("") + this.refCount + decodeText("") + this);
   }

   /**
    * Lowers refCount by qty and tears the proxy down when it lands exactly on zero. A release that
    * overshoots below zero therefore skips releaseAll. Example: with releaseDelay 5000 and the
    * count going from 3 to 1, countZeroTime becomes now + 5000.
    */
   synchronized void releaseReferences(long qty) {
      this.refCount -= qty;
      Log.log(3, decodeText("") + this.refCount + decodeText("") + this);
      if (this.refCount == 0L) {
         Log.log(3, this + decodeText(""));
         this.releaseAll();
         // When Dispatch.flowFlag is clear, control returns right after teardown. When it is set,
         // control falls through, and the refCount == 1 test below fails because the count is 0.
         if (!Dispatch.flowFlag) {
            return;
         }
      }

      if (countZeroTime != -1L && this.refCount == 1L && ObjectProxy.releaseDelay != 0L) {
         countZeroTime = System.currentTimeMillis() + ObjectProxy.releaseDelay;
      }

   }

   /**
    * Returns the milliseconds left before this proxy counts as orphaned. A proxy with no
    * references reports a fixed 120000 ms. A proxy idle longer than ORPHAN_TIMEOUT_MILLIS has all
    * its references dropped, which runs releaseAll through the reentrant monitor. Example: with a
    * 360000 ms timeout and lastUsedTime 100000 ms ago, the result is 260000.
    */
   synchronized long getRemainingLifetime(long now) {
      if (this.refCount == 0L) {
         return 120000L;
      } else {
         Log.log(3, this + decodeText("") + (now - this.lastUsedTime) / 1000L + decodeText(""));
         if (this.lastUsedTime < now - ErrorUuids.ORPHAN_TIMEOUT_MILLIS) {
            Log.log(2, this + decodeText("") + ErrorUuids.ORPHAN_TIMEOUT_MINUTES + decodeText(""));
            this.releaseReferences(this.refCount);
            return 120000L;
         } else {
            return this.lastUsedTime + ErrorUuids.ORPHAN_TIMEOUT_MILLIS - now;
         }
      }
   }

   /**
    * Called from releaseReferences while the monitor is held. Each fixed Uuid is unregistered, and
    * an ObjRefMarshaller target is also told to release the enum Uuid. Then every dynamic Uuid in
    * the three maps is unregistered, and finally the object id and target go.
    */
   private void releaseAll() {
      boolean flowFlag = Dispatch.flowFlag;
      if (this.dispatchIpid != null) {
         ObjectExporter.unregisterIpid(this.dispatchIpid);
      }

      if (this.containerIpid != null) {
         ObjectExporter.unregisterIpid(this.containerIpid);
      }

      if (this.errorInfoIpid != null) {
         ObjectExporter.unregisterIpid(this.errorInfoIpid);
      }

      if (this.connectionPointIpid != null) {
         ObjectExporter.unregisterIpid(this.connectionPointIpid);
      }

      if (this.spareIpid != null) {
         ObjectExporter.unregisterIpid(this.spareIpid);
      }

      if (this.enumConnectionsIpid != null) {
         ObjectExporter.unregisterIpid(this.enumConnectionsIpid);
         if (this.target instanceof ObjRefMarshaller) {
            ((ObjRefMarshaller)this.target).release(this.enumConnectionsIpid);
         }
      }

      // with the flow flag set, the first pass of each loop skips the condition test
      Enumeration e;
      int checkNext;
      // interfaceDescs keys are unregistered but left in the map. The two maps below also have
      // their entries removed while they are walked.
      if (this.interfaceDescs != null) {
         e = this.interfaceDescs.keys();
         checkNext = flowFlag ? 0 : 1;

         while(checkNext == 0 || e.hasMoreElements()) {
            ObjectExporter.unregisterIpid((Uuid)e.nextElement());
            checkNext = 1;
         }
      }

      if (this.sinkHandlers != null) {
         e = this.sinkHandlers.keys();
         checkNext = flowFlag ? 0 : 1;

         while(checkNext == 0 || e.hasMoreElements()) {
            Uuid k = (Uuid)e.nextElement();
            this.sinkHandlers.remove(k);
            ObjectExporter.unregisterIpid(k);
            checkNext = 1;
         }
      }

      if (this.connectionPoints != null) {
         e = this.connectionPoints.keys();
         checkNext = flowFlag ? 0 : 1;

         while(checkNext == 0 || e.hasMoreElements()) {
            Uuid k = (Uuid)e.nextElement();
            this.connectionPoints.remove(k);
            ObjectExporter.unregisterIpid(k);
            checkNext = 1;
         }
      }

      // The ids and the target are removed from ObjectExporter before the unreferenced
      // notification. Clearing target and owner afterwards leaves nothing reachable through this
      // proxy.
      ObjectExporter.unregisterOid(this.objectId);
      ObjectExporter.unregisterObject(this.target);
      UnreferencedNotifier.notifyUnreferenced(this.target);
      this.target = null;
      this.owner = null;
   }

   long getLastUsedTime() {
      return this.lastUsedTime;
   }

   /**
    * Called when the object is used. Pushing lastUsedTime forward postpones the orphan check in
    * getRemainingLifetime.
    */
   void touch() {
      this.lastUsedTime = System.currentTimeMillis();
   }

   /**
    * Creates a proxy with a new object id and one initial reference, then registers the fixed
    * Uuids and the oid so ObjectExporter lookups resolve to this instance. With releaseDelay
    * nonzero, refCount is 2 when construction finishes.
    */
   ExportedObjectProxy(Object target, Object owner) {
      super(target, owner);
      this.serial = instanceCount++;
      this.addReferences(1);
      synchronized(idLock) {
         this.objectId = nextId++;
      }

      ObjectExporter.registerIpid(this.dispatchIpid, this);
      ObjectExporter.registerIpid(this.containerIpid, this);
      ObjectExporter.registerIpid(this.errorInfoIpid, this);
      ObjectExporter.registerIpid(this.connectionPointIpid, this);
      ObjectExporter.registerIpid(this.enumConnectionsIpid, this);
      ObjectExporter.registerOid(this.objectId, this);
      if (ObjectProxy.releaseDelay != 0L) {
         this.addReferences(1);
      }

   }

   /**
    * Reuses a caller-supplied oid and does not advance nextId. No initial reference is taken, so
    * refCount starts at 0, or at 1 when releaseDelay is nonzero.
    */
   ExportedObjectProxy(Object target, long oid, Object owner) {
      super(target, owner);
      this.serial = instanceCount++;
      this.objectId = oid;
      ObjectExporter.registerIpid(this.dispatchIpid, this);
      ObjectExporter.registerIpid(this.containerIpid, this);
      ObjectExporter.registerIpid(this.errorInfoIpid, this);
      ObjectExporter.registerIpid(this.connectionPointIpid, this);
      ObjectExporter.registerIpid(this.enumConnectionsIpid, this);
      ObjectExporter.registerOid(oid, this);
      if (ObjectProxy.releaseDelay != 0L) {
         this.addReferences(1);
      }

   }

   /**
    * Builds a reference on dispatchIpid from the object id, the exporter's start time and the
    * dispatcher's string bindings. The reference's public count is then added to refCount, so the
    * grants it carries are tracked until released.
    */
   StdObjRef createObjRef() {
      StdObjRef objRef = new StdObjRef(this.objectId, ObjectExporter.getStartTime(), PduDispatcher.getStringBindings(), this.dispatchIpid);
      this.addReferences(objRef.getCPublicRefs());
      return objRef;
   }

   /**
    * Same as createObjRef, but for any Uuid this proxy serves. Every interface handed out by
    * createInterfaceRef and handleFindConnectionPoint passes through here and is counted.
    */
   StdObjRef createObjRefFor(Uuid ipid) {
      StdObjRef objRef = new StdObjRef(this.objectId, ObjectExporter.getStartTime(), PduDispatcher.getStringBindings(), ipid);
      this.addReferences(objRef.getCPublicRefs());
      return objRef;
   }

   /**
    * Tests the incoming Uuid in a fixed order: container, sinks, dispatch, error info, connection
    * point, enumeration. A Uuid matching none reaches invokeMethod. The result is null on success,
    * or the AutomationException invokeMethod produced, for the caller to report.
    */
   AutomationException dispatchRequest(NdrReader in, NdrWriter out, Uuid itfUuid, int methodIndex) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      if (itfUuid.equals(this.containerIpid)) {
         this.handleConnectionPointContainerCall(in, out, methodIndex);
         // With Dispatch.flowFlag clear, each matched branch returns here. With it set, control
         // moves on to the next test.
         if (!flowFlag) {
            return null;
         }
      }

      if (this.sinkHandlers.containsKey(itfUuid)) {
         this.handleConnectionPointCall(in, out, methodIndex, itfUuid);
         if (!flowFlag) {
            return null;
         }
      }

      if (itfUuid.equals(this.dispatchIpid)) {
         this.handleIDispatchCall(in, out, methodIndex);
         if (!flowFlag) {
            return null;
         }
      }

      if (itfUuid.equals(this.errorInfoIpid)) {
         this.handleErrorInfoCall(in, out, methodIndex);
         if (!flowFlag) {
            return null;
         }
      }

      if (itfUuid.equals(this.connectionPointIpid)) {
         this.handleSimpleCall(in, out, methodIndex);
         if (!flowFlag) {
            return null;
         }
      }

      if (itfUuid.equals(this.enumConnectionsIpid)) {
         this.handleEnumCall(in, out, methodIndex, itfUuid);
         if (!flowFlag) {
            return null;
         }
      }

      return this.invokeMethod(in, out, itfUuid, methodIndex);
   }

   /**
    * Serves a fixed reply: index 3 writes 1, 1, 1 and index 5 writes 1, 1, 0, with no input read.
    * Any other index is logged and faults with code 1745.
    */
   private void handleSimpleCall(NdrReader in, NdrWriter out, int methodIndex) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      switch (methodIndex) {
         case 3:
            Log.log(2, decodeText("") + this + decodeText(""));
            out.writeLong(1L, decodeText(""), decodeText(""));
            out.writeLong(1L, decodeText(""), decodeText(""));
            out.writeLong(1L, decodeText(""), decodeText(""));
            if (!flowFlag) {
               return;
            }
         case 5:
            Log.log(2, decodeText("") + this + decodeText(""));
            out.writeLong(1L, decodeText(""), decodeText(""));
            out.writeLong(1L, decodeText(""), decodeText(""));
            out.writeLong(0L, decodeText(""), decodeText(""));
            if (!flowFlag) {
               return;
            }
         default:
            break;
      }

      Log.log(1, Messages.translate(Messages.ITYPE_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(methodIndex)));
      throw new FaultReader(1745L);
   }

   /**
    * Index 3 reads one interface Uuid and answers 0 whatever that Uuid is. Every other index
    * faults with 1745.
    */
   private void handleErrorInfoCall(NdrReader in, NdrWriter out, int methodIndex) throws IOException {
      switch (methodIndex) {
         case 3:
            in.begin(decodeText(""));
            Uuid iid = in.readUuid(decodeText(""), decodeText(""));
            in.end();
            Log.log(2, decodeText("") + this);
            Log.log(3, decodeText("") + this + decodeText("") + iid);
            out.begin(decodeText(""));
            out.writeLong(0L, decodeText(""), decodeText(""));
            out.end();
            if (!Dispatch.flowFlag) {
               return;
            }
         default:
            Log.log(1, Messages.translate(Messages.ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED, Integer.toString(methodIndex)));
            throw new FaultReader(1745L);
      }
   }

   /**
    * Indices 5, 6 and 7 run Advise, Unadvise and connection enumeration on the DispatchTable
    * stored under itfUuid. Other indices fault with 1745.
    */
   private void handleConnectionPointCall(NdrReader in, NdrWriter out, int methodIndex, Uuid itfUuid) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      switch (methodIndex) {
         case 5:
            this.handleAdvise(in, out, itfUuid);
            if (!flowFlag) {
               return;
            }
         case 6:
            this.handleUnadvise(in, out, itfUuid);
            if (!flowFlag) {
               return;
            }
         case 7:
            this.handleEnumConnections(in, out, itfUuid);
            if (!flowFlag) {
               return;
            }
         default:
            Log.log(1, Messages.translate(Messages.ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED, Integer.toString(methodIndex)));
            throw new FaultReader(1745L);
      }
   }

   /**
    * Reads a leading unsigned int, then the sink's StdObjRef. It hands the sink to the
    * DispatchTable, which returns the cookie written back ahead of a 0 status. Any failure is
    * logged and rethrown as a RuntimeException before the reply is begun. For an
    * InvocationTargetException, the wrapped cause is reported.
    */
   private void handleAdvise(NdrReader in, NdrWriter out, Uuid itfUuid) throws IOException {
      Log.log(2, decodeText("") + this + decodeText(""));
      in.begin(decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      StdObjRef objRef = new StdObjRef(false, in);
      in.end();
      long cookie = 0L;

      try {
         cookie = ((DispatchTable)this.sinkHandlers.get(itfUuid)).exportDispatch(objRef);
         out.begin(decodeText(""));
         out.writeLong(cookie, decodeText(""), decodeText(""));
         out.writeLong(0L, decodeText(""), decodeText(""));
         out.end();
      } catch (InvocationTargetException e) {
         Log.error(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
         e.getTargetException().printStackTrace();
         throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
      } catch (Exception e) {
         Log.error(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
         e.printStackTrace();
         throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
      }
   }

   /**
    * Reads the cookie and asks the DispatchTable to drop that sink. hr becomes 0 only after
    * releaseDispatch returns. The finally block writes hr even when an exception is propagating,
    * so a failed call still leaves dispExceptionCode in the reply.
    */
   private void handleUnadvise(NdrReader in, NdrWriter out, Uuid itfUuid) throws IOException {
      Log.log(2, decodeText("") + this + decodeText(""));
      in.begin(decodeText(""));
      long cookie = in.readUnsignedInt(decodeText(""), decodeText(""));
      in.end();
      long hr = AutomationException.dispExceptionCode;

      try {
         ((DispatchTable)this.sinkHandlers.get(itfUuid)).releaseDispatch(cookie);
         hr = 0L;
      } catch (IllegalAccessException e) {
         Log.error(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
         throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
      } catch (InvocationTargetException e) {
         Log.error(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e));
         throw new RuntimeException(Messages.translate(Messages.PROXY_NOT_FOUND_OR_NOT_CREATED, e.getTargetException()));
      } finally {
         out.begin(decodeText(""));
         out.writeLong(hr, decodeText(""), decodeText(""));
         out.end();
      }

   }

   /**
    * The request body is empty. The reply carries a fresh call id from out.nextCallId(), then a
    * reference to a new ObjRefMarshaller over this sink's DispatchTable, exported as
    * IID_IENUM_CONNECTIONS, then a 0 status.
    */
   private void handleEnumConnections(NdrReader in, NdrWriter out, Uuid itfUuid) throws IOException {
      Log.log(2, decodeText("") + this + decodeText(""));
      in.begin(decodeText(""));
      in.end();
      out.begin(decodeText(""));
      out.writeLong(out.nextCallId(), decodeText(""), decodeText(""));
      DispatchTable dt = (DispatchTable)this.sinkHandlers.get(itfUuid);
      StdObjRef objRef = ObjectExporter.createObjRef(new ObjRefMarshaller(dt), ErrorUuids.IID_IENUM_CONNECTIONS, null);
      objRef.marshal(out, ErrorUuids.IID_IENUM_CONNECTIONS, false);
      Log.trace(decodeText("") + this.enumConnectionsIpid);
      out.writeLong(0L, decodeText(""), decodeText(""));
      out.end();
   }

   /**
    * Only index 3 is served, by handleEnumNext. It expects this proxy's target to be an
    * ObjRefMarshaller, as for proxies exported around one.
    */
   private void handleEnumCall(NdrReader in, NdrWriter out, int methodIndex, Uuid itfUuid) throws IOException {
      switch (methodIndex) {
         case 3:
            this.handleEnumNext(in, out, itfUuid);
            if (!Dispatch.flowFlag) {
               return;
            }
         default:
            Log.log(1, Messages.translate(Messages.IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED, Integer.toString(methodIndex)));
            throw new FaultReader(1745L);
      }
   }

   /**
    * Reads the requested count cnt and sizes the buffers to min(cnt, ecw.size()). The cast to int
    * is therefore bounded by the marshaller's size. ecw.marshal fills cookies and references and
    * returns how many it fetched.
    */
   private void handleEnumNext(NdrReader in, NdrWriter out, Uuid itfUuid) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      Log.log(2, decodeText(""));
      in.begin(decodeText(""));
      long cnt = in.readUnsignedInt(decodeText(""), decodeText(""));
      ObjRefMarshaller ecw = (ObjRefMarshaller)this.target;
      in.end();
      long[] pCookies = new long[(int)Math.min(cnt, ecw.size())];
      StdObjRef[] ppStdObjRef = new StdObjRef[pCookies.length];
      int fetched = ecw.marshal(itfUuid, pCookies, ppStdObjRef);
      out.begin(decodeText(""));
      // Reply layout: cnt, 0, fetched, each cookie written twice, each non-null reference
      // marshaled as IUnknown, fetched again, then a completion flag.
      out.writeLong(cnt, decodeText(""), decodeText(""));
      out.writeLong(0L, decodeText(""), decodeText(""));
      out.writeLong(fetched, decodeText(""), decodeText(""));
      int idx = 0;
      int checkNext = flowFlag ? 0 : 1;

      // Writes a cookie pair for each fetched entry only, even when the arrays are longer.
      while(checkNext == 0 || idx < fetched) {
         out.writeLong(pCookies[idx], decodeText(""), decodeText(""));
         out.writeLong(pCookies[idx], decodeText(""), decodeText(""));
         ++idx;
         checkNext = 1;
      }

      idx = 0;
      if (flowFlag) {
         checkNext = 0;
      } else {
         checkNext = 1;
      }

      while(checkNext == 0 || idx < fetched) {
         if (ppStdObjRef[idx] != null) {
            ppStdObjRef[idx].forInterface(ErrorUuids.IID_IUNKNOWN, null).marshal(out, ErrorUuids.IID_IUNKNOWN, false);
         }

         ++idx;
         checkNext = 1;
      }

      out.writeLong(fetched, decodeText(""), decodeText(""));
      if (!flowFlag) {
         // The flag is 0 when every requested entry was supplied, else 1. Example: cnt 10 with 3
         // fetched gives 1. The end() call closes the block begun before the counts were written.
         out.writeLong(fetched == cnt ? 0L : 1L, decodeText(""), decodeText(""));
         out.end();
      }
   }

   /**
    * Only index 4 (find connection point) is served. Any other index is logged, a stack trace of a
    * fresh exception is printed to show the call path, and the call faults with 1745.
    */
   private void handleConnectionPointContainerCall(NdrReader in, NdrWriter out, int methodIndex) throws IOException {
      switch (methodIndex) {
         case 4:
            this.handleFindConnectionPoint(in, out);
            if (!Dispatch.flowFlag) {
               return;
            }
         default:
            Log.log(1, Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED, Integer.toString(methodIndex)));

            try {
               throw new Exception();
            } catch (Exception e) {
               e.printStackTrace();
               throw new FaultReader(1745L);
            }
      }
   }

   /**
    * Reads the requested interface Uuid and serves it from the connectionPoints cache when
    * possible. On a miss, the source class and the listener add/remove methods are resolved from
    * the interface name. A connection point is built only when both methods are found.
    */
   private void handleFindConnectionPoint(NdrReader in, NdrWriter out) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      in.begin(decodeText(""));
      Uuid iid = in.readUuid(decodeText(""), decodeText(""));
      in.end();
      Log.log(3, decodeText("") + iid + decodeText("") + this);
      DispatchTable dt = (DispatchTable)this.connectionPoints.get(iid);
      if (dt == null) {
         String itfName = ObjectProxy.interfaceNameOf(iid);
         Class clazz = findSourceClass(itfName);
         Method addmethod = findAddMethod(itfName, listenerKey(clazz));
         Method removeMethod = findRemoveMethod(addmethod);
         if (addmethod != null && removeMethod != null) {
            // The new Uuid is registered before the DispatchTable is built. If construction throws
            // one of the caught exceptions, the table is not stored and the lookup falls through
            // to the failure reply.
            Uuid ipid = new Uuid();
            ObjectExporter.registerIpid(ipid, this);
            Log.log(3, decodeText(""));

            try {
               created: {
                  // With a source class, the table is built from that class. Otherwise it is built
                  // from the type name of the add method's first parameter.
                  if (clazz != null) {
                     dt = new DispatchTable(this.target, addmethod, removeMethod, clazz, ipid, iid);
                     if (!flowFlag) {
                        break created;
                     }
                  }

                  Class[] itfclasses = addmethod.getParameterTypes();
                  dt = new DispatchTable(this.target, addmethod, removeMethod, itfclasses[0].getName(), ipid, iid);
               }

               // The table is stored under its Uuid for call routing and under the interface Uuid
               // for later lookups, so a second request returns the same connection point.
               this.sinkHandlers.put(ipid, dt);
               this.connectionPoints.put(iid, dt);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
               // the interface stays without a connection point
            }
         }
      }

      // The table's owner is read as the connection point's Uuid. createObjRefFor mints a counted
      // reference for it, which is marshaled as IID_ICONNECTION_POINT between a fresh call id and
      // a 0 status.
      if (dt != null) {
         Uuid ipid = (Uuid)dt.getOwner();
         out.begin(decodeText(""));
         out.writeLong(out.nextCallId(), decodeText(""), decodeText(""));
         this.createObjRefFor(ipid).marshal(out, ErrorUuids.IID_ICONNECTION_POINT, false);
         out.writeLong(0L, decodeText(""), decodeText(""));
         out.end();
         if (!flowFlag) {
            return;
         }
      }

      // Failure reply: a 0 where the reference would go, then the status -2147220992.
      Log.error(Messages.translate(Messages.ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED, this));
      out.begin(decodeText(""));
      out.writeLong(0L, decodeText(""), decodeText(""));
      out.writeLong(-2147220992L, decodeText(""), decodeText(""));
      out.end();
   }

   /**
    * Maps a requested interface to a Uuid on this proxy and returns a counted reference for it, or
    * null. IDispatch and IUnknown share dispatchIpid. The enum-variant, collection and
    * type-library branches mint a fresh Uuid on every request, and releaseAll later unregisters
    * these through interfaceDescs.
    */
   StdObjRef createInterfaceRef(Uuid itfUuid) {
      if (itfUuid.equals(ErrorUuids.IID_IENUM_CONNECTIONS) && this.target instanceof ObjRefMarshaller) {
         Log.log(3, decodeText("") + this);
         return this.createObjRefFor(this.enumConnectionsIpid);
      } else if (itfUuid.equals(ErrorUuids.IID_IENUM_VARIANT) && this.target instanceof EnumerationWrapper) {
         Uuid ipid = new Uuid();
         ObjectExporter.registerIpid(ipid, this);
         this.interfaceDescs.put(ipid, InterfaceDesc.find(ErrorUuids.IID_IENUM_VARIANT));
         Log.log(3, decodeText("") + this);
         return this.createObjRefFor(ipid);
      } else if (itfUuid.equals(ErrorUuids.IID_ICONNECTION_POINT_CONTAINER)) {
         Log.log(3, decodeText("") + this);
         return this.createObjRefFor(this.containerIpid);
      } else if (itfUuid.equals(ErrorUuids.IID_IDISPATCH)) {
         Log.log(3, decodeText("") + this);
         return this.createObjRefFor(this.dispatchIpid);
      } else if (itfUuid.equals(ErrorUuids.IID_IUNKNOWN)) {
         Log.log(3, decodeText("") + this);
         return this.createObjRefFor(this.dispatchIpid);
      } else if (itfUuid.equals(ErrorUuids.IID_ISUPPORT_ERROR_INFO)) {
         Log.log(3, decodeText("") + this);
         return this.createObjRefFor(this.errorInfoIpid);
      } else if (itfUuid.equals(ErrorUuids.IID_VB_COLLECTION)) {
         Collectionable cObj = _CollectionProxy.findCollectionable(this.target);
         if (cObj != null) {
            Uuid ipid = new Uuid();
            ObjectExporter.registerIpid(ipid, this);
            this.interfaceDescs.put(ipid, _CollectionProxy.interfaceDesc);
            this.addIntermediary(itfUuid, cObj);
            Log.log(3, decodeText("") + this);
            return this.createObjRefFor(ipid);
         } else {
            Log.log(3, decodeText("") + this);
            return null;
         }
      } else if (itfUuid.equals(ErrorUuids.IID_IENUM_VARIANT)) {
         Log.log(3, decodeText("") + this);
         return null;
      } else {
         // Any other interface must have an InterfaceDesc after searchInterface, and its
         // targetClass must accept this target. Otherwise the error is logged and null is
         // returned.
         this.searchInterface(itfUuid);
         InterfaceDesc interfaceDesc = InterfaceDesc.find(itfUuid);
         if (interfaceDesc != null) {
            if (interfaceDesc.targetClass.isInstance(this.target)) {
               Uuid ipid = new Uuid();
               ObjectExporter.registerIpid(ipid, this);
               this.interfaceDescs.put(ipid, interfaceDesc);
               StdObjRef objRef = this.createObjRefFor(ipid);
               Log.log(3, decodeText("") + ErrorUuids.nameOf(itfUuid) + decodeText("") + this + decodeText("") + objRef);
               return objRef;
            }

            Log.error(Messages.translate(Messages.TARGET_NOT_INTERFACE_DESC_TARGET_CLASS, this.target, interfaceDesc.targetClass));
            if (Dispatch.flowFlag) {
               Log.error(Messages.translate(Messages.INTERFACE_IS_NULL, itfUuid));
            }
         } else {
            Log.error(Messages.translate(Messages.INTERFACE_IS_NULL, itfUuid));
         }

         Log.log(3, decodeText("") + ErrorUuids.nameOf(itfUuid) + decodeText("") + this);
         return null;
      }
   }

   /**
    * Binds a caller-chosen Uuid to this proxy and to the descriptor for itfUuid. Hashtable rejects
    * null values, so an itfUuid with no descriptor makes put throw NullPointerException after the
    * Uuid is registered.
    */
   void registerInterface(Uuid ipid, Uuid itfUuid) {
      ObjectExporter.registerIpid(ipid, this);
      this.interfaceDescs.put(ipid, InterfaceDesc.find(itfUuid));
   }

   /**
    * A Uuid without a descriptor faults with 1745. Otherwise the arguments are read, the member is
    * invoked, and output values and the status are written back. An AutomationException is caught
    * rather than thrown, so out-parameters are still written, followed by its code. It is also
    * returned for the caller.
    */
   private AutomationException invokeMethod(NdrReader in, NdrWriter out, Uuid itfUuid, int methodIndex) throws IOException {
      MemberDesc methodDesc = null;

      try {
         InterfaceDesc interfaceDesc = (InterfaceDesc)this.interfaceDescs.get(itfUuid);
         if (interfaceDesc == null) {
            Object[] arr = new Object[]{Integer.toString(methodIndex), itfUuid, this};
            Log.log(1, Messages.translate(Messages.CALL_METHOD_ON_NONEXISTANT_IPID, arr));
            throw new FaultReader(1745L);
         }

         // A root descriptor whose kind is 7, or that has no typeInfo, serves indices up to 6
         // through the IDispatch handlers. Indices 0 to 2 reach that handler's default and fault.
         if (interfaceDesc.parent == null && methodIndex <= 6 && (interfaceDesc.kind == 7 || interfaceDesc.typeInfo == null)) {
            this.handleIDispatchCall(in, out, methodIndex);
            return null;
         }

         methodDesc = interfaceDesc.getMember(methodIndex);
         Marshaller marshaller = new Marshaller(methodDesc);
         Object[] arguments = marshaller.readArguments(in);
         Object retVal = null;
         AutomationException exception = null;

         try {
            retVal = this.invokeMember(interfaceDesc, methodIndex, arguments);
         } catch (AutomationException e) {
            exception = e;
         }

         marshaller.writeArguments(out, retVal);
         if (exception == null) {
            out.writeLong(0L, decodeText(""), decodeText(""));
            return null;
         } else if (exception instanceof AutomationException) {
            out.writeLong(exception.getCode(), decodeText(""), decodeText(""));
            return AutomationException.fromThrowable(exception);
         } else {
            out.writeLong(2147549445L, decodeText(""), decodeText(""));
            return AutomationException.fromThrowable(exception);
         }
      } catch (FaultReader fault) {
         throw fault;
      } catch (Throwable t) {
         Log.error(Messages.translate(Messages.UNEXPECTED_ERROR_INVOKING, t, methodDesc));
         Log.printStackTrace(t);
         t.printStackTrace();
         throw new FaultReader(AutomationException.unexpectedErrorCode);
      }
   }

   /**
    * Indices 3 to 6 go to type info, type info count, name lookup and Invoke. Any other index
    * faults with 1745.
    */
   private void handleIDispatchCall(NdrReader in, NdrWriter out, int methodIndex) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      switch (methodIndex) {
         case 3:
            this.handleGetTypeInfo(in, out);
            if (!flowFlag) {
               return;
            }
         case 4:
            this.handleGetTypeInfoCount(in, out);
            if (!flowFlag) {
               return;
            }
         case 5:
            this.handleGetIDsOfNames(in, out);
            if (!flowFlag) {
               return;
            }
         case 6:
            this.handleInvoke(in, out);
            if (!flowFlag) {
               return;
            }
         default:
            Log.log(1, Messages.translate(Messages.ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD, Integer.toString(methodIndex), this));
            throw new FaultReader(1745L);
      }
   }

   /**
    * Reads nothing and answers 0 followed by notImplementedCode, so no type information is
    * offered.
    */
   private void handleGetTypeInfo(NdrReader in, NdrWriter out) throws IOException {
      Log.log(2, decodeText("") + this + decodeText(""));
      in.begin(decodeText(""));
      in.end();
      out.begin(decodeText(""));
      out.writeLong(0L, decodeText(""), decodeText(""));
      out.writeLong(AutomationException.notImplementedCode, decodeText(""), decodeText(""));
      out.end();
   }

   /**
    * Consumes two unsigned ints and answers 0 followed by badIndexCode.
    */
   private void handleGetTypeInfoCount(NdrReader in, NdrWriter out) throws IOException {
      Log.log(2, decodeText("") + this + decodeText(""));
      in.begin(decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      in.end();
      out.begin(decodeText(""));
      out.writeLong(0L, decodeText(""), decodeText(""));
      out.writeLong(AutomationException.badIndexCode, decodeText(""), decodeText(""));
      out.end();
   }

   /**
    * Serves exactly one name per request. Any other count replies with dispID 0 and status
    * 2147614727 without parsing the rest. The name is upper-cased before getIdOfName, so "Name"
    * and "NAME" resolve alike.
    */
   private void handleGetIDsOfNames(NdrReader in, NdrWriter out) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      int dispID = -1;
      long hr = AutomationException.unknownNameCode;
      in.begin(decodeText(""));
      in.readUuid(decodeText(""), decodeText(""));
      long cNames = in.readUnsignedInt(decodeText(""), decodeText(""));
      if (cNames != 1L) {
         dispID = 0;
         hr = 2147614727L;
         Log.log(1, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED, this));
         if (!flowFlag) {
            out.begin(decodeText(""));
            out.writeLong(1L, decodeText(""), decodeText(""));
            out.writeLong(dispID, decodeText(""), decodeText(""));
            out.writeLong(hr, decodeText(""), decodeText(""));
            out.end();
            return;
         }
      }

      in.readUnsignedInt(decodeText(""), decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      String name = in.readWideNullTerminated(decodeText("")).toUpperCase();
      in.readUnsignedInt(decodeText(""), decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      in.end();
      dispID = this.getIdOfName(name);
      // Example: getIdOfName returning 2 gives the reply 1, 2, 0. Returning -1 falls through to
      // the reply 1, -1, unknownNameCode.
      if (dispID != -1) {
         hr = 0L;
         Log.log(2, decodeText("") + this + decodeText("") + name + decodeText("") + dispID);
         if (!flowFlag) {
            out.begin(decodeText(""));
            out.writeLong(1L, decodeText(""), decodeText(""));
            out.writeLong(dispID, decodeText(""), decodeText(""));
            out.writeLong(hr, decodeText(""), decodeText(""));
            out.end();
            return;
         }
      }

      Log.log(1, Messages.translate(Messages.IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER, this, name));
      out.begin(decodeText(""));
      out.writeLong(1L, decodeText(""), decodeText(""));
      out.writeLong(dispID, decodeText(""), decodeText(""));
      out.writeLong(hr, decodeText(""), decodeText(""));
      out.end();
   }

   /**
    * Reads the dispatch id and flags, then the arguments, named-argument ids and by-reference
    * arguments, in wire order. It reorders named arguments, invokes, and writes the result. The
    * by-reference Variants are the same objects placed in parameters, so values the invoked member
    * stores in them are what gets sent back.
    */
   private void handleInvoke(NdrReader in, NdrWriter out) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      Variant[] refParameters = null;

      Throwable t;
      try {
         in.begin(decodeText(""));
         int dispID = in.readInt(decodeText(""), decodeText(""));
         in.readUuid(decodeText(""), decodeText(""));
         in.readUnsignedInt(decodeText(""), decodeText(""));
         long flags = in.readUnsignedInt(decodeText(""), decodeText(""));
         int[] namedArgCount = new int[]{0};
         Variant[] parameters = this.readArguments(in, flags, namedArgCount);
         int[] argIndices = this.readArgIndices(in, namedArgCount[0]);
         int refArgCount = (int)in.readUnsignedInt(decodeText(""), decodeText(""));
         int[] refArgIndices = new int[refArgCount];
         refParameters = this.readVariantArgs(in, parameters, refArgIndices);
         this.restoreVariants(parameters, argIndices, flags);
         Variant retVal = this.performIDispatchInvoke(dispID, flags, parameters);

         // by-reference slots whose parameter was cleared are sent back empty
         int i = 0;
         int checkNext = flowFlag ? 0 : 1;
         while(checkNext == 0 || i < refArgCount) {
            if (parameters[parameters.length - refArgIndices[i] - 1] == null) {
               refParameters[i] = null;
            }

            ++i;
            checkNext = 1;
         }

         this.writeInvokeResult(out, null, retVal, refParameters);
         return;
      } catch (AutomationException ae) {
         this.writeInvokeResult(out, ae, null, refParameters);
         return;
      } catch (Throwable e) {
         t = e;
      }

      Log.error(Messages.translate(Messages.UNEXPECTED_ERROR_AT_STAGE, Integer.toString(-1), t));
      t.printStackTrace();
      throw new FaultReader(AutomationException.unexpectedErrorCode);
   }

   /**
    * Skips two header words, reads the argument count, and returns the named-argument count
    * through the one-element array. It then skips one word per argument before reading the
    * Variants, each aligned to 8.
    */
   private Variant[] readArguments(NdrReader in, long flags, int[] namedArgCount) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      in.begin(decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      int arglen = (int)in.readUnsignedInt(decodeText(""), decodeText(""));
      Variant[] args = new Variant[arglen];
      namedArgCount[0] = (int)in.readUnsignedInt(decodeText(""), decodeText(""));
      in.readUnsignedInt(decodeText(""), decodeText(""));
      int i = 0;
      int checkNext = flowFlag ? 0 : 1;

      while(checkNext == 0 || i < arglen) {
         in.readUnsignedInt(decodeText(""), decodeText(""));
         ++i;
         checkNext = 1;
      }

      i = arglen - 1;
      if (flowFlag) {
         checkNext = 0;
      } else {
         checkNext = 1;
      }

      // Variants are stored from the last index down, so the first one on the wire lands at the
      // highest index. Example: with arglen 3, the first Variant read goes to args[2] and the last
      // to args[0].
      while(checkNext == 0 || i >= 0) {
         in.align(8);
         args[i] = new Variant(decodeText("") + i);
         args[i].readFrom(in);
         --i;
         checkNext = 1;
      }

      // When alignmentPadding(8) reports 4 or more, only 4-byte alignment is applied. Otherwise
      // the reader moves to the next 8-byte boundary.
      if (in.alignmentPadding(8) >= 4) {
         in.align(4);
         if (flowFlag) {
            in.align(8);
         }
      } else {
         in.align(8);
      }

      in.end();
      return args;
   }

   /**
    * A count of 0 returns null, which restoreVariants treats as no reordering. Otherwise one
    * leading count word is skipped and qty ids are read as ints.
    */
   int[] readArgIndices(NdrReader in, int qty) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      if (qty == 0) {
         return null;
      } else {
         int[] args = new int[qty];
         in.readUnsignedInt(decodeText(""), decodeText(""));

         int k = 0;
         int checkNext = flowFlag ? 0 : 1;
         while(checkNext == 0 || k < qty) {
            args[k] = (int)in.readUnsignedInt(decodeText(""), decodeText(""));
            ++k;
            checkNext = 1;
         }

         return args;
      }
   }

   /**
    * Moves every argument into a copy and clears parameters. It then puts input[len-k-1] at
    * position argIndices[k], undoing the reversed storage from readArguments. Example: parameters
    * [a,b] with argIndices [1,0] stay [a,b]. Parameters [a,b,c] with argIndices [0] become
    * [c,null,null]. Each index must be below parameters.length.
    */
   void restoreVariants(Variant[] parameters, int[] argIndices, long flags) {
      boolean flowFlag = Dispatch.flowFlag;
      if (argIndices != null) {
         Variant[] input = new Variant[parameters.length];

         int k = 0;
         int checkNext = flowFlag ? 0 : 1;
         while(checkNext == 0 || k < parameters.length) {
            input[k] = parameters[k];
            parameters[k] = null;
            ++k;
            checkNext = 1;
         }

         // With flag bit 4 set and a single named id, that id is forced to 0. Example: [x,v] with
         // argIndices [5] becomes [v,null].
         if ((flags & 4L) != 0L && argIndices.length == 1) {
            argIndices[0] = 0;
         }

         k = 0;
         checkNext = flowFlag ? 0 : 1;
         while(checkNext == 0 || k < argIndices.length) {
            parameters[argIndices[k]] = input[input.length - k - 1];
            ++k;
            checkNext = 1;
         }

      }
   }

   /**
    * Reads one index per by-reference argument and skips the pointer words that follow. It then
    * reads each Variant, aligned to 8, into a fresh object. That object goes both into the
    * returned array and into parameters at the mirrored slot length-idx-1. Example: with 3
    * parameters and index 0, slot 2 is replaced.
    */
   private Variant[] readVariantArgs(NdrReader in, Variant[] parameters, int[] refArgIndices) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      in.readUnsignedInt(decodeText(""), decodeText(""));
      int refArgCount = refArgIndices.length;
      int j = 0;
      int checkNext = flowFlag ? 0 : 1;

      while(checkNext == 0 || j < refArgCount) {
         refArgIndices[j] = (int)in.readUnsignedInt(decodeText(""), decodeText("") + j + "");
         ++j;
         checkNext = 1;
      }

      in.readUnsignedInt(decodeText(""), decodeText(""));
      if (refArgCount > 0) {
         // A first pointer word of 0 is followed by one extra word that is skipped. The loop below
         // skips one word for each remaining by-reference argument.
         if (in.readUnsignedInt(decodeText(""), decodeText("")) == 0) {
            in.readUnsignedInt(decodeText(""), decodeText(""));
         }

         j = 1;
         checkNext = flowFlag ? 0 : 1;

         while(checkNext == 0 || j < refArgCount) {
            in.readUnsignedInt(decodeText(""), decodeText(""));
            ++j;
            checkNext = 1;
         }
      }

      Variant[] out = new Variant[refArgCount];
      j = 0;
      checkNext = flowFlag ? 0 : 1;

      while(checkNext == 0 || j < refArgCount) {
         in.align(8);
         int idx = parameters.length - refArgIndices[j] - 1;
         Variant v = new Variant(decodeText("") + idx);
         out[j] = v;
         parameters[idx] = v;
         parameters[idx].readFrom(in);
         ++j;
         checkNext = 1;
      }

      return out;
   }

   /**
    * Writes the Invoke reply: pointer, 1, the return Variant or an empty one, 0, pointer, then an
    * error record. The record holds two zero shorts, two zero longs, hr, and the source,
    * description and help-file strings. After that come the by-reference section and hr again.
    * With ae null, hr is 0 and the strings are null.
    */
   void writeInvokeResult(NdrWriter out, AutomationException ae, Variant retVal, Variant[] args) throws IOException {
      boolean flowFlag = Dispatch.flowFlag;
      out.begin(decodeText(""));
      out.writePointer(decodeText(""), decodeText(""));
      out.writeLong(1L, decodeText(""), decodeText(""));
      if (retVal == null) {
         Variant.writeEmpty(out);
         if (flowFlag) {
            retVal.writeTo(out);
         }
      } else {
         retVal.writeTo(out);
      }

      out.writeLong(0L, decodeText(""), decodeText(""));
      out.writePointer(decodeText(""), decodeText(""));
      long hr = 0L;
      String src = null;
      String desc = null;
      String helpFile = null;
      if (ae != null) {
         hr = ae.getCode();
         desc = ae.getDescription();
         src = ae.getSource();
         helpFile = decodeText("");
      }

      out.begin(decodeText(""));
      out.writeShort(0, decodeText(""), decodeText(""));
      out.writeShort(0, decodeText(""), decodeText(""));
      out.writeLong(0L, decodeText(""), decodeText(""));
      out.writeLong(0L, decodeText(""), decodeText(""));
      out.writeLong(hr, decodeText(""), decodeText(""));
      out.writeWideString(src, decodeText(""));
      out.writeWideString(desc, decodeText(""));
      out.writeWideString(helpFile, decodeText(""));
      out.end();
      out.writeLong(0L, decodeText(""), decodeText(""));
      // Each by-reference slot first gets a pointer, or 0 when its Variant is null or is a
      // dispatch/unknown Variant holding no interface. After padding to 8, bodies are written for
      // the slots that got a pointer. Both loops apply the same test so pointers and bodies stay
      // in step. Example: [x, empty-dispatch] writes pointer, 0, then only x.
      if (args != null && args.length > 0) {
         out.writeLong(args.length, decodeText(""), decodeText(""));
         int k = 0;
         int checkNext = flowFlag ? 0 : 1;

         while(checkNext == 0 || k < args.length) {
            if (args[k] != null && (args[k].getVT() != Variant.VT_DISPATCH || args[k].getVARIANT() != null) && (args[k].getVT() != Variant.VT_UNKNOWN || args[k].getVARIANT() != null)) {
               out.writePointer(decodeText(""), decodeText(""));
               if (flowFlag) {
                  out.writeLong(0L, decodeText(""), decodeText(""));
               }
            } else {
               out.writeLong(0L, decodeText(""), decodeText(""));
            }

            ++k;
            checkNext = 1;
         }

         out.writePadding(8);
         k = 0;
         if (flowFlag) {
            checkNext = 0;
         } else {
            checkNext = 1;
         }

         while(checkNext == 0 || k < args.length) {
            if (args[k] != null && (args[k].getVT() != Variant.VT_DISPATCH || args[k].getVARIANT() != null) && (args[k].getVT() != Variant.VT_UNKNOWN || args[k].getVARIANT() != null)) {
               args[k].writeTo(out);
            }

            ++k;
            checkNext = 1;
         }
      } else {
         // With no by-reference arguments, a single 0 stands for the empty section.
         out.writeLong(0L, decodeText(""), decodeText(""));
      }

      out.writeLong(hr, decodeText(""), decodeText(""));
      out.end();
   }

   /**
    * Drops one reference. Reaching zero runs the full teardown in releaseAll.
    */
   void release() {
      this.releaseReferences(1L);
   }

   /**
    * Serializes hr alone as a 64-bit value with a fresh NdrWriter and returns its bytes.
    */
   private byte[] buildPacket(long hr) throws IOException {
      NdrWriter out = new NdrWriter(true, null);
      out.writeHyper(hr, null, null);
      return out.getBytes();
   }

   /**
    * Clears the target reference when the proxy is collected.
    */
   protected void finalize() {
      this.target = null;
   }

   // reverses the repeating five-value XOR mask applied to the class's strings
   private static String decodeText(String text) {
      char[] ch = text.toCharArray();
      int r = 0;

      for(int len = ch.length; r < len; ++r) {
         char c = ch[r];
         int add;
         switch(r % 5) {
            case 0:
               add = 117;
               break;
            case 1:
               add = 18;
               break;
            case 2:
               add = 55;
               break;
            case 3:
               add = 17;
               break;
            default:
               add = 18;
         }

         int c1 = c ^ add;
         ch[r] = (char)c1;
      }

      return new String(ch);
   }
}
