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

    void writeBody(NdrWriter stream) throws IOException {

        stream.begin(decrypt(""));
        
        writeHeader(stream);
        stream.writeUuid(interfaceId, decrypt(""));
        stream.end();

    }

    void readBody(NdrReader stream) throws IOException {

        stream.begin(decrypt(""));
        readResponse(stream);
        // Only an exact zero counts as success. Any other value, such as 1, sets success to false
        // without throwing, leaving the caller to check getSuccess.
        success = stream.readUnsignedInt(decrypt(""), decrypt("")) == 0L;
        stream.end();

    }

    int getOpnum() {
        return 3;
    }

    // Unscrambles an XOR-encoded string constant.
    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with a key picked by its index modulo 5; for example index 7
            // takes the case-2 key. Applying the function twice restores the input.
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
