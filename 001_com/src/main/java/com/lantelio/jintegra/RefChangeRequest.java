package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

class RefChangeRequest extends Rpc {

    long cookie3;

    int mode;

    long token;

    int version;

    Vector add;

    Vector del;

    /**
     * @return vector of entries to add
     */
    public Vector getAdd() { return add; }

    /**
     * @return vector of entries to delete
     */
    public Vector getDel() { return del; }

    long getCookie() { return cookie3; }

    void setCookie(long cookie) { cookie3 = cookie; }

    RefChangeRequest(Vector add, Vector del, long cookie, int version) {

        this.add = add;
        this.del = del;
        this.cookie3 = cookie;
        this.version = version;

    }

    RefChangeRequest() {
        add = new Vector();
        del = new Vector();
    }

    String getOperationName() { return decrypt(""); }

    void readRefChanges(CdrInput stream) throws IOException {

        stream.setFlag(true);

        stream.beginStruct(decrypt(""));
        
        add = new Vector();
        del = new Vector();
        cookie3 = stream.readLong(decrypt(""), decrypt(""));
        version = stream.readInt(decrypt(""), decrypt(""));
        int add_count = stream.readInt(decrypt(""), decrypt(""));
        int del_count = stream.readInt(decrypt(""), decrypt(""));
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.beginStruct(decrypt(""));
        
        for (int i = 0; i < add_count; i++)
            add.addElement(new Long(stream.readLong(decrypt(""), decrypt(""))));
        
        stream.endStruct();

        // reading del
        
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.beginStruct(decrypt(""));
        stream.beginStruct(decrypt(""));
        
        for (int i = 0; i < del_count; i++)
            del.addElement(new Long(stream.readLong(decrypt(""), decrypt(""))));
        
        stream.endStruct();

        stream.endStruct();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantelio.jintegra.Rpc#writeBody(com.lantelio.jintegra.CdrOutput)
     */
    void writeBody(CdrOutput stream) throws IOException {

        stream.beginStruct(decrypt(""));
        
        stream.writeLong(cookie3, decrypt(""), decrypt(""));
        stream.writeInt(version, decrypt(""), decrypt(""));
        stream.writeInt(add.size(), decrypt(""), decrypt(""));
        stream.writeInt(del.size(), decrypt(""), decrypt(""));
        stream.writeUnsignedInt(stream.nextReferentId(), decrypt(""), decrypt(""));
        stream.writeUnsignedInt((long) add.size(), decrypt(""), decrypt(""));
        
        stream.beginStruct(decrypt(""));
        for (Enumeration e = add.elements(); e.hasMoreElements();)
            stream.writeLong(((Long) e.nextElement()).longValue(), decrypt(""), decrypt(""));
        
        stream.endStruct();
        stream.writeUnsignedInt(stream.nextReferentId(), decrypt(""), decrypt(""));
        stream.writeUnsignedInt((long) del.size(), decrypt(""), decrypt(""));
        
        stream.beginStruct(decrypt(""));
        for (Enumeration e = del.elements(); e.hasMoreElements();)
            stream.writeLong(((Long) e.nextElement()).longValue(), decrypt(""), decrypt(""));
        stream.endStruct();

        stream.endStruct();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantelio.jintegra.Rpc#readBody(com.lantelio.jintegra.CdrInput)
     */
    void readBody(CdrInput stream) throws IOException {

        stream.beginStruct(decrypt(""));
        
        cookie3 = stream.readLong(decrypt(""), decrypt(""));
        mode = stream.readInt(decrypt(""), decrypt(""));
        token = stream.readUnsignedInt(decrypt(""), decrypt(""));
        
        stream.endStruct();

    }

    void writeState(CdrOutput stream, long status) throws IOException {

        stream.beginStruct(decrypt(""));

        stream.writeLong(cookie3, decrypt(""), decrypt(""));
        stream.writeInt(0, decrypt(""), decrypt(""));
        stream.writeUnsignedInt(status, decrypt(""), decrypt(""));
        
        stream.endStruct();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantelio.jintegra.Rpc#getOpnum()
     */
    int getOpnum() {
        return 2;
    }

    // Unscrambles an XOR-encoded string constant.
    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }

}
