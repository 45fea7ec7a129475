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

    /**
     * Keeps the given Vectors without copying them, so later changes by the caller appear in the
     * next writeBody. Every element must be a Long, or the casts in writeBody fail.
     */
    RefChangeRequest(Vector add, Vector del, long cookie, int version) {

        this.add = add;
        this.del = del;
        this.cookie3 = cookie;
        this.version = version;

    }

    /**
     * Starts with empty add and del lists; cookie3 and version stay 0 until they are set or read.
     */
    RefChangeRequest() {
        add = new Vector();
        del = new Vector();
    }

    String getOperationName() { return decrypt(""); }

    void readRefChanges(NdrReader stream) throws IOException {

        // Switches the reader to aligned mode before any field is parsed.
        stream.setAligned(true);

        stream.begin(decrypt(""));
        
        // Fresh Vectors replace any earlier contents, so entries from a previous parse never mix
        // with this one.
        add = new Vector();
        del = new Vector();
        cookie3 = stream.readHyper(decrypt(""), decrypt(""));
        version = stream.readUnsignedShort(decrypt(""), decrypt(""));
        // These two counts, not the unsigned values read later, decide how many entries each loop
        // reads. For example, counts of 2 and 1 read two hyper values into add and one into del.
        int add_count = stream.readUnsignedShort(decrypt(""), decrypt(""));
        int del_count = stream.readUnsignedShort(decrypt(""), decrypt(""));
        // These two values mirror the nextCallId value and the size that writeBody places before
        // the add list; they are read and discarded.
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.begin(decrypt(""));
        
        for (int i = 0; i < add_count; i++)
            add.addElement(new Long(stream.readHyper(decrypt(""), decrypt(""))));
        
        stream.end();

        // reading del
        
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.readUnsignedInt(decrypt(""), decrypt(""));
        stream.begin(decrypt(""));
        stream.begin(decrypt(""));
        
        for (int i = 0; i < del_count; i++)
            del.addElement(new Long(stream.readHyper(decrypt(""), decrypt(""))));
        
        stream.end();

        stream.end();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantelio.jintegra.Rpc#writeBody(com.lantelio.jintegra.NdrWriter)
     */
    void writeBody(NdrWriter stream) throws IOException {

        stream.begin(decrypt(""));
        
        stream.writeHyper(cookie3, decrypt(""), decrypt(""));
        stream.writeShort(version, decrypt(""), decrypt(""));
        stream.writeShort(add.size(), decrypt(""), decrypt(""));
        stream.writeShort(del.size(), decrypt(""), decrypt(""));
        // Each list is preceded by a value from nextCallId and by its size, so each size appears
        // twice: once as a short above and once here. readRefChanges skips this pair on the way
        // back.
        stream.writeLong(stream.nextCallId(), decrypt(""), decrypt(""));
        stream.writeLong(add.size(), decrypt(""), decrypt(""));
        
        stream.begin(decrypt(""));
        for (Enumeration e = add.elements(); e.hasMoreElements();)
            stream.writeHyper(((Long) e.nextElement()).longValue(), decrypt(""), decrypt(""));
        
        stream.end();
        stream.writeLong(stream.nextCallId(), decrypt(""), decrypt(""));
        stream.writeLong(del.size(), decrypt(""), decrypt(""));
        
        stream.begin(decrypt(""));
        for (Enumeration e = del.elements(); e.hasMoreElements();)
            stream.writeHyper(((Long) e.nextElement()).longValue(), decrypt(""), decrypt(""));
        stream.end();

        stream.end();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantelio.jintegra.Rpc#readBody(com.lantelio.jintegra.NdrReader)
     */
    void readBody(NdrReader stream) throws IOException {

        stream.begin(decrypt(""));
        
        cookie3 = stream.readHyper(decrypt(""), decrypt(""));
        // mode is read as a signed int and token as unsigned, the same layout writeState produces
        // when it writes 0 for the mode and the caller's status in the last slot.
        mode = stream.readInt(decrypt(""), decrypt(""));
        token = stream.readUnsignedInt(decrypt(""), decrypt(""));
        
        stream.end();

    }

    /**
     * Writes a reply in the three-field layout that readBody parses. The cookie echoes the current
     * cookie3, so that field must be set or read first.
     */
    void writeState(NdrWriter stream, long status) throws IOException {

        stream.begin(decrypt(""));

        stream.writeHyper(cookie3, decrypt(""), decrypt(""));
        stream.writeInt(0, decrypt(""), decrypt(""));
        stream.writeLong(status, decrypt(""), decrypt(""));
        
        stream.end();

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
