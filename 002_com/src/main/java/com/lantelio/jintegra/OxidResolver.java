package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Client side access to the OXID resolver at a given address. It also
* pings the OXIDs in use at that address.
* <p>
* There is one instance per address, kept in a static table.
*/
final class OxidResolver implements Executable {
    /**
     * Interval in milliseconds between pings etc.
     */
    private final static int PING_INTERVAL_MS = 10000;

    /**
     * The address this resolver is communicating with.
     */
    private ExporterHost address;

    /**
     * Whether to run a thread for pinging etc.
     */
    static boolean schedulePings = Dispatch.isSchedulingEnabled();

    /**
     * The currently active oxid resolvers.
     */
    private static Hashtable resolvers = new Hashtable();

    private Object lock  = new Object();

    /**
     * The entries for the remote object exporters, indexed by OXID.
     */
    private Hashtable entriesByOxid = new Hashtable();

    /**
     * Major DCOM version server reported using.
     */
    int majorVersion = 5;

    /**
     * Minor DCOM version server reported using.
     */
    int minorVersion = 4;

    /**
     * Set when the resolvers are shut down.
     */
    private static boolean shutdown = false;

    /**
     * Time used to schedule the next complex ping.
     */
    long lastCleanupTime = 0;

    /**
     * Interval in milliseconds between complex pings.
     */
    private final static long CLEANUP_INTERVAL_MS = 120000;

    /**
     * The OXIDs we pinged last time.
     */
    private Vector pingedOxids;

    /**
     * The set id returned by the last complex ping (0 if there is none).
     */
    private long pingSequence = 0;

    /**
     * Counter for ping sequence numbers.
     */
    private int sequenceCounter;

    /**
     * Get the address used by this resolver.
     */
    ExporterHost getAddress() {
  return address;
    }

    /**
     * Get a readable identifier for this resolver.
     */
    public String toString() {
  return
      ErrorMessages.translate(ErrorMessages.REM_OXID_RESOLVER_TO_STRING, address);
    }

    /**
     * Create an OxidResolver to get remote objects belonging to hosts accessed
     * with address.
     */
    private OxidResolver(ExporterHost address) {
  Log.log(3, decode("")+address); //$NON-NLS-1$
  this.address = address;
    }

    /**
     * Show the stats of the current resolvers.
     */
    static void printStats(PrintStream out) {
  out.println(decode("")+resolvers.size()); //$NON-NLS-1$
  int i = 0;
  for(Enumeration e = resolvers.elements(); e.hasMoreElements(); ) {
      OxidResolver r = (OxidResolver)e.nextElement();
      out.println(decode("")+i++ //$NON-NLS-1$
            +decode("")+r.entriesByOxid.size()); //$NON-NLS-1$
  }
    }

    /**
     * Get the resolver for a given address.
     */
    static synchronized OxidResolver forAddress(ExporterHost address, AuthInfo auth) throws IOException {
  OxidResolver ret =  (OxidResolver)resolvers.get(address);
  if(ret == null) {
      ret = new OxidResolver(address);
      if(schedulePings)
    Dispatch.getExecutor().executeRepeatedly(ret, PING_INTERVAL_MS);
      resolvers.put(address, ret);
  }
  return ret;
    }

    /**
     * Get the resolver for a given hostname.
     */
    static synchronized OxidResolver forHostname(String hostname) throws IOException {
  if (hostname.indexOf("") == -1) { //$NON-NLS-1$
      // Use the numeric address when the name can be resolved.
      try {
          InetAddress localMachine = InetAddress.getByName(hostname);
          hostname = localMachine.getHostAddress();
      } catch (Throwable ignore) { }
      hostname += decode(""); //$NON-NLS-1$
  }
  ExporterHost address = new ExporterHost();
  address.addStringBinding(7, hostname);
  OxidResolver ret =  (OxidResolver)resolvers.get(address);
  if(ret == null) {
      ret = new OxidResolver(address);
      if(schedulePings)
    Dispatch.getExecutor().executeRepeatedly(ret, PING_INTERVAL_MS);
      resolvers.put(address, ret);
  }
  return ret;
    }

    /**
     * Get, creating if necessary, the entry that represents a RemObjectExporter
     * currently exported by a remote ObjectExporter.
     */
    synchronized RemoteObjectExporter getEntry(long oxid) throws IOException {
 RemoteObjectExporter ret = (RemoteObjectExporter)entriesByOxid.get(new Long(oxid));
  if(ret != null) return ret;
  ret = new RemoteObjectExporter(oxid, this);
  entriesByOxid.put(new Long(oxid), ret);
  return ret;
    }
    
