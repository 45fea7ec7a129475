package com.lantelio.jintegra;

import java.io.IOException;

class RemAddRefRequest extends Rpc {
    Uuid interfaceId;

    int refCount;

    RemAddRefRequest(Uuid interfaceId, int refCount) {
        this.interfaceId = interfaceId;
        this.refCount = refCount;
    }

    String getOperationName() { return decrypt(""); }

    void writeBody(NdrWriter stream) throws IOException {
        stream.begin(decrypt(""));

        writeHeader(stream);

        stream.writeInt(1, decrypt(""), decrypt(""));
        stream.writeLong(1L, decrypt(""), decrypt(""));
        stream.begin(decrypt(""));
        // Logging happens before the Uuid and count are written, so the entry appears even if a
        // later write fails.
        Log.log(3, decrypt("") + refCount + decrypt("") + interfaceId);
        stream.writeUuid(interfaceId, decrypt(""));
        stream.writeLong(refCount, decrypt(""), decrypt(""));
        // A zero always follows the count, so the inner block always holds exactly the Uuid, the
        // count and 0.
        stream.writeLong(0L, decrypt(""), decrypt(""));
        stream.end();
        stream.end();
    }

    void readBody(NdrReader stream) throws IOException {

        stream.begin(decrypt(""));
        readResponse(stream);
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.begin(decrypt(""));
        // get the response code.
        long res = stream.readUnsignedInt(decrypt(""), decrypt(""));
        // Any nonzero code is logged and thrown as an AutomationException carrying that same
        // value; a code of 5, for example, produces an exception built from 5. The two end calls
        // below therefore run only on success.
        if(res != 0L){
            Log.logError(Messages.translate(Messages.ERROR_ATTEMPTING_TO_REM_ADD_REF, Long.toString(res)));
            throw new AutomationException(res);
        }
        stream.end(); // end of struct
        stream.end(); // end of struct

    }

    int getOpnum() {
        return 4;
    }

    // Unscrambles an XOR-encoded string constant.
    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
