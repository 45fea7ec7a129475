package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

/**
 * Runs the handling of a single request on the server side (i.e. RPC
 * requests from DCOM clients). Instances obtain their parameters from the
 * constructor.
 */
final class RequestTask implements Executable {
    /**
     * The connection on which the response is sent.
     */
    private ServerConnection responder;

    /**
     * The object exporter against which the request is to be dispatched.
     */
    private ObjectExporter exporter;

    /**
     * The request PDU being read.
     */
    private NdrReader pdu;

    /**
     * The stream the reply is written to.
     */
    private NdrWriter channel;

    /**
     * The operation number being called.
     */
    private int opnum;

    /**
     * The call ID the DCOM client uses to identify this request.
     */
    private long callId;

    /**
     * The presentation context id of the request.
     */
    private int contextId;

    /**
     * The IPID of the object against which the call is being made.
     */
    private Uuid ipid;

    /**
     * Non-zero if the request carries an authentication trailer.
     */
    private int hasAuth;

    /**
     * Used to initialise and tear down the context when the task is run.
     */
    private Uuid activityId;

    /**
     * True means use the object's registered thread context and false means
     * use the activity ID of the request.
     */
    private static boolean useThreadContext = com.lantelio.jintegra.Environment.hasSslFlag();

    /**
     * Credentials supplied with the call.
     */
     CallerCredentials callerCredentials;

    /**
     * Construct a task to handle a request supplied by a DCOM client.
     * @param exporter the object exporter the request is dispatched against.
     * @param responder the connection on which the response is sent.
     * @param pdu the request PDU.
     * @param channel the stream the reply is written to.
     * @param opnum the operation number being called by the client.
     * @param callId the call ID returned in the response.
     * @param contextId the presentation context id of the request.
     * @param ipid the IPID passed by the client, identifying the object
     * against which the request is being made.
     * @param activityId the activity ID supplied with the request.
     * @param hasAuth non-zero if there is an authentication trailer.
     * @param callerCredentials credentials supplied with the call.
     */
    RequestTask(ObjectExporter exporter, ServerConnection responder, NdrReader pdu, NdrWriter channel, int opnum, long callId, int contextId, Uuid ipid, Uuid activityId, int hasAuth, CallerCredentials callerCredentials) {
        this.responder = responder;
        this.exporter = exporter;
        this.pdu = pdu;
        this.channel = channel;
        this.opnum = opnum;
        this.callId = callId;
        this.contextId = contextId;
        this.ipid = ipid;
        this.activityId = activityId;
        this.hasAuth = hasAuth;
  this.callerCredentials = callerCredentials;
    }

    private RequestTask() { }

    /**
     * Carry out the dispatch of the request against the destination.
     */
    public void execute() {
  dispatch();
    }

