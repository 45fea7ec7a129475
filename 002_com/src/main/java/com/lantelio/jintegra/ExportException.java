/*
 * Carries a reference id as an IOException and moves it to and from an NDR struct. writeTo puts
 * zeros in every field except the id. The reading constructor walks the same leading fields and
 * keeps only the id.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * 异常对象导出
 */
final class ExportException extends IOException {
   private long refId;

   long getRefId() {
      return this.refId;
   }

   ExportException(long refId) {
      this.refId = refId;
   }

   void writeTo(NdrWriter writer) throws IOException {
      writer.writeStructStart(decode(""));
      writer.writeLong(0L, decode(""), decode(""));
      writer.writeUInt16(0, decode(""), decode(""));
      writer.writeUInt8(0, decode(""), decode(""));
      writer.writeUInt8(0, decode(""), decode(""));
      // The id goes in the fifth field. Every other field written here is zero.
      writer.writeLong(this.refId, decode(""), decode(""));
      writer.writeLong(0L, decode(""), decode(""));
      writer.writeStructEnd();
   }

   ExportException(NdrReader reader) throws IOException {
      // The first four reads only advance the reader past the leading fields. Their values are
      // dropped.
      reader.readStructStart(decode(""));
      reader.readUnsignedInt(decode(""), decode(""));
      reader.readUnsignedShort(decode(""), decode(""));
      reader.readUnsignedByte(decode(""), decode(""));
      reader.readUnsignedByte(decode(""), decode(""));
      // Only the fifth value is kept. A failing read throws IOException before refId is set.
      this.refId = reader.readUnsignedInt(decode(""), decode(""));
      reader.readStructEnd();
   }

   // 解码混淆字符串
   private static String decode(final String s) {
      // XORs each character with the key character at the same position modulo the key length, so
      // applying it twice returns the input.
      final char[] charArray = s.toCharArray();
      for (int length = charArray.length, i = 0; i < length; ++i) {
         final int n = i;
         charArray[n] ^= (char)"\\lK\t;".charAt(i % "\\lK\t;".length());
      }
      return new String(charArray);
   }
}
