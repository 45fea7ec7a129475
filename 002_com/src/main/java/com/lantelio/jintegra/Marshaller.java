/*
 * Marshals COM method calls to and from NDR byte streams, driven by a MemberDesc that lists each
 * parameter's variant type code and its in, out, hidden and retval flags. On the calling side the
 * object is built from an interface uuid and operation number, given lcid, flags and uuid, and
 * then writes the request with buildRequest; readResults later fills the out-parameter holders in
 * args. On the receiving side readArgs builds the Java argument array from a request and
 * writeResult writes the out parameters and the return value back. Every value goes through two
 * passes: the first handles the fixed inline part and pointer ids, the second the deferred
 * referent data. The firstPass field tells writeValue, readValueNamed, writeStruct and readStruct
 * which pass is running, and pendingIds queues ids from a first read pass so the second pass can
 * take them in the same order.
 */
package com.lantelio.jintegra;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

public class Marshaller {
    /**
     * Supplies the params array, the member name and the parameter types; every read and write
     * loop indexes params in step with args.
     */
    MemberDesc memberDesc;
    /**
     * Written into the request header by buildRequest. Only setUuid assigns it; neither
     * constructor does.
     */
    Uuid uuid;

    /**
     * Out parameters are held as one-element arrays, and their value lives at index 0.
     */
    Object args[];
    /**
     * Zero means not yet set, and buildRequest refuses to run while it is zero, so setLcidAndFlags
     * must be called first with a non-zero lcid.
     */
    int lcid = 0;
    int flags = 0;

    /**
     * Looks up the member description by interface uuid and operation number; the uuid is not
     * stored, so setUuid is still needed before buildRequest.
     */
    Marshaller(Uuid uuid, int opnum, Object args[]) throws java.io.IOException,
            AutomationException {
        this.memberDesc = InterfaceDesc.getMemberDesc(uuid,opnum);
        Log.log(3,decode("")+memberDesc);
        this.args = args;
    }

    /**
     * Used when the description is already known; args stays null until readArgs creates it.
     */
    Marshaller(MemberDesc memberDesc) throws java.io.IOException,
            AutomationException {
        this.memberDesc = memberDesc;
        Log.log(3,decode("")+memberDesc);
    }

    void setUuid(Uuid uuid) {
        this.uuid = uuid;
    }

    String getName() {
        return memberDesc.name;
    }

    void setLcidAndFlags(int lcid,int flags) {
        this.lcid = lcid;
        this.flags = flags;
    }

    static volatile int sequence;

    /**
     * The stream read by readParam, readStruct and readValueNamed; readArgs and readResults
     * replace it before they read.
     */
    NdrReader input;

    // true while the first of the two marshalling passes is running
    boolean firstPass;

    // pointer ids read on the first pass, claimed on the second pass
    Vector pendingIds = new Vector();

    /**
     * Filled lazily by readResults the first time a value will not fit an out holder, so the class
     * is loaded at most once per run unless two threads race.
     */
    static Class cachedClass;

    /**
     * Keeps only the reader; memberDesc and args stay unset.
     */
    Marshaller(NdrReader input) {
        this.input = input;
    }

    /**
     * Reads every in parameter from the request and returns the argument array to invoke, with
     * holder arrays for out parameters.
     */
    Object[] readArgs(NdrReader input) throws java.io.IOException {
        // Values already in args are carried over up to the shorter length, so a hidden parameter,
        // which is read but not stored, keeps its preset value.
        Object[] oldArgs = args;
        // The last parameter gets no slot; with three params, args has two elements.
        args = new Object[memberDesc.params.length - 1];
        if (oldArgs != null) {
            for (int i=0;i < oldArgs.length && i < args.length;i++) {
                args[i] = oldArgs[i];
            }
        }
        this.input = input;

        // Holder arrays take their element type from the reflected method's parameter types when a
        // method is known, else from paramTypes.
        Class returnTypes[] = memberDesc.paramTypes;
        if (memberDesc.method != null) {
            returnTypes = memberDesc.method.getParameterTypes();
        }

        for (int i = 0; i < args.length; i++) {
            // An out-only parameter reads nothing and just gets an empty holder, for example an
            // int[] parameter gets new int[1].
            if (!memberDesc.params[i].isIn()) {
                args[i] = Array.newInstance(returnTypes[i].getComponentType(),1);
                continue;
            }
            // readParam runs both passes for this parameter before the next one starts.
            Object val = readParam(memberDesc.name, memberDesc.params[i]);
            Log.log(3,decode("")+i +decode("")+memberDesc.params[i].name+decode("")+val);
            // Hidden parameters are still read so the stream position stays right, but their value
            // is dropped.
            if (!memberDesc.params[i].isHidden()) {
                if (memberDesc.params[i].isOut()) {
                    args[i] = Array.newInstance(returnTypes[i].getComponentType(),1);
                    java.lang.reflect.Array.set(args[i],0,val);
                } else {
                    args[i] = val;
                }
            }
        }
        // Every pointer id queued by a first pass must have been taken by its second pass;
        // leftovers mean the stream and the descriptions were out of step.
        if(!pendingIds.isEmpty()) {
            throw new RuntimeException(Messages.UNCLAIMED_POINTER_IDS);
        }
        return args;
    }

