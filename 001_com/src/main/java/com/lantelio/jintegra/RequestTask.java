/*
 * Runs one incoming remote call end to end. dispatchCall picks a scheduling key, either the target
 * object's thread context or the call's causality id, and hands the task to the shared executor,
 * which later calls execute. handleRequest then routes the call to the exporter's IRemUnknown
 * handlers or to the object found by IPID, reads the auth trailer when one is flagged, and sends
 * the reply through the ServerConnection. The causality id is bound to the running thread only for
 * the call. A FaultReader thrown on the way becomes a fault PDU, while an IOException is only
 * logged and gets no reply.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

/**
 * A RequestTask represents a single request received from a remote client
 */
final class RequestTask implements Executable
{
    private ObjectExporter responder;
    private CdrInput input;
    private CdrOutput stream;
    private int opnum;
    private long callId;
    private int seqNum;
    private Uuid ipid;
    /**
     * Nonzero means the request carries an auth trailer that handleRequest must read after
     * dispatch.
     */
    private int hasAuth;
    private Uuid causalityId;
    private ServerConnection responder2;
    CallerCredentials credentials;
    
    /**
     * Read once at class load, so a later change to the environment setting does not affect
     * dispatchCall.
     */
    private static boolean useThreadContext = Environment.isThreadContextEnabled();
    
    /* -------------------------------- Constructors -------------------------------- */
    
    /**
     * RequestTask constructor
     */
    RequestTask(  ObjectExporter rexporter,                    
        ServerConnection connection,
        CdrInput rinput,                  
        CdrOutput routput,                  
        int ropnum,                        
        long rcallId,
        int rseqNum,
        Uuid ripid,
        Uuid rcausalityId,
        int rhasAuth,
        CallerCredentials credentials
    )
    {
        responder2 = connection;
        responder = rexporter;
        this.input = rinput;
        this.stream = routput;
        this.opnum = ropnum;
        this.callId = rcallId;
        this.seqNum = rseqNum;
        this.ipid = ripid;
        this.causalityId = rcausalityId;
        this.hasAuth = rhasAuth;
        this.credentials = credentials;
    }
    
    
    /**
     * RequestTask constructor
     */
    private RequestTask()
    {
        super();
    }
    
    
    
    /**
     * Executes the task
     */
    public void execute()
    {
        handleRequest();
    }
    
    
    
    /**
     * Handles a single request from a remote machine
     */
    private void handleRequest ()
    {
        try
        {
        	// Both the stub output and the rebuilt reply stream are little-endian.
        	stream.setLittleEndian(true);

            AutomationException automationException = null;
            
            // Without an IPID there is no target, so the call is answered with a fault before any
            // dispatch or causality setup.
            if (ipid == null)
            {
                Log.log(1, Messages.RECEIVED_A_REQUEST_WITH_NO_IPID);
                throw new FaultReader(0x80010113L);
            }

            CausalityTracker.setCurrentUuid(causalityId);

            Log.log(3, decodeString("") + ipid + decodeString("") + opnum);
            
            //... check if it's a call on IRemUnknown
    
            if (ipid.equals(ObjectExporter.getRemUnknownIpid()))
            {
                // Calls on the exporter's own IRemUnknown IPID are routed by opnum: 3 to
                // remQueryInterface, 4 to remAddRef and 5 to remRelease; any other opnum is
                // rejected with a fault.
                switch (opnum)
                {
                    case 3:
                    {
                        responder.remQueryInterface(input, stream);
                        break;
                    }
                    case 4:
                    {
                        responder.remAddRef(input, stream);
                        break;
                    }
                    case 5:
                    {
                        responder.remRelease(input, stream);
                        break;
                    }
                    default:
                    {
                        //... unknown IRemUnknown method
                        
                        Log.log(1, Messages.translate(
                            Messages.RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD,
                            		Integer.toString(opnum)));
                        
                        throw new FaultReader(0x6d1);
                    }
                }
            }
            else
            {
                //... find the object with the specified IPID
                
                ObjectDispatcher receiver =  ObjectExporter.lookup(ipid);
    
                if (receiver == null)
                {
                    Log.log(1, Messages.translate(Messages.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID,
                            ipid, Integer.toString(opnum)));
                    Log.log(1, Messages.translate(Messages.OBJECT_EXPORTER_IPID_IS,
                    		ObjectExporter.getRemUnknownIpid()));
                    
                    throw new FaultReader(0x80010113L);
                }
                
                //... pass request to object
                
                automationException = receiver.dispatch(input, stream, ipid, opnum);
            }
            
            // Read the security trailer, if present
            long secBlanket = 0;
            
            // The 64-bit value read from the trailer is passed to sendFragments; without a trailer
            // it stays 0.
            if (hasAuth != 0) 
                secBlanket = readAuthTrailer(input);
            
            // The reply must start with the error response header, but the stub output was written
            // first. So the bytes written so far are saved, a fresh stream gets the header, and
            // the saved bytes are appended after it.
            byte[] lastStubRemDataSoFar = stream.toByteArray();
            stream = stream.newStream();
            stream.setLittleEndian(true);       
    
            ServerConnection.writeErrorResponse(stream, automationException);
            stream.writeBytes(lastStubRemDataSoFar, 0, lastStubRemDataSoFar.length, null);
            
            responder2.sendFragments(stream, callId, seqNum, secBlanket);
        }
        catch (FaultReader fault)
        {
            // Faults raised during routing or dispatch are sent back as a PDU carrying the same
            // call id and sequence number, so the client can match it to its request.
            responder2.sendPdu(fault, callId, seqNum);
        }
        catch (IOException t)
        {
            Log.log(1, Messages.translate(Messages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST, t));
        }
        finally
        {
            // Runs on every path, so the causality id never stays bound to a pooled thread after
            // the call.
            CausalityTracker.clearCurrentUuid();
        }
    }
    
