package com.lantelio.jintegra;

import java.io.IOException;

class InterfaceCheckRequest extends Rpc {

    Uuid interfaceId;

    boolean success;

    boolean getSuccess() { return success; }

    InterfaceCheckRequest(Uuid interfaceId) {

        this.interfaceId = interfaceId;
        
    }

    String getOperationName() { return decrypt(""); }

    void writeBody(CdrOutput stream) throws IOException {

        stream.beginStruct(decrypt(""));
        
        writeHeader(stream);
        stream.writeUuid(interfaceId, decrypt(""));
        stream.endStruct();

    }

    void readBody(CdrInput stream) throws IOException {

        stream.beginStruct(decrypt(""));
        readResponse(stream);
        success = stream.readUnsignedInt(decrypt(""), decrypt("")) == 0L;
        stream.endStruct();

    }

    int getOpnum() {
        return 3;
    }

    // Unscrambles an XOR-encoded string constant.
    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