    /**
     * Writes the reply: each out parameter in order, then the return value if the last parameter
     * is a retval.
     */
    void writeResult(NdrWriter output, Object ret) throws java.io.IOException {
        output.writeHeader(8);

        for (int i = 0; i < args.length; i++) {
            // Only out parameters are written; each is a holder that writeParam unwraps at index
            // 0.
            if(memberDesc.params[i].isOut()) {
                Log.log(3,decode("")+ i +decode("")+memberDesc.params[i].name+decode("")+Array.get(args[i],0));
                writeParam(memberDesc.name, memberDesc.params[i], args[i], output);
            }
        }

        // n is the index of the last parameter; the check below skips it when params is empty.
        int n = memberDesc.params.length-1;
        if(n >= 0) {
            // A retval of type 0x18 (24, written as VT_VOID in writeValue) sends nothing;
            // otherwise ret is wrapped in a one-element array, the same shape as an out holder.
            if(memberDesc.params[n].isRetval() && memberDesc.params[n].vt != 0x18) {
                Log.log(3,decode("")+ret);
                writeParam(memberDesc.name, memberDesc.params[n], new Object[]{ret}, output);
            }
        }
    }

    /**
     * Builds the outgoing request: a fixed header with name, lcid, flags and uuid, then every in
     * parameter in declaration order.
     */
    NdrWriter buildRequest() throws java.io.IOException {
        NdrWriter stream = new NdrWriter(true, null);
        // Checked before anything is written, so no partial stream is returned.
        if(lcid == 0) {
            throw new RuntimeException(Messages.COM_VERSION_NOT_INITIALIZED);
        }
        stream.writeHeader(0x28);
        stream.writeBoolean(true);
        stream.writeString(memberDesc.name+decode(""));
        stream.writeString(decode(""));
        stream.writeString(decode(""));
        stream.writeUInt16(lcid,decode(""),decode(""));
        stream.writeUInt16(flags,decode(""),decode(""));
        stream.endStruct();
        stream.writeLong(0L,decode(""),decode(""));
        stream.writeLong(0L,decode(""),decode(""));
        stream.writeUuid(uuid,decode(""));
        stream.writeLong(0L,decode(""),decode(""));
        stream.endStruct();
        // The loop runs over all params, so args needs an entry at every index that belongs to an
        // in parameter.
        for (int i = 0; i < memberDesc.params.length; i++) {
            // Out-only parameters are not sent.
            if (!memberDesc.params[i].isIn())
                continue;

            writeParam(memberDesc.name, memberDesc.params[i], args[i], stream);
        }

        return stream;
    }

    /**
     * Picks the wire layout from the parameter's array shape; every branch writes its values
     * twice, first with firstPass true and then false.
     */
    private void writeParam(String functionName, Param param, Object data, NdrWriter out) throws java.io.IOException {
        Log.log(3,decode("")+param.name);
        this.firstPass=true;
        // Clears the 0x4000 (VT_BYREF) bit so by-reference and plain types share one case; 0x4003
        // becomes 3.
        int vt = param.vt & ~0x4000;

        // Out parameters arrive as holders, so the value to send is element 0.
        if(param.isOut()) {
            Log.log(3,decode("")+param.name);
            data = Array.get(data,0);
        }

        // Arrays without fixed dimensions are handed to Variant with the 0x2000 (VT_ARRAY) bit
        // set, for example vt 3 becomes 0x2003.
        if(param.isArray() && param.fixedArrayDimensions == null) {
            new Variant(param.name,vt | 0x2000,data).writeArray(out,param.name);
            return;
        } else if(param.isArray()) {
            out.writePadding(getAlignment(param));
            // The loop counter only counts the two rounds; writeValue reads the field, which is
            // cleared after the first round.
            for(int firstPass = 0;firstPass < 2;firstPass++) {
                for (int count = 0; count < param.fixedArrayDimensions[0]; count++) {
                    Object obj;
                    obj = Array.get(data,count);
                    writeValue(param, obj, functionName+decode("")+param.name+""+count+"", out);
                }
                this.firstPass=false;
            }
            return;
        }
        // The element count comes from another argument named by arraySizeParamIndex, read from
        // its holder if that argument is out.
        if (param.arraySizeParamIndex != -1) {
            int size;
            if (memberDesc.params[param.arraySizeParamIndex].isOut()) {
                size = ((Number)Array.get(args[param.arraySizeParamIndex],0)).intValue();
            } else {
                size = ((Number)args[param.arraySizeParamIndex]).intValue();
            }

            // Conformant header: maximum count, offset 0 and actual count, so a size of 3 writes
            // 3, 0, 3.
            out.writeLong(size,decode(""),decode(""));        // max count
            out.writeLong(0L,decode(""),decode(""));
            out.writeLong(size,decode(""),decode(""));        // actual count

// handle the case where the value of size_is is 1 and there is no array at all

            if (size == 1 && !data.getClass().isArray()) {
                for(int firstPass = 0;firstPass < 2;firstPass++) {
                    writeValue(
                        param, data, functionName+decode("")+param.name, out);
                    this.firstPass=false;
                }
                return;
            }

            // data must hold at least size elements, or Array.get throws.
            for(int firstPass = 0;firstPass < 2;firstPass++) {
                for (int count = 0; count < size; count++) {
                    Object obj;
                    obj = Array.get(data,count);
                    writeValue(param, obj, functionName+decode("")+param.name+""+count+"", out);
                }
                this.firstPass=false;
            }
        } else {
            // A scalar is passed to writeValue twice, once per pass.
            for(int firstPass = 0;firstPass < 2;firstPass++) {
                 writeValue(param, data, functionName+decode("")+param.name, out);
                 this.firstPass=false;
            }
        }
    }

