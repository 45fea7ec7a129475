package com.lantelio.jintegra;

import java.io.IOException;

class ConnectionPointRequest extends Rpc {

    StdObjRef objRef;

    StdObjRef getObjRef() { return objRef; }

    String getOperationName() { return decrypt(""); }

    /**
     * (non-Javadoc)
     * 
     * @see com.lantelio.jintegra.Rpc#writeBody(com.lantelio.jintegra.NdrWriter)
     */
    void writeBody(NdrWriter out) throws IOException {

        out.begin(decrypt(""));
        
        writeHeader(out);
        
        out.end();

    }

    /**
     * (non-Javadoc)
     * 
     * @see com.lantelio.jintegra.Rpc#readBody(com.lantelio.jintegra.NdrReader)
     */
    void readBody(NdrReader stream) throws IOException {

        stream.begin(decrypt(""));
        
        readResponse(stream);

        stream.begin(decrypt(""));

        // A zero here means the reply holds no reference. The next unsigned value is then read
        // only for the log message, and a failure while reading it leaves status at 0 rather than
        // hiding the error reported below.
        if (stream.readUnsignedInt(decrypt(""), decrypt("")) == 0L) {

            long status = 0;
            
            try {

                status = stream.readUnsignedInt(decrypt(""), decrypt("")); // status for the log message

            } catch (IOException e) { }

            Log.logError(Messages.translate(Messages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS,
                                             Long.toString(status)));
            
            // This is unchecked rather than an IOException, so callers that catch only IOException
            // will not intercept it.
            throw new RuntimeException(Messages.NO_PPCP_IN_RESPONSE);

        }

        objRef = new StdObjRef(false, stream); // read ObjectRef

        // The two end calls close the two begin calls above, innermost first. On the error path
        // neither runs, because the exception leaves the method first.
        stream.end();

        stream.end();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantelio.jintegra.Rpc#getOpnum()
     */
    int getOpnum() {
        return 7;
    }

    // Unscrambles an XOR-encoded string constant.
    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
