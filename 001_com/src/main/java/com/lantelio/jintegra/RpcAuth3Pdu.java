/*
 * Reuses RpcBindPdu's body layout for a message whose header type is IRpcCommonHeader value 6: the
 * inherited final writeBody calls the overridden writeHeader, and parsing goes through the
 * inherited readBody with this class's own tag.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class RpcAuth3Pdu extends RpcBindPdu {

    RpcAuth3Pdu(Uuid uuid, int majorVersion, ConnectionHandler2 cntx) {
        // Passing a null verifier makes the inherited writeBody stop after the context list, so
        // that path never reaches writeAuthVerifier below.
        super(uuid, majorVersion, cntx, null);
    }

    String getTag() {
        return decode("");
    }

    void writeHeader(CdrOutput output,
                     long sequence)
            throws IOException {
        IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        new PacketHeader(header.getValue(6), 0, sequence).writeTo(output);
    }

    /**
     * The caller has already read the header; the no-arg superclass constructor leaves every field
     * at its default until readBody fills them.
     */
    RpcAuth3Pdu(CdrInput input, PacketHeader header)
            throws IOException {
        input.begin(getTag());
        readBody(input, header);
        input.end();
    }

    void writeAuthVerifier(CdrOutput output)
            throws IOException {
        output.begin(decode(""));
        // authLength counts from just after begin: the string, one zero byte, the int 3 and the
        // 52-byte array, which is zero except at index 40.
        int i = output.getPosition();
        output.writeString(decode(""), decode(""));
        output.writeByte(0, decode(""), decode(""));
        output.writeInt(3L, decode(""), decode(""));
        byte[] trailer = new byte[52];
        trailer[40] = 23;
        output.writeBytes(trailer, 0, trailer.length, decode(""));
        output.end();
        int end = output.getPosition();
        authLength = end - i;
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int index = i;
            char ch = chars[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) (ch ^ key);
        }
        return new String(chars);
    }
}