    // readAuthTrailer
    // Skips over the auth trailer at the end of a request
    // and returns the 64-bit value read from it
    
    long readAuthTrailer(CdrInput in) throws IOException
    {
        in.begin(decodeString(""));
        
        // Everything before the final 24 bytes of the input is skipped. For example, a length of
        // 100 gives 76 skipped bytes; a length under 24 is clamped to 0 with a warning.
        int len = in.getLength() - 8 - 16;                
        
        if (len < 0)
        {
            Log.logWarning(Messages.NOT_ENOUGH_DATA_IN_PDU);
            // but try anyway
            len = 0;
        }

        in.readBytes(new byte[len],decodeString(""));
        
        // Skip over all the blanket parts

        int authtype = in.readInt(decodeString(""),decodeString("")); 
        // A mismatch only logs a warning; parsing continues and the trailer is still consumed.
        if (authtype != 10)  // hardcoded 
        {
            Log.logWarning(Messages.translate(
            		Messages.SANITY_CHECK_ON_AUTH_TYPE_FAILED, authtype));
        }
        
        in.readInt(decodeString(""),decodeString(""));
        in.readInt(decodeString(""),decodeString(""));
        in.readInt(decodeString(""),decodeString(""));

        // Only this value is kept. The surrounding ints and the 16 trailing bytes are read just to
        // advance the input.
        long i64 = in.readLong(decodeString(""),decodeString("")); 

        in.readBytes(new byte[16],decodeString(""));

        in.end();
        
        return i64;
    }
    
    static void dispatchCall(RequestTask rq)
    {
        Object uid = null;

        // With thread context enabled, a call on a known object is keyed by that object's thread
        // context; otherwise, or when the IPID is unknown, the causality id is the key.
        if (useThreadContext)
        {
            ObjectProxy receiver =
                ObjectExporter.lookup(rq.ipid);
            
            if (receiver == null)
            {
                uid = rq.causalityId;
            }
            else
            {
                uid = receiver.getThreadContext();
            }
            
        }
        else
        {
            uid = rq.causalityId;
        }
        
        Log.logDebug(decodeString("") + uid);

        // When the executor declines the task, the client gets a fault PDU instead of no answer;
        // if sending that fault fails as well, the failure is only logged.
        if (!Dispatch.getExecutor().executeOnce(rq, uid, rq.credentials))
        {
            try
            {
                rq.responder2.sendPdu(new FaultReader(0x80010001L),
                        rq.callId, rq.seqNum);
            }
            catch (Throwable e)
            {
                Log.logWarning(Messages.translate(Messages.EXCEPTION_REJECTING_CALL, e));
            }
        }
    }
    
    /**
     * XORs each character with one of five values picked by its index modulo 5. Index 7, for
     * example, uses the value at position 2, which is 23. The result has the same length as the
     * input, and an empty input gives an empty result.
     */
    private static String decodeString(String s)
    {
    	char[] carChars = s.toCharArray();
    	int len = carChars.length;
       	for (int i = 0; i < len; i++)
       	{
       		int xorNum = 0;
       		switch (i % 5) {
				case 0:
					xorNum = 25;
					break;
				case 1:
					xorNum = 112;
					break;
				case 2:
					xorNum = 23;
					break;
				case 3:
					xorNum = 39;
					break;
				default:
					xorNum = 108;
					break;
       		}
       		carChars[i] = (char) (carChars[i] ^ xorNum);
       	}
       	return new String(carChars);
    }
}