    /**
     * Reads one parameter through both passes and returns its finished value, or null for a null
     * pointer.
     */
    private Object readParam(String memberName, Param param) throws java.io.IOException {
        this.firstPass=true;
        // The masked vt is unused below, where param.vt or the callee's own masking is used.
        int vt = param.vt & ~0x4000;

        Object data;
        if(param.isArray()) {
            if(param.fixedArrayDimensions == null) {
                // A variable-size array is preceded by a pointer id; zero means a null array and
                // no body follows.
                int counter_id = input.readInt(param.name + decode(""),decode(""));
                Log.log(3,decode("")+counter_id+decode("")+param.name);
                if(counter_id != 0) {
                    // The unmasked param.vt is passed on to Variant.
                    data = new Variant(param.name).readArray(input,param.vt);
                } else {
                    data = null;
                }
                return data;
            } else {
                // Only one-dimensional fixed arrays are supported.
                if (param.fixedArrayDimensions.length != 1) {
                    throw new RuntimeException(Messages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
                }
                // The element type comes from the bound field's type, so param.field must be set
                // for fixed-array parameters.
                data =
                    Array.newInstance(
                        param.field.getType().getComponentType(),
                        param.fixedArrayDimensions[0]);
                input.align(getAlignment(param));
                // The first round starts each element from null; the second passes back what the
                // first stored, and a null result leaves the slot unchanged.
                for(int firstPass = 0;firstPass < 2;firstPass++) {
                    for (int count = 0; count < param.fixedArrayDimensions[0]; count++) {
                        Object obj;
                        obj = (firstPass == 0?null:Array.get(data,count));
                        obj = readValueNamed(param, obj,param.name+""+count+"");
                        if (obj != null)
                            Array.set(data,count,obj);
                    }
                    this.firstPass=false;
                }
                return data;
            }
        }
        // Here the counts come from the stream, not from the size argument in args.
        if (param.arraySizeParamIndex != -1) {
            long maxCount = input.readUnsignedInt(decode(""),decode(""));// max count
            long offset = input.readUnsignedInt(decode(""),decode(""));// offset
            long actualCount = input.readUnsignedInt(decode(""),decode(""));// actual count
            // Counts are unsigned 32-bit values held in long, so the sum cannot overflow; max 4,
            // offset 1, actual 4 gives 5, which exceeds 4 and is rejected.
            if (actualCount > Integer.MAX_VALUE || offset + actualCount > maxCount) {
                throw new java.io.IOException("Invalid array bounds for " + param.name
                        + ": max count " + maxCount + ", offset " + offset
                        + ", actual count " + actualCount);
            }
            firstPass=true;
            // the elements of the first pass are collected as they arrive, so the
            // array is only allocated once they have actually been read
            Vector firstPassValues = new Vector();
            for (int count = 0; count < actualCount; count++) {
                firstPassValues.addElement(readValueNamed(param, null, param.name+""+count+""));
            }
            // Element class comes from assocClass, and the cast is safe because actualCount was
            // bounded above.
            data = Array.newInstance(param.assocClass,(int)actualCount);
            for (int count = 0; count < actualCount; count++) {
                Array.set(data,count,firstPassValues.elementAt(count));
            }
            // The second pass revisits every element in the same order, taking queued pointer ids
            // in turn.
            this.firstPass=false;
            for (int count = 0; count < actualCount; count++) {
                Array.set(data,count,readValueNamed(param, Array.get(data,count), param.name+""+count+""));
            }
            return data;
        } else {
            // A scalar's first read returns the inline value, or null after queuing a pointer id;
            // the second read gets that result back and finishes it.
            data = readValueNamed(param, null, param.name);
            firstPass=false;
            return readValueNamed(param, data, param.name);
        }
    }

    /**
     * First pass writes each type's fixed inline form, and for BSTR, interfaces, VARIANT and
     * non-struct user types a pointer placeholder; second pass writes the referent for those types
     * and revisits structs.
     */
    private void writeValue(Param param, Object value, String varName, NdrWriter output)
        throws java.io.IOException {

            int vt = param.vt & ~0x4000;
            Uuid riid = param.assocUuid;
            Number number;
            if(firstPass) {
                // Non-numbers are coerced so numeric cases never see null: a Character becomes its
                // code as a Short ('A' gives 65), anything else, null included, becomes 0.
                number = (value instanceof Number ? (Number)value: null);
                if(number == null) {
                    if(value instanceof Character) {
                        number = new Short((short)((Character)value).charValue());
                    } else {
                        number = new Long(0L);
                    }
                }
                switch(vt) {
                    case 2:  // VT_I2
                    case 18: // VT_UI2
                        // Signed and unsigned 16-bit share one writer because the bits are the
                        // same.
                        output.writeShort(number.shortValue(),varName,decode(""));break;
                    case 3:  // VT_I4
                    case 19: // VT_UI4
                    case 22: // VT_INT
                    case 23: // VT_UINT
                    case 24: // VT_VOID
                      output.writeInt(number.intValue(),varName,decode(""));break;
                    case 4:output.writeFloat(number.floatValue(),varName,decode("")); break;
                    case 5:output.writeDouble(number.doubleValue(),varName,decode(""));
                      break;
                    case 6:  // VT_CY
                    case 20: // VT_I8
                    case 21: // VT_UI8
                      output.writeAlignedLong64(number.longValue(),varName,decode(""));break;
                    // value must be a Date here; the case does not use the coerced number.
                    case 7:output.writeDate((Date)value,varName);break;
                    // The BSTR's inline part is written now; its characters follow in the second
                    // pass through writeWideString.
                    case 8:output.writePadding(4);output.writeRawString(decode(""),decode(""));break;
                    case 10: // VT_ERROR
                    case 25: // VT_HRESULT
                      output.writeLong(number.longValue(),varName,decode("")); break;
                    case 11: // VT_BOOL
                        // true is sent as -1 and false or null as 0.
                        if(value != null)
                            output.writeShort(((Boolean)value).booleanValue()?-1:0,varName,decode(""));
                        else
                            output.writeShort(0,varName,decode(""));
                        break;
                    case 9:  // VT_DISPATCH
                    case 13: // VT_UNKNOWN
                        // The id is 0 for null and otherwise a fresh id from nextCallId; the
                        // second pass writes an object reference only for non-null values,
                        // matching the zero id.
                        output.writePadding(4);output.writeLong(value == null ? 0L : output.nextCallId(),decode(""),decode(""));break;
                    case 12: // VT_VARIANT
                        output.writePadding(4);output.writeRawString(decode(""),decode(""));break;
                    case 14: // VT_DECIMAL
                        output.writeDecimal((BigDecimal)value,varName);
                        break;
                    case 16: // VT_I1
                    case 17: // VT_UI1
                        output.writeByte(number.byteValue(),varName,decode(""));break;
                    // A null string is sent as empty; the length written is stringValue.length(),
                    // so "abc" writes 3, 0, 3 and then the characters.
                    case 30: // VT_LPSTR
                        String stringValue = (String)value;
                        if (stringValue == null)
                            stringValue = "";
                        if (stringValue.length() == 0 || stringValue.charAt(stringValue.length() - 1) != 0)
                            stringValue += "";

                        output.writeLong(stringValue.length(),decode(""),decode(""));
                        output.writeLong(0L,decode(""),decode(""));
                        output.writeLong(stringValue.length(),decode(""),decode(""));
                        output.writeRawString(stringValue,varName);
                        break;
                    case 31: // VT_LPWSTR
                        stringValue = (String)value;
                        if (stringValue == null)
                            stringValue = "";
                        if (stringValue.length() == 0 || stringValue.charAt(stringValue.length() - 1) != 0)
                            stringValue += "";
                        output.writeLong(stringValue.length(),decode(""),decode(""));
                        output.writeLong(0L,decode(""),decode(""));
                        output.writeLong(stringValue.length(),decode(""),decode(""));
                        output.writeWString(stringValue,varName);
                        break;
                    // Records are written inline; writeStruct runs in both passes and checks
                    // firstPass itself.
                    case 36: // VT_RECORD
                        writeStruct(value,output);break;
                    case 29: // VT_USERDEFINED
                        // assocKind 1 is an inline struct; any other user type is sent as a
                        // pointer.
                        if(param.assocKind == 1) {
                            writeStruct(value,output);
                            break;
                        }
                        output.writePadding(4);output.writeLong(value == null ? 0L : output.nextCallId(),decode(""),decode(""));break;
                    // Unsupported types stop marshalling with the variable name and type code.
                    default: throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE,varName,Integer.toString(vt)));
                }
            } else {
                // Second pass: only types that wrote a placeholder, and structs, write anything
                // more; every other type was finished in the first pass.
                switch(vt) {
                    case 8: output.writeWideString((String)value,varName); break;
                    case 9: if(value == null) break;
                                // The object is exported through ObjectExporter under the
                                // parameter's interface id, falling back to the IDispatch id when
                                // none is set.
                                ObjectExporter.marshal(value,riid != null ? riid : Settings.IID_IDISPATCH,null)
                                        .writeTo(output,riid != null ? riid : Settings.IID_IDISPATCH,false);
                        break;
                    case 12:
                        // A null value is sent as a variant of type 10 holding the fixed code
                        // shown; anything else is wrapped as type 12.
                        Variant v = (value == null ?
                                (Variant)new Variant(varName,10,2147614724L)
                                :
                                (Variant)new Variant(varName,12,value));
                        // The variant body is padded to 8 before it is written.
                        output.writePadding(8);
                        v.writeVariant(output); break;
                    case 13: if(value == null) break;
                                // Same as case 9, with the IUnknown id as the fallback.
                                ObjectExporter.marshal(value,riid != null ? riid :Settings.IID_IUNKNOWN,null)
                                        .writeTo(output,riid != null ? riid :Settings.IID_IUNKNOWN,false);
                        break;
                    case 29:
                        if(param.assocKind == 1) {
                            writeStruct(value,output);
                            break;
                        }
                        if(value == null) break;
                        ObjectExporter.marshal(value,riid,null).writeTo(output,riid,false);
                        break;
                    case 36: writeStruct(value,output); break;
                    default:
                        break;
                }
            }
    }

    /**
     * Writes a struct's fields in declared order, read by reflection; writeValue and the array
     * branches check the pass themselves.
     */
    void writeStruct(Object value, NdrWriter output) throws java.io.IOException {
        // value must not be null, since its class selects the StructDesc.
        StructDesc sd = StructDesc.forClass(value.getClass());
        Param fields[] = sd.fields;
        if(fields == null) {
            throw new RuntimeException(Messages.translate(Messages.DO_NOT_KNOW_HOW_TO_MARSHAL,sd));
        }
        // Padding to the struct's alignment happens only once, before the inline part.
        if(firstPass) {
            output.writePadding(sd.getAlignment());
        }
        output.writeString(decode("")+sd.targetClass);
        for (int i = 0; i < fields.length; i++) {
            Log.log(3,decode("")+fields[i]);
            Object obj = null;
            try {
                obj = fields[i].field.get(value);
            } catch(IllegalAccessException e) {
                Log.error(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e,fields[i].field));
                throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e,fields[i].field));
            }
            int vt = fields[i].vt & ~0x4000;
            if(fields[i].isArray()) {
                // A variable-size array field writes a placeholder first; the second pass builds
                // the array in a stream from copyStream, pads the outer stream to 4, then appends
                // those bytes.
                if(fields[i].fixedArrayDimensions == null) {
                    if(firstPass) {
                        output.writePadding(4);
                        output.writeRawString(decode(""),decode(""));
                    } else {
                        Variant v = new Variant(fields[i].name,vt | 0x2000,obj);
                        NdrWriter tempOut = output.copyStream();
                        v.writeArrayData(tempOut,fields[i].name);
                        output.writePadding(4);// pad at outer level
                        byte[] bytes = tempOut.getBytes();
                        output.writeBytes(bytes,0,bytes.length,decode(""));
                    }
                } else {
                    // Fixed array fields pad to their element alignment in the first pass, then
                    // send each element through writeValue.
                    if(firstPass) {
                        output.writePadding(getAlignment(fields[i]));
                        for (int count = 0; count < fields[i].fixedArrayDimensions[0]; count++) {
                            writeValue(fields[i], Array.get(obj,count), fields[i].name, output);
                        }
                    } else {
                        for (int count = 0; count < fields[i].fixedArrayDimensions[0]; count++) {
                            writeValue(fields[i], Array.get(obj,count), fields[i].name+""+count+"", output);
                        }
                    }
                }
            } else {
                writeValue(fields[i], obj, fields[i].name, output);
            }
        }
        output.endStruct();
    }

    Marshaller() {}

    /**
     * Reads each out parameter from the reply into its holder in args; args must have an entry at
     * every out index.
     */
    void readResults(NdrReader input) throws java.io.IOException {
        this.input = input;
        for (int i = 0; i < memberDesc.params.length; i++) {
              if (!memberDesc.params[i].isOut())
                  continue;
              Object val = readParam(memberDesc.name, memberDesc.params[i]);
            Log.log(3,decode("")+i +decode("")+memberDesc.params[i].name+decode("")+val);
            try {
                // A missing holder is replaced by Object[1] so the value can still be stored.
                if(args[i] == null) {
                    args[i] = new Object[]{null};
                }
                // Array.set throws IllegalArgumentException when the value's type does not fit the
                // holder's element type, which leads to the fallbacks below.
                java.lang.reflect.Array.set(args[i], 0, val);
            } catch(IllegalArgumentException e) {
                boolean gotValue = false;
                // First fallback: if the holder's class equals the class loaded by name, the value
                // is wrapped in a VariantEnumeration.
                if(args[i].getClass() == (cachedClass == null ?
                                          (cachedClass = Marshaller.loadClass(decode(""))):
                                          cachedClass)) {
                  java.lang.reflect.Array.set(args[i], 0,
                      new VariantEnumeration(val));
                  gotValue = true;
                }
                if (!gotValue) {
                  Class t = args[i].getClass().getComponentType();
                  // Second fallback: when both holder element and value are arrays, the value is
                  // coerced, so an int[][] holder gets Variant.coerceArray(val, int.class); any
                  // failure is ignored and leads to the error below.
                  if (t.isArray() && val.getClass().isArray()) {
                    try {
                        java.lang.reflect.Array.set(args[i], 0,
                          Variant.coerceArray(val,t.getComponentType()));
                        gotValue = true;
                    } catch (Throwable t2) {}
                  }
                }
                // Neither fallback fit, so the error names the value, the holder and the
                // parameter.
                if (!gotValue) {
                  throw new RuntimeException(Messages.translate(
                                             Messages.MARSHALLER_CANNOT_SET_VALUE,
                                             new Object[]{val,args[i],
                                             memberDesc.params[i]}));
                }
            }
        }
        if(!pendingIds.isEmpty()) {
            throw new RuntimeException(Messages.translate(Messages.UNCLAIMED_POINTER_IDS, pendingIds));
        }
    }

    /**
     * Reads a struct: the first pass creates the instance and reads inline fields; the second pass
     * must get that same instance back and reads the deferred parts into it.
     */
    Object readStruct(Class desc, Object obj) throws java.io.IOException {
        StructDesc sd = StructDesc.forClass(desc);
        Param fields[] = sd.fields;
        if (fields == null) {
            throw new RuntimeException(Messages.translate(Messages.DO_NOT_KNOW_HOW_TO_MARSHAL, desc));
        }
        if (firstPass) {
            input.align(sd.getAlignment());
        }
        input.readString(decode("") + sd.targetClass + decode("") + firstPass);
        // A null instance on the second pass means the first pass was skipped or lost, so it is an
        // error.
        if (obj == null) {
            if (!firstPass) {
                throw new RuntimeException(Messages.STRUCTURE_NULL_ON_SECOND_PASS);
            } else {
                try {
                    // desc needs an accessible no-argument constructor; both failures are logged
                    // and rethrown unchecked.
                    obj = desc.newInstance();
                } catch (InstantiationException e) {
                    Log.error(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e,desc));
                    throw new RuntimeException(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e,desc));
                } catch (IllegalAccessException e) {
                    Log.error(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e,desc));
                    throw new RuntimeException(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e,desc));
                }
            }
        }
        for (int i = 0; i < fields.length; i++) {
            Log.log(3,decode("")+fields[i]);
            Object val = null;
            if (fields[i].isArray()) {
                if (fields[i].fixedArrayDimensions != null) {
                    if (fields[i].fixedArrayDimensions.length != 1) {
                        throw new RuntimeException(Messages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
                    }
                    // The first pass allocates a new array of the fixed length; the second reuses
                    // the array stored in the field at the end of the first pass.
                    if (firstPass) {
                        Log.log(3,decode("")+fields[i].field);
                        val = Array.newInstance(
                                                    fields[i].field.getType().getComponentType(),
                                                    fields[i].fixedArrayDimensions[0]);
                    } else {
                        Log.log(3,decode("")+fields[i].field);
                        try {
                            val = fields[i].field.get(obj);
                            if (val == null) {
                            Log.error(Messages.translate(Messages.INTERNAL_ERROR_ON, obj));
                            }
                        } catch (IllegalAccessException e) {
                            Log.error(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e,fields[i].field));
                            throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e,fields[i].field));
                        }
                    }
                    if(firstPass)
                    input.align(getAlignment(fields[i]));
                    // Elements start from null in the first pass and from the stored element in
                    // the second; only non-null results are written back.
                    for (int count = 0; count < fields[i].fixedArrayDimensions[0]; count++) {
                        Object elemVal = null;
                        if (!firstPass) {
                            elemVal = Array.get(val,count);
                        }
                        elemVal = readValueNamed(
                                   fields[i], elemVal, fields[i].name+""+count+"");
                        if (elemVal != null) {
                            Array.set(val,count,elemVal);
                        }
                    }
                } else {
                    // A variable-size array field only queues its pointer id in the first pass;
                    // the second takes the id at the front, reading nothing for 0 and otherwise
                    // the array body.
                    if (firstPass) {
                        int id = input.readInt(fields[i].name + decode(""),decode(""));
                        Log.log(3,decode("")+id+decode("")+fields[i].name);
                        pendingIds.addElement(new Integer(id));
                    } else {
                        // Ids are one shared queue, so fields and parameters must be read in the
                        // same order in both passes.
                        int id = ((Integer)pendingIds.firstElement()).intValue();
                        pendingIds.removeElementAt(0);
                        Log.log(3,decode("")+id+decode("")+fields[i].name);
                        if (id == 0) {
                            // null pointer
                            val = null;
                        } else {
                            val = new Variant(fields[i].name).readArray(input,fields[i].vt);
                        }
                    }
                }
            } else {
                // Non-array fields start the second pass from the value stored by the first.
                if (!firstPass) {
                    try {
                        val = fields[i].field.get(obj);
                    } catch (IllegalAccessException e) {
                        Log.error(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e,fields[i].field));
                        throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e,fields[i].field));
                    }
                }
                val = readValue(fields[i], val);
            }
            // Null results are not stored, so a pointer field's first-pass null does not overwrite
            // anything, and its second-pass value fills it.
            if (val != null) {
                try {
                    Log.log(3,decode("")+fields[i].name+decode("")+val);
                    fields[i].field.set(obj, val);
                } catch (IllegalAccessException e) {
                    Log.error(Messages.translate(Messages.MARSHALLER_CANNOT_SET_FIELD, e,fields[i].field));
                    throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_FIELD, e,fields[i].field));
                }
            }
        }
        input.endStruct();
        return obj;
    }

    /**
     * Uses the parameter's own name as the variable name.
     */
    private Object readValue(Param param, Object value)
        throws java.io.IOException {
        return readValueNamed(param, value, param.name);
    }


    /**
     * First pass returns inline values, or null after queuing a pointer id; second pass returns
     * inline values unchanged, re-reads structs, and for pointer types takes the next id, giving
     * null for 0 or reading the referent.
     */
    private Object readValueNamed(Param param, Object value, String varName)
        throws java.io.IOException {

        int vt = param.vt & ~0x4000;
        if(firstPass) {
            switch (vt) {
                case 2:  // VT_I2
                case 18: // VT_UI2
                    return new Short(input.readShort(decode(""), varName));
                case 3:  // VT_I4
                case 19: // VT_UI4
                case 22: // VT_INT
                case 23: // VT_UINT
                    // Unsigned 32-bit types are returned as signed Integer.
                    Object obj = new Integer(input.readInt(decode(""), varName));
                    return obj;
                case 4:
                    return new Float(input.readFloatLogged(decode(""), varName));
                case 5:
                    return new Double(input.readDoubleLogged(decode(""), varName));
                case 6:  // VT_CY
                case 20: // VT_I8
                case 21: // VT_UI8
                    return new Long(input.readAlignedLong(decode(""), varName));
                case 7:
                    return input.readDate(varName);
                case 8:  // VT_BSTR
                case 9:  // VT_DISPATCH
                case 12: // VT_VARIANT
                case 13: // VT_UNKNOWN
                    // Pointer types read only their id now; the referent comes in the second pass
                    // in queue order.
                    int i = input.readInt(varName+decode(""),decode(""));
                    Log.log(3,decode("")+i +decode("")+varName);
                    this.pendingIds.addElement(new Integer(i));
                    return null;
                case 10: // VT_ERROR
                case 25: // VT_HRESULT
                    // Read unsigned and returned as Long, so the full 32-bit range stays positive.
                    return (new Long(input.readUnsignedInt(varName,decode(""))));
                case 11: // VT_BOOL
                    return (new Boolean(input.readShort(varName,decode("")) != 0));
                case 14: // VT_DECIMAL
                    return input.readDecimal(varName);
                case 16: // VT_I1
                case 17: // VT_UI1
                    // The unsigned byte is narrowed back to a signed byte, so 200 becomes -56.
                    return (new Byte((byte)input.readUnsignedByte(decode(""),varName)));
                case 29: { // VT_USERDEFINED
                    // Kinds 3, 4 and 5 are read as object-reference pointers, kind 1 as an inline
                    // struct; other kinds are rejected.
                    if (param.assocKind == 3 ||
                        param.assocKind == 4 ||
                        param.assocKind == 5) {
                        int i2 = input.readInt(varName+decode(""),decode(""));
                            Log.log(3,decode("")+i2 +decode("")+varName);
                            this.pendingIds.addElement(new Integer(i2));
                            return null;
                    } else if(param.assocKind == 1) {
                        return readStruct(param.assocClass,value);
                    } else {
                        throw new RuntimeException(Messages.translate(Messages.TKIND_NOT_SUPPORTED,
                            Integer.toString(param.assocKind),param));
                    }
                }
                case 30: { // VT_LPSTR
                    // The maximum count gives the size; offset and actual count are read and
                    // ignored, and a count above 2^31-1 turns negative on the int cast and is
                    // rejected.
                    int size = (int)input.readUnsignedInt(decode(""),decode(""));
                    input.readUnsignedInt(decode(""),decode(""));
                    input.readUnsignedInt(decode(""),decode(""));// count
                    if (size < 0) {
                        throw new java.io.IOException("Invalid string length for " + varName + ": " + size);
                    }

                    String ret = input.readFixedString(size,varName);
                    // A trailing NUL is stripped, so size 4 with "abc" plus NUL gives "abc".
                    if (size == 0 || ret.charAt(size - 1) != 0)
                        return ret;
                    return ret.substring(0, size - 1);
                }
                case 31: { // VT_LPWSTR
                    int lengthOfStringPlusOne = (int)input.readUnsignedInt(decode(""),decode(""));
                    input.readUnsignedInt(decode(""),decode(""));
                    input.readUnsignedInt(decode(""),decode(""));// count
                    if (lengthOfStringPlusOne < 0) {
                        throw new java.io.IOException("Invalid string length for " + varName + ": " + lengthOfStringPlusOne);
                    }
                    // Same layout as VT_LPSTR, read as wide characters, with a trailing NUL
                    // stripped the same way.
                    String wideString = input.readWideChars(varName,lengthOfStringPlusOne);

                    if (lengthOfStringPlusOne == 0 ||
                        wideString.charAt(lengthOfStringPlusOne - 1) != 0)
                        return wideString;
                    return wideString.substring(0, lengthOfStringPlusOne - 1);
                }
                case 36: // VT_RECORD
                    return readStruct(param.assocClass,value);
                default: throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE,varName,Integer.toString(vt)));
            }
        } else {
            // Second pass: inline types just return the first-pass value, and records are re-read
            // in place.
            switch (vt) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 10:
                case 11:
                case 14:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 25:
                case 30:
                case 31: return value;
                case 36:
                    return readStruct(param.assocClass,value);
                case 29:
                    // a struct was read in place, with no pointer id
                    if (param.assocKind == 1) return readStruct(param.assocClass,value);
            }
            // Pointer types (8, 9, 12, 13 and non-struct 29) reach this point and take the next
            // queued id; any other type gets here only if its id was queued.
            int id = ((Integer)pendingIds.firstElement()).intValue();
            pendingIds.removeElementAt(0);
            if(id == 0) {
                return null;
            } else {
                switch (vt) {
                    case 8: return input.readWideString(varName);
                    case 9:
                    case 13:
                      // If the reference names an object exported here, that object is returned;
                      // otherwise a proxy for the reference's interface id is built.
                      StdObjRef objRef = new StdObjRef(false,input);
                      Object obj = ObjectExporter.fromRef(objRef);
                      if(obj == null) {
                          obj = InterfaceDesc.createProxy(objRef,objRef.iid);
                      }
                      return obj;
                    case 12:
                        Variant v = new Variant(varName);
                        input.align(8);// since variant is a struct 8 align the anonymous struct
                        v.readVariant(input);
                        return v.getVARIANT();
                    case 29: {
                        if (param.assocKind == 3 ||
                            param.assocKind == 4 ||
                            param.assocKind == 5) {
                            StdObjRef objRef1 = new StdObjRef(false,input);
                            Object obj1 = ObjectExporter.fromRef(objRef1);
                            if(obj1 != null) {
                                return obj1;
                            } else {
                                // With a known Java class the reference is wrapped by the
                                // parameter; otherwise a proxy for the parameter's interface id is
                                // built.
                                if(param.assocClass != null) {
                                    return param.wrap(objRef1);
                                } else {
                                    return InterfaceDesc.createProxy(objRef1,param.assocUuid);
                                }
                            }
                        } else {
                            throw new RuntimeException(Messages.translate(Messages.TKIND_NOT_SUPPORTED,
                                Integer.toString(param.assocKind),param));
                        }
                    }
                    default: throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE,varName,Integer.toString(vt)));
                }
            }
        }
    }

    /**
     * Gives the alignment in bytes of a type's inline form; an unknown type is logged and gives 0.
     */
    static int getAlignment(Param param) {
        int vt = param.vt & ~0x4000;
        switch(vt) {
            case 2:
            case 11:
            case 18:
                return 2;
            case 3:
            case 4:
            case 8:
            case 9:
            case 10:
            case 13:
            case 19:
            case 22:
            case 23:
            case 25:
                return 4;
            case 5:
            case 6:
            case 7:
            case 12:
            case 20:
            case 21:
                return 8;
            case 16:
            case 17:
                return 1;
            // Pointer kinds use 4; structs and records fall through to the check below.
            case 29:
              if(param.assocKind == 4 ||
                 param.assocKind == 3 ||
                 param.assocKind == 5) {
                      return 4;
              }
              break;
            case 36:
              break;
            default:
              Log.error(Messages.translate(Messages.UNKNOWN_ALIGNMENT_FOR, param));
              return 0x00;
        }
        // Reached only for structs and records: an array uses 4, otherwise the struct class's own
        // alignment.
        if(param.isArray()) {
            return 4;
        } else {
            return StructDesc.alignmentOf(param.assocClass);
        }
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError so callers need no
     * catch.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XOR-decodes the class's encoded string constants
    private static String decode(String s) {
        // Each character is XORed with a key picked by its position modulo 5, so the keys repeat
        // every five characters and the length is kept; applying it twice gives back the input.
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars);
    }
}
