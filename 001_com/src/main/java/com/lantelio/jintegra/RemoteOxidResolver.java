package com.lantelio.jintegra;

import com.lantelio.spi.Executable;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents the OXID resolver of a remote host
 */
final class RemoteOxidResolver implements Executable
{
	private static final int PING_PERIOD = 10*1000;
	
	private NetworkAddress address;
	static int sharedVersion = 4;
	static boolean autoPing = Dispatch.isAutoPingEnabled(); 
	private static Hashtable exporters = new Hashtable();
	
	private Object lock = new Object();
	private Hashtable pingEntries = new Hashtable();
	int majorVersion = 5;
	int minorVersion = 4;
	
	private static boolean shutdown;
	
	long lastPingTime;
	
	private static final long FULL_PING_INTERVAL = 2*60*1000;           //  2 minutes
	
	private Vector pingedOids;
	
	private long pingSetId;
	
	private int callCount;
	
	
	
	/**
     * Returns the address of this oxid resolver
     */
    NetworkAddress getAddress()
    {
        return address;
    }
    
    
    /**
     * Returns a string representation of this object
     */
    public String toString()
    {
        return Messages.translate(Messages.REM_OXID_RESOLVER_TO_STRING, address);
    }
    
    
    /**
     * Create a new oxid resolver for a remote host
     */
    private RemoteOxidResolver(NetworkAddress address)
    {
        Log.log(3, decodeString("") + address);
        this.address = address;
        this.minorVersion = sharedVersion;
    }
    
    
    /**
     * Dump a summary of the object exporter contents to the given stream
     */
    static void dump(PrintStream s)
    {
        s.println(decodeString("") + exporters.size());
        
        int index = 0;
        
        for (Enumeration e = exporters.elements(); e.hasMoreElements(); )
        {
            RemoteOxidResolver r = (RemoteOxidResolver) e.nextElement();
            s.println(decodeString("") + (index++) + decodeString("") + r.pingEntries.size());
        }
    }   
    
    
    /**
     * Returns the exporter for a specific host address, creating one if necessary
     */
    static synchronized RemoteOxidResolver getExporter(NetworkAddress address, AuthInfo auth)
        throws IOException
    {
        RemoteOxidResolver resolver = (RemoteOxidResolver) exporters.get(address);

        if (resolver == null)
        {
            resolver = new RemoteOxidResolver(address);
            if (autoPing)
            	Dispatch.getExecutor().executeRepeatedly(resolver,PING_PERIOD);
            exporters.put(address, resolver);
        }
        
        return resolver;
    }
    
    
    /**
     * Returns the exporter for a specific named host, creating one if necessary
     */
    static synchronized RemoteOxidResolver getExporterByHost(String hostName)
        throws IOException
    {
        // translate hostname string to IP address
        if (hostName.indexOf("[") == -1)
        {
            try
            {
                InetAddress a = InetAddress.getByName(hostName);
                hostName = a.getHostAddress();
            }
            catch (Throwable e) {}

            hostName += decodeString("");
        }

        NetworkAddress address = new NetworkAddress();
        address.addStringBinding(NetworkAddress.TOWER_NCACN_IP_TCP, hostName);
        
        RemoteOxidResolver resolver = (RemoteOxidResolver) exporters.get(address);

        if (resolver == null)
        {
            resolver = new RemoteOxidResolver(address);
            if (autoPing)
            	Dispatch.getExecutor().executeRepeatedly(resolver,PING_PERIOD);
            exporters.put(address, resolver);
        }
        
        return resolver;
    }
        
    
    
    /**
     * Gets an oxid bucket from a remote oxid resolver
     */
    synchronized ObjectPing getPingEntry(long oxidBucketKey)
        throws IOException
    {
        ObjectPing pingEntry = (ObjectPing) pingEntries.get(new Long(oxidBucketKey));
        
        if (pingEntry == null)
        {
            pingEntry = new ObjectPing(oxidBucketKey, this);
            pingEntries.put(new Long(oxidBucketKey), pingEntry);
        }
        
        return pingEntry;
    }
    

    /**
     * Removes a bucket when all OXIDs have been deleted
     */
    synchronized void removePingEntry(long oxidBucket)
    {
        ObjectPing pingEntry = (ObjectPing) pingEntries.get(new Long(oxidBucket));
        
        pingEntries.remove(new Long(oxidBucket));
        
        Log.logWarning(decodeString("") + pingEntry);
    }
    
