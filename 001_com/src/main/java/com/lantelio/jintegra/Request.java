/*
 * Holds one remote call, built either from a ready-encoded body, which writeBody copies out
 * unchanged, or from parameter types and values. readBody parses the reply through the inherited
 * readResponse and then keeps the reader so getNis can return it.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class Request extends Rpc {
   public int opNum;
   byte[] body;
   public NdrReader nis;
   public String methodName;
   public Param[] paramTypes;
   public Object[] paramValues;

   String getOperationName() {
      return this.methodName;
   }

   NdrReader getNis() {
      return this.nis;
   }

   /**
    * Used for a call whose body is already encoded; paramTypes and paramValues stay null.
    */
   Request(int opNum, byte[] body, String methodName, Uuid uuid) {
      super.setUuid(uuid);
      this.opNum = opNum;
      this.body = body;
      this.methodName = methodName;
   }

   /**
    * paramValues is stored, not copied, so the holders added below also appear in the caller's
    * array.
    */
   Request(String methodName, int opNum, Param[] paramTypes, Object[] paramValues) {
      this.opNum = opNum;
      this.methodName = methodName;
      this.paramTypes = paramTypes;
      this.paramValues = paramValues;
      // Holders are added only when both arrays are non-empty and of equal length; otherwise the
      // values are kept as given.
      if (paramTypes != null && paramTypes.length > 0 && paramValues != null && paramValues.length == paramTypes.length) {
         int index = 0;
         boolean checkNext;
         if (Dispatch.flowFlag) {
            checkNext = false;
         } else {
            checkNext = true;
         }

         while(true) {
            if (checkNext) {
               if (index >= paramTypes.length) {
                  return;
               }

               checkNext = false;
               continue;
            }

            // missing array and by-reference values get a holder to receive the result
            if ((paramTypes[index].isArray() || paramTypes[index].isByRef()) && paramValues[index] == null) {
               // A one-element array gives the reply a slot to fill, in place of the null.
               this.paramValues[index] = new Object[]{null};
            }

            ++index;
            checkNext = true;
         }
      }
   }

   void writeBody(NdrWriter output) throws IOException {
      output.writeBytes(this.body, 0, this.body.length, null);
   }

   /**
    * The reader is stored only after readResponse returns, so getNis stays unset if parsing
    * throws.
    */
   void readBody(NdrReader nis) throws IOException {
      nis.begin(this.methodName + xorDecode(""));
      this.readResponse(nis);
      this.nis = nis;
   }

   int getOpnum() {
      return this.opNum;
   }

   /**
    * Same XOR scheme as in PureAuth, with its own five-character key.
    */
   private static String xorDecode(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int index = 0; index < length; ++index) {
         char ch = chars[index];
         char key;
         switch(index % 5) {
         case 0:
            key = '*';
            break;
         case 1:
            key = 'p';
            break;
         case 2:
            key = 'O';
            break;
         case 3:
            key = 'Z';
            break;
         default:
            key = 31;
         }

         chars[index] = (char)(ch ^ key);
      }

      return new String(chars);
   }
}
