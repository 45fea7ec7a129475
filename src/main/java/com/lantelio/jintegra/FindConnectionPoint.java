package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IConnectionPointContainer::FindConnectionPoint (opnum 4): asks the container for the connection
 * point of an outgoing interface.
 */
class FindConnectionPoint extends Rpc {

    Uuid iid;
    StdObjRef connectionPointRef;

    FindConnectionPoint(Uuid iid) {
        this.iid = iid;
    }

    StdObjRef getConnectionPointRef() { return connectionPointRef; }

    String getOperationName() { return "FindConnectionPoint"; }

    /**
     * The request is the common header followed by the outgoing interface's IID.
     */
    void writeBody(NdrWriter out) throws IOException {
        out.begin(null);
        writeHeader(out);
        out.writeUuid(iid, null);
        out.end();
    }

    void readBody(NdrReader in) throws IOException {
        in.begin(null);
        readResponse(in);
        // A nonzero pointer means the connection point's reference follows. It comes before the
        // HRESULT on the wire.
        boolean found = in.readUnsignedInt(null, null) != 0L;
        if (found)
            connectionPointRef = new StdObjRef(false, in);
        long hresult = in.readUnsignedInt(null, null);
        // With no connection point, the HRESULT just read is what the AutomationException carries.
        if (!found) {
            Log.logError(Messages.translate(Messages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT, Long.toString(hresult)));
            throw new AutomationException(hresult);
        }
        in.end();
    }

    int getOpnum() {
        return 4;
    }
}