    /**
     * Dispatch the call.
     */
    private void dispatch() {
        try {

            // Prepare the reply stream.
            channel.setAligned(true);
            AutomationException response = null;

            // Initialise thread-specific context for this call.
            if(ipid == null) {
                Log.log(1, Messages.RECEIVED_A_REQUEST_WITH_NO_IPID);
                throw new FaultReader(2147549459L);
            }
            CausalityTracker.setCurrentUuid(activityId);
            Log.log(3, decode("")+ipid+decode("")+opnum); //$NON-NLS-1$//$NON-NLS-2$

            // Deal with calls against the exporter's own IPID.
            if(ipid.equals(ObjectExporter.getLocalUuid())) {
                switch(opnum) {
                case 3:
                    exporter.handleRemQueryInterface(pdu, channel);
                    break;
                case 4:
                    exporter.handleRemAddRef(pdu, channel);
                    break;
                case 5:
                    exporter.handleRemRelease(pdu, channel);
                    break;
                default:
                    Log.log(1, Messages.translate(Messages.RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD, Integer.toString(opnum)));
                    throw new FaultReader(1745L);
                }

            // Find the object against which the call is to be made and dispatch
            // it.
            } else {
                ExportedObjectProxy entry = ObjectExporter.findByIpid(ipid);
                if(entry == null) {
                    Log.log(1, Messages.translate(Messages.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID, ipid, Integer.toString(opnum)));
                    Log.log(1, Messages.translate(Messages.OBJECT_EXPORTER_IPID_IS, ObjectExporter.getLocalUuid()));
                    throw new FaultReader(2147549459L);
                }
                response = entry.dispatchRequest(pdu, channel, ipid, opnum);
            }
            long authContextId = 0;
            if(hasAuth != 0)
                authContextId = readAuthTrailer(pdu);

            // Write the reply.
            byte[] responseData = channel.getBytes();
            channel = channel.copyStream();
            channel.setAligned(true);
            ServerConnection.writeFault(channel, response);
            channel.writeBytes(responseData, 0, responseData.length, null);
            responder.sendFragments(channel, callId, contextId, authContextId);
        } catch(FaultReader e) {
            responder.sendResponse(e, callId, contextId);
        } catch(IOException e) {
            Log.log(1, Messages.translate(Messages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST, e));
        } finally {
            CausalityTracker.clearCurrentUuid();
        }
    }

    /**
     * Read an authentication trailer from the PDU supplied and return its
     * context id.
     */
    long readAuthTrailer(NdrReader pdu) throws IOException {
        pdu.begin(decode("")); //$NON-NLS-1$
  int remaining = pdu.available();
  int authLength = remaining - 24;
  if(authLength < 0) {
      Log.logWarning(Messages.NOT_ENOUGH_DATA_IN_PDU);
      throw new IOException(String.valueOf(Messages.NOT_ENOUGH_DATA_IN_PDU));
  }
  pdu.readBytes(new byte[authLength], decode("")); //$NON-NLS-1$
        int authType = pdu.readUnsignedByte(decode(""), decode("")); //$NON-NLS-1$//$NON-NLS-2$
  if(authType != BindPdu.AUTH_TYPE_NTLM) {
      Log.logWarning(Messages.translate(Messages.SANITY_CHECK_ON_AUTH_TYPE_FAILED, authType));
  }
        pdu.readUnsignedByte(decode(""), decode("")); //$NON-NLS-1$//$NON-NLS-2$
        pdu.readUnsignedByte(decode(""), decode("")); //$NON-NLS-1$//$NON-NLS-2$
        pdu.readUnsignedByte(decode(""), decode("")); //$NON-NLS-1$//$NON-NLS-2$
  long authContextId = pdu.readUnsignedInt(decode(""), decode("")); //$NON-NLS-1$//$NON-NLS-2$
  pdu.readBytes(new byte[16], decode("")); //$NON-NLS-1$
  pdu.end();

        return authContextId;
    }

    /**
     * Select the context for the call and submit it to the execution queue.
     */
    static void submit(RequestTask task) {
        Object context = null;
  if(useThreadContext) {
      ObjectProxy obj = ObjectExporter.findByIpid(task.ipid);
      if(obj == null) context = task.activityId;
      else            context = obj.getThreadContext();
  } else {
      context = task.activityId;
  }
        Log.logDebug(decode("")+context); //$NON-NLS-1$
  if(!Dispatch.getExecutor().executeOnce(task, context, task.callerCredentials)) {
            try {
                task.responder.sendResponse
                    (new FaultReader(AutomationException.callRejectedCode),
                     task.callId, task.contextId);
            } catch(Throwable t) {
                Log.logWarning(Messages.translate(Messages.EXCEPTION_REJECTING_CALL, t));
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
         case 0: x=0x40; break;
         case 1: x=0x5f; break;
         case 2: x=0x6b; break;
         case 3: x=0x1e; break;
         default: x=0x72; break;
            }
         chars[i] ^= x;
      }
      return new String(chars);
   }



}