    void pingEntry(ObjectPing pingEntry, AuthInfo auth) throws IOException
    {
        PingRequest request = new PingRequest(pingEntry.getExporterId());

        ConnectionHandler2 conn =
        	ConnectionHandler2.getConnection(address, ErrorUuids.IID_IOXID_RESOLVER, auth);
        
        request.invoke(conn, null, 0, ErrorUuids.IID_IOXID_RESOLVER);

        pingEntry.updateEndpoint(request.getIpid(), request.getDualStringArray());
    }
    
    
    /**
     * Gets an oxid bucket object from a remote oxid resolver
     */
    synchronized ObjectPing getOrCreateEntry(
        long oxidBucketKey,
        Uuid ipidRemUnknown,
        NetworkAddress address
    )
    {
        ObjectPing pingEntry = (ObjectPing) pingEntries.get(new Long(oxidBucketKey));
        
        if (pingEntry != null)
        {
            return pingEntry;
        }

        pingEntry = new ObjectPing(oxidBucketKey, ipidRemUnknown, address, this);

        pingEntries.put(new Long(oxidBucketKey), pingEntry);

        return pingEntry;
    }
    
    
    /**
     * Returns the major version used to talk to this host
     */
    int getMajorVersion() { return majorVersion; }
    
    
    /**
     * Returns the minor version used to talk to this host
     */
    int getMinorVersion() { return minorVersion; }
    
    
    /**
     * Issues a remote activation request to this oxid resolver
     */
    StdObjRef remoteActivate(Uuid clsid, Uuid iid, AuthInfo auth)
        throws IOException, AutomationException
    {
        ConnectionHandler2 conn = ConnectionHandler2.getConnection(address,
        		ErrorUuids.IID_IOXID_RESOLVER, auth);
        
        Log.log(2, decodeString("") + address + decodeString("") + clsid + "" + iid);
        
        ActivationRequest rpc = new ActivationRequest(clsid, iid);

        rpc.setVersion(majorVersion, 1);
        rpc.invoke(conn, null, 0, ErrorUuids.IID_IREMOTE_ACTIVATION);

        // check the negotiated version information and roll down to the lower one
        
        if (rpc.minorVersion < minorVersion)
        {
            minorVersion = rpc.minorVersion;
            sharedVersion = minorVersion;
            Log.logWarning(decodeString("") + minorVersion);
        }

        NetworkAddress newAddress = rpc.getStdObjRef().getResolverAddress();
        ConnectionHandler2.associate(newAddress, address);
        RemoteOxidResolver resolver = getExporter(newAddress, auth);
        resolver.address = newAddress;
        resolver.majorVersion = majorVersion;
        resolver.minorVersion = minorVersion;
        resolver.getPingEntry(rpc.getOxid()).updateEndpoint(rpc.getIpid(), rpc.getDualStringArray());
        
        return rpc.getStdObjRef();
    }
    
    
    /**
     * Shut down all object exporters, preparing for permanent
     * shutdown of Jintegra
     */
    static void shutdownAll()
    {
        Log.log(3, decodeString(""));
        shutdown = true;

        for (Enumeration e = exporters.elements(); e.hasMoreElements(); )
        {
            RemoteOxidResolver r = (RemoteOxidResolver) e.nextElement();
            r.shutdown();
        }
    }
        
    
    /**
     * Shut down the exporter for this host
     */
    private void shutdown()
    {
        shutdown = true;
        
        for (Enumeration e = pingEntries.elements(); e.hasMoreElements(); )
        {
            ObjectPing oxidBucket = (ObjectPing) e.nextElement();
            oxidBucket.releaseAllRefs();
        }
    }
    

