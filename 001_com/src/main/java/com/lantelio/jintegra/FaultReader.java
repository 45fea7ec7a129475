/*
 * Carries one RPC error code as an IOException and converts it to and from its NDR form. writeTo
 * puts zero-valued fields around the code. The reading constructor steps over the leading fields
 * and keeps the code.
 */
package com.lantelio.jintegra;

import java.io.IOException;

// Checked exception carrying an RPC error status that can be marshalled
// to and read back from a stream.
final class FaultReader extends IOException {
  private long errorCode;

  long getErrorCode() {
    return errorCode;
  }

  FaultReader(long errorCode) {
    this.errorCode = errorCode;
  }

  /**
   * Only errorCode carries information; every other field is written as zero.
   */
  void writeTo(NdrWriter out) throws IOException {
    out.begin(xorDecode(""));
    out.writeLong(0L, xorDecode(""), xorDecode(""));
    out.writeShort(0, xorDecode(""), xorDecode(""));
    out.writeByte(0, xorDecode(""), xorDecode(""));
    out.writeByte(0, xorDecode(""), xorDecode(""));
    out.writeLong(errorCode, xorDecode(""), xorDecode(""));
    out.writeLong(0L, xorDecode(""), xorDecode(""));
    out.end();
  }

  /**
   * The four values before the error code are read only to move the stream past them, and their
   * contents are discarded.
   */
  FaultReader(NdrReader in) throws IOException {
    in.begin(xorDecode(""));
    in.readUnsignedInt(xorDecode(""), xorDecode(""));
    in.readUnsignedShort(xorDecode(""), xorDecode(""));
    in.readUnsignedByte(xorDecode(""), xorDecode(""));
    in.readUnsignedByte(xorDecode(""), xorDecode(""));

    errorCode = in.readUnsignedInt(xorDecode(""), xorDecode(""));
    in.end();
  }

  /**
   * XORs each character with one of five fixed characters chosen by its index mod 5, so applying
   * it twice returns the input.
   */
  private static String xorDecode(String src) {
    char[] dataChars = src.toCharArray();
    for (int i = 0, n = dataChars.length; i < n; i++) {
      char c;
      switch (i % 5) {
      case 0:
        c = 49;
        break;
      case 1:
        c = 116;
        break;
      case 2:
        c = 48;
        break;
      case 3:
        c = 18;
        break;
      default:
        c = 68;
        break;
      }
      dataChars[i] ^= c;
    }
    return new String(dataChars);
  }
}
