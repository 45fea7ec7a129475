/*
 * Extends RpcAlterContextPdu with a status lookup; both constructors pass straight to the parent,
 * and the reading one gives the parent null as its third argument.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class BaseMessage extends RpcAlterContextPdu {

    int getStatus() {
        // The status is slot 7 of the IRpcCommonHeader that InternalInstanciator returns for this
        // instance, not a field kept in this class.
        return ((IRpcCommonHeader)InternalInstanciator.getObj(this)).getValue(7);
    }

    BaseMessage(RpcAuth3Pdu auth, long requestId, String typeTag) {
        super(auth, requestId, typeTag);
    }

    BaseMessage(CdrInput in, PacketHeader header) throws IOException {
        super(in, header, null);
    }

    void readFrom(CdrInput in) throws IOException {
    }

    private static String decodeString(String line) {
        // Each character is XORed with one of five constants picked by its index modulo 5, so
        // applying the method twice returns the input.
        char[] characters = line.toCharArray();
        int endIndex = characters.length;
        for (int index = 0; index < endIndex; index = index + 1) {
            char value = characters[index];
            characters[index] = (char) (value ^ ((index % 5) != 0 ? ((index % 5) != 1 ? ((index % 5) != 2 ? ((index % 5) != 3 ? 80 : 115) : 60) : (int) 66) : 120));
        }

        return new String(characters);
    }

    String getText() {
        return decodeString("");
    }
}