    /**
     * Check for remote ping failures
     */
    public void execute()
    {
        //... see if any individual oxid buckets have expired
        
        for (Enumeration e = pingEntries.elements(); e.hasMoreElements(); )
        {
            ObjectPing oxidBucket = (ObjectPing) e.nextElement();
            oxidBucket.flushBatchedRefs();
        }
        
        long nowSysTime = System.currentTimeMillis();
        
        //... if time, do the complex ping
        
        if  (nowSysTime - lastPingTime >= FULL_PING_INTERVAL)
        {
            //... time to ping
            
            lastPingTime = nowSysTime;

            pingObjects();
        }
    }
    
    
    /**
     * Ping all the objects in an exporter to see if they are
     * still in use
     */
    private void pingObjects()
    {
        Vector uniqueIpids = new Vector();
        
        //... build an exhaustive list of all IPIDs
        
        for (Enumeration e = pingEntries.elements(); e.hasMoreElements(); )
        {
            ObjectPing oxidBucket = (ObjectPing) e.nextElement();
            oxidBucket.addMissingKeys(uniqueIpids);
        }
        
        //... if no ping set has been established yet,
        //... do an initial exhaustive ping
        
        if (pingSetId == 0)
        {
            //... do initial exhaustive ping. If empty set then bail out at once
            
            if (uniqueIpids.size() == 0) return;
            
            RefChangeRequest rpc = new RefChangeRequest(
            		uniqueIpids, new Vector(), pingSetId, callCount++);
            
            try
            {
                Log.log(2, "" + this + decodeString("") + uniqueIpids);
                
                rpc.invoke(ConnectionHandler2.getConnection(
                		address, ErrorUuids.IID_IOXID_RESOLVER, null), null,0, ErrorUuids.IID_IOXID_RESOLVER);
                
                if (rpc.token != 0)
                {
                    throw new AutomationException(rpc.token);
                }
                
                pingedOids = uniqueIpids;
                
                pingSetId = rpc.getCookie();
                
                Log.log(2, "" + this + decodeString("") + pingSetId);
            }
            catch (IOException e)
            {
                Log.logWarning(Messages.translate(Messages.ERROR_PERFORMING_INITIAL_COMPLEX_PING, this, e));
            }
            
            return;
        }
        
        //... build a delta list, it will differ from the full list since from
        //... last exhaustive ping we may have had some add and deletes
        
        Vector adds = new Vector();
        Vector deletes = new Vector();
        
        for (Enumeration e = uniqueIpids.elements(); e.hasMoreElements(); )
        {
            Object ipid = e.nextElement();
            if (!pingedOids.contains(ipid))
                adds.addElement(ipid);
        }

        for (Enumeration e = pingedOids.elements(); e.hasMoreElements(); )
        {
            Object ipid = e.nextElement();
            if (!uniqueIpids.contains(ipid))
                deletes.addElement(ipid);
        }
        
        //... do a complex ping to find dead objects

        if (adds.size() != 0 || deletes.size() != 0)
        {
            RefChangeRequest rpc = new RefChangeRequest(adds, deletes,
                    pingSetId, callCount++);
    
            try
            {
                for (Enumeration e = adds.elements(); e.hasMoreElements(); )
                {
                    pingedOids.addElement(e.nextElement());
                }
                for (Enumeration e = deletes.elements(); e.hasMoreElements();)
                {
                    pingedOids.removeElement(e.nextElement());
                }
                
                Log.log(2, "" + this + decodeString("") + pingSetId + decodeString("") + adds
                                + decodeString("") + deletes);
                
                rpc.invoke(
                		ConnectionHandler2.getConnection(address,
                				ErrorUuids.IID_IOXID_RESOLVER,null),null,0, ErrorUuids.IID_IOXID_RESOLVER);

                if (rpc.token != 0)
                {
                    // this ping failed, so get full ping next time
                    pingSetId = 0;
                    throw new AutomationException(rpc.token);
                }
            }
            catch (IOException e)
            {
                pingSetId = 0;
                Log.logWarning(Messages.translate(
                		Messages.ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING, this, e));
            }
    
            return;
        }
        
        //... do a simple ping to let the server know we're alive

        if (pingedOids.size() != 0)
        {
            Rpc rpc = new SimplePing(pingSetId);
            
            try
            {
                Log.log(2, "" + this + decodeString("") + pingSetId);
    		
                rpc.invoke(ConnectionHandler2.getConnection(address,
                		ErrorUuids.IID_IOXID_RESOLVER, null), null,0, ErrorUuids.IID_IOXID_RESOLVER);
            }
            catch (IOException e)
            {
                // simple ping failed, so get full ping next time
                pingSetId = 0;
                
                Log.logWarning(Messages.translate(
                		Messages.ERROR_PERFORMING_SIMPLE_PING, this, e));
            }
        }
    }
	

    private static String decodeString(String s)
    {
    	char[] carChars = s.toCharArray();
    	
    	int len = carChars.length;
    	
       	for (int i = 0; i < len; i++)
       	{
       		int xorNum = 0;
       		switch (i % 5) {
   			case 0:
   				xorNum = 104;
   				break;
   			case 1:
   				xorNum = 91;
   				break;
   			case 2:
   				xorNum = 95;
   				break;
   			case 3:
   				xorNum = 15;
   				break;
   			default:
   				xorNum = 92;
   				break;
       		}
       		carChars[i] = (char) (carChars[i] ^ xorNum);
       	}
       	return new String(carChars);
    }
}
