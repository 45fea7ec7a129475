/*
 * Encodes an outgoing NTLM authentication request and decodes an incoming one. The decoding
 * constructor opens nested reader scopes and checks for message type 3. It then reads the length
 * fields of each variable field, and reads the domain, user and workstation strings and the LM and
 * NT responses in that order. writeTo emits a PduHeader and an auth verifier carrying the
 * timestamp, then lets the AuthProvider body append its handshake, measuring how many bytes it
 * wrote. Each constructor serves one direction, and the fields set by one are left unset by the
 * other.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class AuthRequestPdu implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D
{
    AuthProvider body;
    /**
     * Bytes written by body.sendHandshake during the last writeTo; it stays zero until writeTo has
     * run.
     */
    int encodedLength;
    long timeStamp;
    byte[] lmResponse;
    byte[] ntResponse;
    String domain;
    String user;
    String workstation;

    int getEncodedLength() { return encodedLength; }

    /**
     * Builds an outgoing request; domain, user, workstation and both responses stay null because
     * only the decoding constructor fills them.
     */
    AuthRequestPdu(AuthProvider body, long timeStamp)
    {
        this.body = body;
        this.timeStamp = timeStamp;
    }

    AuthRequestPdu(NdrReader in, PduHeader header) throws IOException
    {
        in.begin(decodeString(""));
        in.readBytes(new byte[4], decodeString(""));
        in.begin(decodeString(""));
        in.readUnsignedByte(decodeString(""), decodeString(""));
        in.readUnsignedByte(decodeString(""), decodeString(""));
        in.readUnsignedByte(decodeString(""), decodeString(""));
        in.readUnsignedByte(decodeString(""), decodeString(""));
        in.readUnsignedInt(decodeString(""), decodeString(""));
        in.begin(decodeString(""));
        in.readBytes(new byte[8], decodeString(""));
        long messageType = in.readUnsignedInt(decodeString(""),
                decodeString(""));
        // Any other type is logged and the constructor returns early, leaving every decoded field
        // null.
        if (messageType != 3L)
        {
            Log.logError(Messages.translate(Messages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU, Long.toString(messageType)));
            return;
        }
        // each field: length, maximum length, offset
        int lmLength = in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedInt(decodeString(""), decodeString(""));
        int ntLength = in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedInt(decodeString(""), decodeString(""));
        int domainLength = in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedShort(decodeString(""), decodeString(""));
        long domainOffset = in.readUnsignedInt(decodeString(""), decodeString(""));
        int userLength = in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedInt(decodeString(""), decodeString(""));
        int workstationLength = in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedShort(decodeString(""), decodeString(""));
        in.readUnsignedInt(decodeString(""), decodeString(""));
        // an offset of 52 means the session key and flags fields are absent
        boolean shortForm = domainOffset == 52L;
        if (shortForm)
        {
            Log.log(3, decodeString(""));
        }
        // Defaults for the short form: no session key to skip, strings read as single-byte, and no
        // flag bits, so the 8-byte read below is skipped as well.
        int sessionKeyLength = 0;
        boolean oem = true;
        long negotiateFlags = 0L;
        if (!shortForm)
        {
            sessionKeyLength = in.readUnsignedShort(decodeString(""), decodeString(""));
            in.readUnsignedShort(decodeString(""), decodeString(""));
            in.readUnsignedInt(decodeString(""), decodeString(""));
            negotiateFlags = in.readUnsignedInt(decodeString(""), decodeString(""));
            // When the Unicode flag bit is set, the strings below are read as two-byte characters.
            oem = (negotiateFlags & PureAuth.UNICODE_FLAG) == 0L;
        }
        if ((negotiateFlags & 0x2000000L) != 0L)
        {
            // Eight bytes are consumed and discarded when this flag bit is set, so the strings
            // that follow start at the right place.
            in.readFixedString(8, decodeString(""));
        }
        // Lengths are in bytes, so a Unicode domain of length 12 is read as 6 wide characters;
        // offsets other than the domain's are not consulted, so the data must appear in exactly
        // this read order.
        this.domain = oem ? in.readFixedString(domainLength, decodeString("")) : in.readWideChars(decodeString(""), domainLength / 2);
        this.user = oem ? in.readFixedString(userLength, decodeString("")) : in.readWideChars(decodeString(""), userLength / 2);
        workstation = oem ? in.readFixedString(workstationLength, decodeString("")) : in.readWideChars(decodeString(""), workstationLength / 2);
        lmResponse = new byte[lmLength];
        in.readBytes(lmResponse, decodeString(""));
        this.ntResponse = new byte[ntLength];
        in.readBytes(this.ntResponse, decodeString(""));
        if (!shortForm)
        {
            // The session key is read only to advance past it.
            in.readBytes(new byte[sessionKeyLength], decodeString(""));
        }
        // Closes the three scopes opened at the start of the constructor.
        in.end();
        in.end();
        in.end();
    }

   void writeTo(NdrWriter out) throws IOException
    {
        out.begin(decodeString(""));
        IRpcCommonHeader headers = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        // header
        PduHeader h = new PduHeader(headers.getValue(8), 0, 0);
        h.writeTo(out);
        // Eight zero bytes follow the header.
        out.writeBytes(new byte[8], 0, 8,decodeString(""));
    out.begin(decodeString(""));
            out.writeUInt8(BindPdu.AUTH_TYPE_NTLM,decodeString(""),decodeString(""));           // auth type
            out.writeUInt8(2,decodeString(""),decodeString(""));       // auth level
            out.writeUInt8(0,decodeString(""),decodeString(""));           // pad
            out.writeUInt8(0,decodeString(""),decodeString(""));              // reserved
            out.writeLong(timeStamp,decodeString(""),decodeString(""));

    // The position is taken after the verifier fields so that encodedLength counts only the
    // handshake; for example, positions 40 and 160 give 120.
    int posn = out.getPosition();
            body.sendHandshake(out);
            encodedLength = out.getPosition()-posn;
    out.end();
        out.end();
    }
 // XOR-decodes an obfuscated string literal
 private static String decodeString(String s) {
  StringBuffer sb = new StringBuffer(s.length());
  char[] c = s.toCharArray();
  for (int i=0, n=c.length; i < n; i++)
    sb.append((char)(c[i]^"4\u007f%Zp".charAt(i%5)));
  return sb.toString();
}
}