    /**
     * Remove one of the RemoteObjectExporters and log the removal.
     * 
     * @param oxid The oxid of the RemObjectExporter we wish to remove.
     */
    synchronized void removeEntry(long oxid) {
  RemoteObjectExporter disconnectedExporter = ((RemoteObjectExporter) entriesByOxid.get(new Long(oxid)));
  entriesByOxid.remove(new Long(oxid));
  Log.logWarning(decode("")+disconnectedExporter); //$NON-NLS-1$
    }

    /**
     * Use a ResolveOxidCall to resolve the OXID of an entry and store the
     * result in the entry.
     */
    void pingEntry(RemoteObjectExporter entry, AuthInfo auth) throws IOException {
        ResolveOxidCall rc = new ResolveOxidCall(entry.getExporterId());
  rc.invoke(ConnectionHandler2.getConnection(address, InterfaceRegistry.IID_IOXID_RESOLVER,
            auth), null, 0, InterfaceRegistry.IID_IOXID_RESOLVER);
  entry.setBindings(rc.getIpid(), rc.getBindings());

    }

    /**
     * Add an entry from an OBJREF.
     */
    synchronized RemoteObjectExporter addEntry(long oxid, Uuid exporterId, ExporterHost address) {
  RemoteObjectExporter ret = (RemoteObjectExporter)entriesByOxid.get(new Long(oxid));
  if(ret != null) {
      return ret;
  }
  ret = new RemoteObjectExporter(oxid, exporterId, address, this);
  entriesByOxid.put(new Long(oxid), ret);
  return ret;
    }

    /**
     * Major version in use with remote client.
     */
    int getMajorVersion() {
  return majorVersion;
    }

    /**
     * Minor version in use with remote client.
     */
    int getMinorVersion() {
  return minorVersion;
    }

    /**
     * Activate an object of class clsid at this address and return a
     * reference to its interface iid. The resolver of the address returned
     * by the activation is updated with the version and bindings received.
     *
     * @param clsid CLSID of the class to activate.
     * @param iid IID of the interface desired.
     * @param authInfo authentication data for the call.
     * @return a reference to the interface of the created object.
     */
    StdObjRef resolveOxid(Uuid clsid, Uuid iid, AuthInfo authInfo) throws IOException, AutomationException {
        ConnectionHandler2 connection = ConnectionHandler2.getConnection(address, InterfaceRegistry.IID_IOXID_RESOLVER, authInfo);

        Log.log(2, decode("")+address+//$NON-NLS-1$
                      decode("")+clsid+""+iid);//$NON-NLS-1$//$NON-NLS-2$
        ActivationCall rc = new ActivationCall(clsid, iid);
        rc.setVersion(majorVersion, 1);
        rc.invoke(connection, null, 0, InterfaceRegistry.IID_IREMOTE_ACTIVATION);
        if(rc.versionMinor < minorVersion) {
            minorVersion = rc.versionMinor;
            Log.logWarning(decode("")+minorVersion);//$NON-NLS-1$
        }
        ExporterHost foundAddress = rc.getObjRef().getExporterHost();
        ConnectionHandler2.registerAlias(foundAddress, address);
        OxidResolver resolver = forAddress(foundAddress, authInfo);

        // Set up the resolver of the found address with the address and
        // version info used here.
        resolver.address = foundAddress;
        resolver.majorVersion = majorVersion;
        resolver.minorVersion = minorVersion;

        // Record the bindings received for the returned OXID.
        RemoteObjectExporter roe = resolver.getEntry(rc.getOxid());
        roe.setBindings(rc.getIpid(), rc.getBindings());

        return rc.getObjRef();
    }

    /**
     * Shut down all resolvers and the entries they manage.
     */
    static void shutdownAll() {
  Log.log(3, decode("")); //$NON-NLS-1$
  shutdown = true;
  for(Enumeration e = resolvers.elements(); e.hasMoreElements(); ) {
      ((OxidResolver)e.nextElement()).shutdownEntries();
  }
    }

    /**
     * Shut down the entries of this resolver.
     */
    private void shutdownEntries() {
  shutdown = true;
  for(Enumeration e = entriesByOxid.elements(); e.hasMoreElements(); ) {
      ((RemoteObjectExporter)e.nextElement()).shutdown();
  }
    }

    /**
     * Periodic task: let each entry do its checks and run a complex ping
     * when one is due.
     */
    public void execute() {
  for(Enumeration e = entriesByOxid.elements(); e.hasMoreElements(); ) {
      RemoteObjectExporter entry = (RemoteObjectExporter)e.nextElement();
      entry.checkPings();
  }
  long now = System.currentTimeMillis();
  if(now - lastCleanupTime >= CLEANUP_INTERVAL_MS) {
      lastCleanupTime = now + CLEANUP_INTERVAL_MS;
      pingAll();
  }
    }

