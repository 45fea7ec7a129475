/*
 * Builds an Rpc call with operation number 3 that sends one count after the common header and
 * reads back at most that many results. writeBody and readBody are the two halves of one exchange.
 * readBody uses the count field to bound the array size in the reply, so count must still hold the
 * value that was written. Each result pairs an unsigned number, kept in endids, with a StdObjRef
 * parsed from the same stream.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class BulkRefRequest extends Rpc {

    int count;

    BulkRefRequest(int count) throws IOException {
        this.count = count;
    }

    String getOperationName() { return decrypt(""); }

    void writeBody(NdrWriter out) throws IOException {

        out.begin(decrypt(""));
        
        writeHeader(out);
        out.writeLong(count, decrypt(""), decrypt(""));
        out.end();

    }

    void readBody(NdrReader stream) throws IOException {

        stream.begin(decrypt(""));
        readResponse(stream);
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        long size = stream.readUnsignedInt(decrypt(""), decrypt(""));
        // Rejects a size above the requested count before allocating anything. For example, a
        // reply claiming 1000 entries for a count of 5 fails with IOException instead of building
        // large arrays, and the check also keeps the int casts below in range.
        if (size < 0L || size > count) {
            throw new IOException("Invalid array size: " + size);
        }
        long[] endids = new long[(int) size];
        StdObjRef[] objectRefs = new StdObjRef[(int) size];

        // All size number pairs are read before any object reference, so these two loops must stay
        // in this order to follow the reply's layout.
        for (int i = 0; i < size; i++) {

            stream.readUnsignedInt(decrypt(""), decrypt(""));
            endids[i] = stream.readUnsignedInt(decrypt(""), decrypt(""));

        }

        // Each reference is built from the current stream position, so the loop consumes exactly
        // size references in sequence.
        for (int i = 0; i < size; i++)
            objectRefs[i] = new StdObjRef(false, false, stream);

        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.readUnsignedInt(decrypt(""), decrypt(""));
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
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
