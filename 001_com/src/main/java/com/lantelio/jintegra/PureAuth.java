/*
 * Builds the client side of an NTLM-style challenge/response exchange from the credentials in an
 * AuthInfo. sendCredentials writes the opening message with the workstation and domain.
 * receiveCredentials then parses the server's reply, storing its charset choice in oem and its
 * 8-byte challenge. sendHandshake turns that challenge into LM and NT responses with buildResponse
 * and writes them with the user details. buildResponse relies on desEncryptBlock, which gets a DES
 * implementation through Manager and caches the looked-up classes in static fields.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.DES;
import com.lantelio.spi.Manager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PureAuth extends AuthProvider {
   /**
    * Set by receiveCredentials from the server's flags; it picks one byte per character instead of
    * UTF-16 for every string sendHandshake writes.
    */
   private boolean oem;
   /**
    * The 8-byte server challenge; receiveCredentials must run before sendHandshake, which encrypts
    * it.
    */
   private byte[] challenge;
   private String targetName;
   String hostName;
   private AuthInfo authInfo;
   /**
    * Single-bit flag values; NEGOTIATE_ANY_CHARSET is 3, the OR of the Unicode and OEM bits.
    */
   private static final long NEGOTIATE_UNICODE = 1L;
   private static final long NEGOTIATE_OEM = 2L;
   static final long NEGOTIATE_ANY_CHARSET = 3L;
   static final long UNICODE_FLAG = 1L;
   static final long OEM_FLAG = 2L;
   static final long REQUEST_TARGET = 4L;
   private static final long NEGOTIATE_SIGN = 16L;
   private static final long NEGOTIATE_SEAL = 32L;
   private static final long NEGOTIATE_DATAGRAM = 64L;
   private static final long NEGOTIATE_LM_KEY = 128L;
   private static final long NEGOTIATE_NETWARE = 256L;
   private static final long NEGOTIATE_NTLM = 512L;
   static final long FLAG_4096 = 4096L;
   static final long FLAG_8192 = 8192L;
   private static final long FLAG_16384 = 16384L;
   private static final long FLAG_32768 = 32768L;
   static final long FLAG_65536 = 65536L;
   static final long FLAG_MAX = 33554432L;
   /**
    * Cached lookups for desEncryptBlock, filled on first use and shared by every instance.
    */
   static Class desInterfaceClass;
   static Class desProviderClass;

   /**
    * Yields an empty array rather than a response when AuthInfo has no NT hash;
    * lmResponseForChallenge does the same for the LM hash.
    */
   public byte[] ntResponseForChallenge(byte[] serverChallenge) {
      byte[] ntHash = this.authInfo.getNtHash();
      return ntHash == null ? new byte[0] : this.buildResponse(serverChallenge, ntHash);
   }

   byte[] lmResponseForChallenge(byte[] serverChallenge) {
      byte[] lmHash = this.authInfo.getLmHash();
      return lmHash == null ? new byte[0] : this.buildResponse(serverChallenge, lmHash);
   }

   /**
    * Reads fields in wire order, keeping only three of them: the target name length, the OEM flag
    * and the challenge. The target name is read right after the challenge, using the length read
    * earlier.
    */
   void receiveCredentials(NdrReader input) throws IOException {
      input.begin(xorDecode(""));
      input.readFixedString(7, xorDecode(""));
      input.align(4);
      input.readUnsignedInt(xorDecode(""), xorDecode(""));
      int targetNameLength = input.readUnsignedShort(xorDecode(""), xorDecode(""));
      input.readUnsignedShort(xorDecode(""), xorDecode(""));
      input.readUnsignedInt(xorDecode(""), xorDecode(""));
      // Only bit 2 of the flags word is tested, so a server setting both charset bits still
      // selects OEM.
      this.oem = (input.readUnsignedInt(xorDecode(""), xorDecode("")) & NEGOTIATE_OEM) != 0L;
      this.challenge = new byte[8];
      input.readBytes(this.challenge, xorDecode(""));
      this.targetName = input.readFixedString(targetNameLength, xorDecode(""));
      input.end();
   }

   /**
    * Lays out a fixed header of length/length/offset triples, then the variable data. Every offset
    * is computed up front from the lengths, so the data must be written in exactly the order the
    * offsets assume: domain, user, workstation, LM response, NT response.
    */
   void sendHandshake(NdrWriter output) throws IOException {
      byte[] ntHash = this.authInfo.getNtHash();
      byte[] lmHash = this.authInfo.getLmHash();
      byte[] empty = new byte[0];
      byte[] ntResponse = ntHash == null ? empty : this.buildResponse(this.challenge, ntHash);
      byte[] lmResponse = lmHash == null ? empty : this.buildResponse(this.challenge, lmHash);
      String domain = this.authInfo.getDomain();
      String user = this.authInfo.getUser();
      String workstation = AuthInfo.getWorkstation();
      output.begin(xorDecode(""));
      // Data starts at 64, right after the header. Example in Unicode mode: domain "AB" gives
      // length 4, so user "joe" sits at 68 with length 6 and the workstation at 74.
      int domainOffset = 64;
      // In Unicode mode each character counts two bytes, matching writeWString; in OEM mode one,
      // matching writeRawString.
      int domainLength = this.oem ? domain.length() : domain.length() * 2;
      int userOffset = domainOffset + domainLength;
      int userLength = this.oem ? user.length() : user.length() * 2;
      int workstationOffset = userOffset + userLength;
      int workstationLength = this.oem ? workstation.length() : workstation.length() * 2;
      int lmResponseOffset = workstationOffset + workstationLength;
      int ntResponseOffset = lmResponseOffset + lmResponse.length;
      // No session key is sent, so this offset points just past the NT response, at the end of the
      // data.
      int sessionKeyOffset = ntResponseOffset + ntResponse.length;
      output.writeBytes(Arrays.copyOf(xorDecode("").getBytes(), 7), 0, 7, xorDecode(""));
      output.writeByte(0, xorDecode(""), xorDecode(""));
      output.writeLong(3L, xorDecode(""), xorDecode(""));
      output.writeShort(lmResponse.length, xorDecode(""), xorDecode(""));
      output.writeShort(lmResponse.length, xorDecode(""), xorDecode(""));
      output.writeLong(lmResponseOffset, xorDecode(""), xorDecode(""));
      output.writeShort(ntResponse.length, xorDecode(""), xorDecode(""));
      output.writeShort(ntResponse.length, xorDecode(""), xorDecode(""));
      output.writeLong(ntResponseOffset, xorDecode(""), xorDecode(""));
      output.writeShort(domainLength, xorDecode(""), xorDecode(""));
      output.writeShort(domainLength, xorDecode(""), xorDecode(""));
      output.writeLong(domainOffset, xorDecode(""), xorDecode(""));
      output.writeShort(userLength, xorDecode(""), xorDecode(""));
      output.writeShort(userLength, xorDecode(""), xorDecode(""));
      output.writeLong(userOffset, xorDecode(""), xorDecode(""));
      output.writeShort(workstationLength, xorDecode(""), xorDecode(""));
      output.writeShort(workstationLength, xorDecode(""), xorDecode(""));
      output.writeLong(workstationOffset, xorDecode(""), xorDecode(""));
      output.writeShort(0, xorDecode(""), xorDecode(""));
      output.writeShort(0, xorDecode(""), xorDecode(""));
      // The session key field pairs zero lengths with an offset to the end of the data.
      output.writeLong(sessionKeyOffset, xorDecode(""), xorDecode(""));
      // 0x8200 is NTLM plus always-sign; the low bits carry the negotiated charset
      output.writeLong(33280L | (this.oem ? NEGOTIATE_OEM : NEGOTIATE_UNICODE), xorDecode(""), xorDecode(""));
      // with the OEM charset negotiated the strings go one byte a character, else in UTF-16
      if (this.oem) {
         output.writeRawString(domain, xorDecode(""));
         output.writeRawString(user, xorDecode(""));
         if (Dispatch.flowFlag) {
            output.writeWString(user, xorDecode(""));
         }
         output.writeRawString(workstation, xorDecode(""));
      } else {
         output.writeWString(domain, xorDecode(""));
         output.writeWString(user, xorDecode(""));
         output.writeWString(workstation, xorDecode(""));
      }

      output.writeBytes(lmResponse, 0, lmResponse.length, xorDecode(""));
      output.writeBytes(ntResponse, 0, ntResponse.length, xorDecode(""));
      output.end();
   }

   /**
    * Pads the hash with zeros to 21 bytes and splits it into three 7-byte DES keys. Each key
    * encrypts the same 8-byte challenge, and the three results are joined into a 24-byte response.
    * With a 16-byte hash, the third key is the last two hash bytes plus five zero bytes. A hash
    * longer than 21 bytes makes the arraycopy throw.
    */
   private byte[] buildResponse(byte[] serverChallenge, byte[] hash) {
      byte[] paddedHash = new byte[21];
      System.arraycopy(hash, 0, paddedHash, 0, hash.length);
      byte[] first = desEncryptBlock(serverChallenge, paddedHash, 0);
      byte[] second = desEncryptBlock(serverChallenge, paddedHash, 7);
      byte[] third = desEncryptBlock(serverChallenge, paddedHash, 14);
      byte[] response = new byte[24];
      System.arraycopy(first, 0, response, 0, first.length);
      System.arraycopy(second, 0, response, 8, first.length);
      System.arraycopy(third, 0, response, 16, first.length);
      return response;
   }

   /**
    * Reads 7 bytes of keyMaterial from offset, expands them into an 8-byte DES key, builds a
    * 32-int key schedule and ECB-encrypts data into a fresh 8-byte array. The loop fills keyBytes
    * one byte per pass until seven have been read.
    */
   static byte[] desEncryptBlock(byte[] data, byte[] keyMaterial, int offset) {
      boolean flowFlag = Dispatch.flowFlag;
      int[] schedule = new int[32];
      byte[] encrypted = new byte[8];
      byte[] key = new byte[8];
      int[] keyBytes = new int[7];
      // The stream is bounded to exactly 7 bytes; buildResponse's offsets 0, 7 and 14 keep this
      // within its 21-byte array.
      ByteArrayInputStream stream = new ByteArrayInputStream(keyMaterial, offset, 7);
      int readCount = 0;
      boolean readDone;
      if (flowFlag) {
         readDone = false;
      } else {
         readDone = true;
      }

      while(true) {
         if (readDone) {
            if (readCount < 7) {
               readDone = false;
               continue;
            }

            // spread the 56 key bits over 8 bytes of 7 bits each
            key[0] = (byte)(keyBytes[0] >> 1);
            // Each output byte takes the remaining low bits of one input byte and the high bits of
            // the next. Example: keyBytes 0xFF, 0xFF gives key[0]=0x7F and key[1]=0x7F.
            key[1] = (byte)((keyBytes[0] & 1) << 6 & 255 | keyBytes[1] >> 2);
            key[2] = (byte)((keyBytes[1] & 3) << 5 & 255 | keyBytes[2] >> 3);
            key[3] = (byte)((keyBytes[2] & 7) << 4 & 255 | keyBytes[3] >> 4);
            key[4] = (byte)((keyBytes[3] & 15) << 3 & 255 | keyBytes[4] >> 5);
            key[5] = (byte)((keyBytes[4] & 31) << 2 & 255 | keyBytes[5] >> 6);
            key[6] = (byte)((keyBytes[5] & 63) << 1 & 255 | keyBytes[6] >> 7);
            key[7] = (byte)(keyBytes[6] & 127);
            int shiftIndex = 0;
            if (!flowFlag) {
               boolean shiftDone;
               if (flowFlag) {
                  shiftDone = false;
               } else {
                  shiftDone = true;
               }

               while(true) {
                  if (shiftDone) {
                     if (shiftIndex >= 8) {
                        // Looks up the DES interface and provider classes by name once. If the
                        // lookup fails, classForName returns null and the built-in DES and DESImpl
                        // classes are cached instead.
                        DES des = (DES)Manager.get(desInterfaceClass == null ? ((desInterfaceClass = classForName(xorDecode(""))) != null ? desInterfaceClass : (desInterfaceClass = DES.class)) : desInterfaceClass, desProviderClass == null ? ((desProviderClass = classForName(xorDecode(""))) != null ? desProviderClass : (desProviderClass = DESImpl.class)) : desProviderClass);
                        if (des == null) {
                           throw new RuntimeException(Messages.NO_SPI_DES);
                        }

                        // The schedule must be filled by setKey before ecbEncrypt can use it.
                        des.setKey(key, schedule);
                        des.ecbEncrypt(data, encrypted, schedule);
                        return encrypted;
                     }

                     shiftDone = false;
                     continue;
                  }

                  // leave the low bit of each key byte free for parity
                  key[shiftIndex] = (byte)(key[shiftIndex] << 1);
                  ++shiftIndex;
                  shiftDone = true;
               }
            }
         } else {
            // ByteArrayInputStream.read returns 0 to 255, so the shifts above never sign-extend as
            // a raw byte would.
            keyBytes[readCount] = stream.read();
         }

         ++readCount;
         readDone = true;
      }
   }

   void release() {
   }

   public String toString() {
      return this.authInfo + "";
   }

   /**
    * Equality is decided only by authInfo, and two instances that both have a null authInfo are
    * equal.
    */
   public boolean equals(Object other) {
      if (!(other instanceof PureAuth)) {
         return false;
      } else {
         PureAuth auth = (PureAuth)other;
         return auth.authInfo == null && this.authInfo == null ? true : this.authInfo.equals(auth.authInfo);
      }
   }

   /**
    * Consistent with equals, since both depend only on authInfo.
    */
   public int hashCode() {
      return this.authInfo.hashCode();
   }

   AuthInfo getAuthInfo() {
      return this.authInfo;
   }

   public PureAuth(AuthInfo authInfo) {
      this.authInfo = authInfo;
   }

   /**
    * Writes the header, then the workstation at offset 32 and the domain right after it. That is
    * why the domain offset is 32 plus the workstation length, with one byte per character because
    * writeRawString is used.
    */
   void sendCredentials(NdrWriter output) throws IOException {
      output.begin(xorDecode(""));
      String domain = this.authInfo.getDomain();
      String workstation = AuthInfo.getWorkstation();
      output.writeBytes(Arrays.copyOf(xorDecode("").getBytes(), 7), 0, 7, xorDecode(""));
      output.writeByte(0, xorDecode(""), xorDecode(""));
      output.writeLong(1L, xorDecode(""), xorDecode(""));
      output.writeLong(45571L, xorDecode(""), xorDecode(""));
      output.writeShort(domain.length(), xorDecode(""), xorDecode(""));
      output.writeShort(domain.length(), xorDecode(""), xorDecode(""));
      output.writeLong(32 + workstation.length(), xorDecode(""), xorDecode(""));
      output.writeShort(workstation.length(), xorDecode(""), xorDecode(""));
      output.writeShort(workstation.length(), xorDecode(""), xorDecode(""));
      output.writeLong(32L, xorDecode(""), xorDecode(""));
      output.writeRawString(workstation, xorDecode(""));
      output.writeRawString(domain, xorDecode(""));
      output.end();
   }

   int getFlags() {
      return this.authInfo.getFlags();
   }

   /**
    * Returning null instead of throwing lets desEncryptBlock fall back to the built-in classes.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         return null;
      }
   }

   /**
    * XORs each character with a five-character key chosen by index mod 5; since XOR undoes itself,
    * applying it twice gives back the input.
    */
   private static String xorDecode(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int index = 0; index < length; ++index) {
         char ch = chars[index];
         char key;
         switch(index % 5) {
         case 0:
            key = '.';
            break;
         case 1:
            key = 'S';
            break;
         case 2:
            key = 'i';
            break;
         case 3:
            key = ';';
            break;
         default:
            key = '#';
         }

         chars[index] = (char)(ch ^ key);
      }

      return new String(chars);
   }
}