    /**
     * Ping the OXIDs in use at this address. The first call sets up a ping
     * set with a complex ping; later calls send a complex ping with the
     * changes to the set, or a simple ping if the set is unchanged.
     * On an error the ping set id is cleared so a new set is started.
     */
    private void pingAll() {
        // Collect the OXIDs currently in use.
        Vector newOxids = new Vector();
        for(Enumeration e = entriesByOxid.elements(); e.hasMoreElements(); ) {
            RemoteObjectExporter entry = (RemoteObjectExporter)e.nextElement();
            entry.addUniqueKeys(newOxids);
        }

        // No ping set yet: start one with all OXIDs.
        if(pingSequence == 0) {
      // Nothing to ping.
      if(newOxids.size() == 0) return;
      ConnectionPointList pc = new ConnectionPointList(newOxids,
            new Vector(), pingSequence, sequenceCounter++);
      try {
          Log.log(2, ""+this+ //$NON-NLS-1$
                  decode("")+newOxids); //$NON-NLS-1$
          pc.invoke(ConnectionHandler2.getConnection(address, InterfaceRegistry.IID_IOXID_RESOLVER, null),
                    null, 0, InterfaceRegistry.IID_IOXID_RESOLVER);
          if(pc.seq != 0)
              throw new AutomationException(pc.seq);
          pingedOxids = newOxids;
    pingSequence = pc.getOid();
          Log.log(2, ""+this+//$NON-NLS-1$
                     decode("")+pingSequence);//$NON-NLS-1$
      } catch(IOException e) {
          Log.logWarning(ErrorMessages.translate(ErrorMessages.ERROR_PERFORMING_INITIAL_COMPLEX_PING, this, e));
      }
      return;
        }

        // Work out the OXIDs added to and removed from the ping set.
        Vector addedOxids = new Vector();
  Vector unpingedOxids = new Vector();
        for(Enumeration e = newOxids.elements(); e.hasMoreElements(); ) {
            Object oid = e.nextElement();
      if(!pingedOxids.contains(oid))
    addedOxids.addElement(oid);
  }

  // Entries of the last ping that are no longer in use.
  for(Enumeration e = pingedOxids.elements(); e.hasMoreElements(); ) {
      Object oid = e.nextElement();
      if(!newOxids.contains(oid))
    unpingedOxids.addElement(oid);
  }

        // A changed set needs a complex ping, otherwise a simple ping is sent.
  if(addedOxids.size() != 0 || unpingedOxids.size() != 0) {

            // Send the changes to the ping set.
            ConnectionPointList pc = new ConnectionPointList(addedOxids,
            unpingedOxids, pingSequence, sequenceCounter++);
      try {
    for(Enumeration e = addedOxids.elements(); e.hasMoreElements(); ) {
        Object oid = e.nextElement();
        pingedOxids.addElement(oid);
    }
    for(Enumeration e = unpingedOxids.elements(); e.hasMoreElements(); ) {
        Object oid = e.nextElement();
        pingedOxids.removeElement(oid);
    }
          Log.log(2, ""+this+ //$NON-NLS-1$
            decode("")+pingSequence+ //$NON-NLS-1$
                    decode("")+addedOxids+ //$NON-NLS-1$
                    decode("")+unpingedOxids);//$NON-NLS-1$
          pc.invoke(ConnectionHandler2.getConnection(address, InterfaceRegistry.IID_IOXID_RESOLVER, null),
                    null, 0, InterfaceRegistry.IID_IOXID_RESOLVER);
          if(pc.seq != 0) {
            pingSequence = 0;
          throw new AutomationException(pc.seq);
    }
      } catch(IOException e) {
    pingSequence = 0;
          Log.logWarning(ErrorMessages.translate(ErrorMessages.ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING,
          this, e));
    }
        } else if(pingedOxids.size() != 0) {
      Rpc sc = new ReleaseCall(pingSequence);
      try {
    Log.log(2, ""+this+ //$NON-NLS-1$
            decode("")+pingSequence);//$NON-NLS-1$
          sc.invoke(ConnectionHandler2.getConnection(address, InterfaceRegistry.IID_IOXID_RESOLVER, null),
                    null, 0, InterfaceRegistry.IID_IOXID_RESOLVER);
      } catch(IOException e) {
    pingSequence = 0;
    Log.logWarning(ErrorMessages.translate(ErrorMessages.ERROR_PERFORMING_SIMPLE_PING, this, e));
      }
  }
    }

   /**
    * Decode an encoded string literal.
    */
   private static String decode (String p) {
      char[] chars = p.toCharArray();
      int le = chars.length;
      for (int i = 0; i < le; i++) {
         int x;
         switch (i%5) {
         case 0: x=0x3d; break;
         case 1: x=0x18; break;
         case 2: x=0x02; break;
         case 3: x=0x04; break;
         default: x=0x43; break;
            }
         chars[i] ^= x;
      }
      return new String(chars);
   }



}
