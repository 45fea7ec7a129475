package com.lantelio.jintegra;

import java.io.IOException;

/**
 * IConnectionPointContainer::FindConnectionPoint (opnum 4): asks the container for the connection
 * point of an outgoing interface.
 */
class FindConnectionPoint extends Rpc {

    Uuid iid;
    StdObjRef connectionPointRef;
    long hresult;

    FindConnectionPoint(Uuid iid) {
        this.iid = iid;
    }

    StdObjRef getConnectionPointRef() { return connectionPointRef; }

    String getOperationName() { return getClass().getName(); }

    void writeBody(CdrOutput out) throws IOException {
        out.beginStruct(null);
        writeHeader(out);
        out.writeUuid(iid, null);
        out.endStruct();
    }

    void readBody(CdrInput stream) throws IOException {
        stream.beginStruct(null);
        readResponse(stream);
        if (stream.readUnsignedInt(null, null) == 0L) {
            hresult = stream.readUnsignedInt(null, null);
            Log.logError(Messages.translate(Messages.NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT, Long.toString(hresult)));
            throw new AutomationException(hresult);
        }
        connectionPointRef = new StdObjRef(false, stream);
        hresult = stream.readUnsignedInt(null, null);
        stream.endStruct();
    }

    int getOpnum() {
        return 4;
    }
}
