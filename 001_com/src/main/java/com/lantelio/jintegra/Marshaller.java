/*
 * Converts COM method calls between Java values and NDR byte streams: createRequest writes an
 * outgoing call, readArguments decodes an incoming one, writeArguments writes the reply's by-ref
 * values and return value, and readResults copies a reply back into the caller's by-ref holders.
 * Each parameter goes through writeParam or readParam, which run writeValue or readValue twice,
 * first with the shared marshalling flag true and then false. The first pass handles fixed-size
 * data and pointer ids, and the second handles referents such as strings, variants and object
 * references. On the read side the first pass queues pointer ids in pendingPointerIds and the
 * second pass takes them back in the same order; readArguments and readResults throw if any are
 * left over. Structs recurse through readStruct and writeStruct under the same flag, and readParam
 * needs the connection field set first, which readArguments and readResults do.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

/**
 * Marshals and unmarshals MSRPC method calls and results. Values are handled
 * in two passes: the first pass covers the fixed part of each value, the
 * second pass the referents.
 */
public class Marshaller {

    /**
     * The major protocol version number
     */
    int majorVersion;

    /**
     * The minor protocol version number
     */
    int minorVersion;

    /**
     * The parameter values, also used for returning values after invocation
     */
    Object[] values;

    /**
     * The stream being read
     */
    NdrReader connection;

    /**
     * The interface iid
     */
    Uuid uuid;

    static volatile int counter;

    /**
     * The MemberDesc representing the method being invoked
     */
    MemberDesc memberDesc;

    /**
     * True during the first of the two marshalling passes
     */
    boolean marshalling;

    /**
     * Filled lazily by readResults from loadClass; while loadClass returns null the field stays
     * null and the lookup is repeated the next time that path runs.
     */
    static Class variantEnumClass;

    /**
     * Zero versions mark the marshaller as not yet configured: createRequest throws until
     * setVersion supplies a nonzero major version.
     */
    Marshaller() {
        majorVersion = 0;
        minorVersion = 0;
    }

    /**
     * The uuid and index only select the MemberDesc; the uuid is not stored, so setUuid must still
     * be called before createRequest writes the iid. The values array is kept as given and indexed
     * like memberDesc.params.
     */
    Marshaller(Uuid uuid, int index, Object[] values) throws IOException, AutomationException {
        this();
        this.memberDesc = InterfaceDesc.getMemberDesc(uuid, index);
        Log.log(3, decode("") + this.memberDesc);
        this.values = values;
    }
    
    /**
     * Leaves values null, which readArguments replaces with a fresh array, and leaves the version
     * fields at their default of zero.
     */
    Marshaller(MemberDesc mds) throws IOException, AutomationException {
        this.memberDesc = mds;
        Log.log(3, decode("") + this.memberDesc);
    }

    /**
     * Written as the iid in the request header built by createRequest.
     */
    void setUuid(Uuid uuid) {
        this.uuid = uuid;
    }

    String getName() {
        return memberDesc.name;
    }

    /**
     * createRequest checks only the major number and rejects zero.
     */
    void setVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    /**
     * Stores the stream that readParam and readStruct read from; memberDesc is left unset here.
     */
    Marshaller(NdrReader connection) {
        this.connection = connection;
    }

    /**
     * Pointer ids read in the first pass, claimed in order in the second pass.
     */
    Vector pendingPointerIds = new Vector();

    /**
     * Decodes an incoming call's parameters into values, one slot per parameter except the last,
     * which is left for the return value. For example, with params [in I4, in/out BSTR, retval],
     * values gets two slots: values[0] an Integer and values[1] a one-element holder array.
     * Entries passed to the constructor are copied in first and stay in any slot this loop does
     * not overwrite.
     */
    Object[] readArguments(NdrReader connection) throws IOException {
        Object[] oldValues = values;
        values = new Object[memberDesc.params.length - 1];
        // keep the values given to the constructor
        if (oldValues != null) {
            for (int i = 0; i < oldValues.length && i < values.length; i++) {
                values[i] = oldValues[i];
            }
        }

        // readParam, readValue and readStruct read from this field, so it must be set before the
        // loop.
        this.connection = connection;

        // The reflected Method's parameter types take precedence when present; their component
        // types give the element type of the holder arrays for out and by-ref parameters.
        Class[] paramTypes = memberDesc.paramTypes;
        if (memberDesc.method != null) {
            paramTypes = memberDesc.method.getParameterTypes();
        }

        for (int i = 0; i < values.length; i++) {

            // Out-only parameters carry no data in the request; each gets an empty one-element
            // holder of the parameter's component type for the callee to fill.
            if (!memberDesc.params[i].isIn()) {
                values[i] = Array.newInstance(paramTypes[i].getComponentType(), 1);  //out parameter
                continue;
            }

            Object value = readParam(memberDesc.name, memberDesc.params[i]);
            Log.log(3, decode("") + i + decode("") + memberDesc.params[i].name + decode("") + value);

            // Ignored parameters are still read so the stream position and pending pointer ids
            // stay in step, but the value is dropped.
            if (memberDesc.params[i].isIgnored()) {
                continue;
            }

            // By-ref values are boxed in a one-element array, the same shape that writeParam later
            // unwraps with Array.get(value, 0).
            if (memberDesc.params[i].isByRef()) {
                values[i] = Array.newInstance(paramTypes[i].getComponentType(), 1);
                Array.set(values[i], 0, value);
            } else {
                values[i] = value;
            }
        }

        // Each pointer id queued during a first pass must have been claimed by a second pass;
        // leftovers mean the reads and the stream's pointer layout disagree.
        if (!pendingPointerIds.isEmpty()) {
            throw new RuntimeException(Messages.UNCLAIMED_POINTER_IDS);
        }

        return values;
    }

    /**
     * Writes the reply body on the receiving side: each by-ref parameter's current holder value,
     * then the return value. The loop covers only values.length slots, so the final retval
     * parameter is handled separately below.
     */
    void writeArguments(NdrWriter stream, Object result) throws IOException {

        // Reply bodies use a base offset of 8, where requests built by createRequest use 40.
        stream.setBaseOffset(8);
            
        for (int i = 0; i < values.length; i++) {

            if (!memberDesc.params[i].isByRef()) {
                continue;
            }

            Log.log(3, decode("") + i + decode("") + memberDesc.params[i].name + decode("") + Array.get(values[i], 0));

            // writeParam unwraps the holder itself because the parameter is by-ref.
            writeParam(memberDesc.name, memberDesc.params[i], values[i], stream);
        }

        // When params is empty the index is -1, and the guard below skips the return value.
        int index = memberDesc.params.length - 1;
        // the last parameter carries the result unless it is VT_VOID (24)
        if (index >= 0 && memberDesc.params[index].isRetVal() && memberDesc.params[index].vt != 24) {
            Log.log(3, decode("") + result);
            // The result is wrapped in a one-element array to match the holder shape that
            // writeParam unwraps for by-ref parameters.
            writeParam(memberDesc.name, memberDesc.params[index], new Object[]{result}, stream);
        }
    }

    /**
     * Builds an outgoing request: a little-endian header with the protocol version, zeroed fields
     * and the interface iid, followed by every in-parameter in declaration order, each fully
     * written through both passes before the next begins.
     */
    NdrWriter createRequest() throws IOException {

        NdrWriter stream = new NdrWriter(true, null);

        // Checked after the writer is created; a zero major version means setVersion has not
        // supplied a version, and the call is refused with a RuntimeException.
        if (majorVersion == 0) {
            throw new RuntimeException(Messages.COM_VERSION_NOT_INITIALIZED);
        }

        // Requests use a base offset of 40, versus 8 for replies in writeArguments.
        stream.setBaseOffset(40);

        stream.setLittleEndian(true);

        stream.begin(memberDesc.name + decode(""));
        stream.begin(decode(""));
        stream.begin(decode(""));
        stream.writeShort(majorVersion, decode(""), decode(""));                   // major version
        stream.writeShort(minorVersion, decode(""), decode(""));                   // minor version
        stream.end();

        // The iid below comes from the uuid field, which only setUuid assigns.
        stream.writeLong(0L, decode(""), decode(""));
        stream.writeLong(0L, decode(""), decode(""));
        stream.writeUuid(uuid, decode(""));                         // iid
        stream.writeLong(0L, decode(""), decode(""));
        stream.end();

        // The loop indexes values by parameter position, so values must hold an entry at every
        // in-parameter's index.
        for (int i = 0; i < memberDesc.params.length; i++) {
            if (memberDesc.params[i].isIn()) {
                writeParam(memberDesc.name, memberDesc.params[i], values[i], stream);
            }
        }
        return stream;
    }

    /**
     * Writes a parameter to the stream, running both marshalling passes.
     */
    private void writeParam(String methodName, Param param, Object value, NdrWriter stream) throws IOException {

        Log.log(3, decode("") + param.name);
            
        // The flag is shared with writeValue and writeStruct, which write only fixed parts and
        // referent ids while it is true and the referents once it is cleared.
        marshalling = true;

        int vt = param.vt;

        // clear the by-ref bit (VT_BYREF) to get the actual type
        vt &= ~Variant.VT_BYREF;

        // By-ref values arrive in one-element holder arrays, so element 0 is the actual value.
        if (param.isByRef()) {
            Log.log(3, decode("") + param.name);
            value = Array.get(value, 0);
        }

        if (param.isArray() && param.fixedArrayDimensions == null) {
            // a normal array, written as a safearray (VT_ARRAY)
            (new Variant(param.name, vt | Variant.VT_ARRAY, value)).writeSafeArray(stream, param.name);
            return;
        }

        // Fixed-size array: one padding to the element alignment, then every element's fixed part,
        // then every element's referents. With three VT_UNKNOWN elements that is three referent
        // ids followed by three object references.
        if (param.isArray()) {
            stream.writePadding(alignmentOf(param));
            for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
                Object element = Array.get(value, i);
                writeValue(param, element, methodName + decode("") + param.name + "" + i + "", stream);
            }
            // Clearing the flag starts the second pass over the same elements.
            marshalling = false;
            for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
                Object element = Array.get(value, i);
                writeValue(param, element, methodName + decode("") + param.name + "" + i + "", stream);
            }
        } else if (param.arraySizeParamIndex == -1) {
            // a non-array param, written once during both passes
            writeValue(param, value, methodName + decode("") + param.name, stream);
            // The same value is written again with the flag cleared; scalars write nothing in this
            // pass.
            marshalling = false;
            writeValue(param, value, methodName + decode("") + param.name, stream);
        } else {
            // an array whose size is given by another parameter

            int size;
            // The size parameter may itself be by-ref, in which case its number sits inside its
            // holder. For example, arraySizeParamIndex 1 with values[1] = new Integer[]{3} gives a
            // size of 3.
            if (memberDesc.params[param.arraySizeParamIndex].isByRef()) {
                size = ((Number) Array.get(values[param.arraySizeParamIndex], 0)).intValue();
            } else {
                size = ((Number) values[param.arraySizeParamIndex]).intValue();
            }

            // max count, offset, actual count
            stream.writeLong(size, decode(""), decode(""));
            stream.writeLong(0L, decode(""), decode(""));
            stream.writeLong(size, decode(""), decode(""));

            if (size == 1 && !value.getClass().isArray()) {
                // a 1 element array may be given as just the element
                writeValue(param, value, methodName + decode("") + param.name, stream);
                marshalling = false;
                writeValue(param, value, methodName + decode("") + param.name, stream);
            } else {
                // Both passes walk size elements of the Java array, so it must hold at least size
                // elements.
                for (int i = 0; i < size; i++) {
                    writeValue(param, Array.get(value, i), methodName + decode("") + param.name + "" + i + "", stream);
                }

                marshalling = false;
                for (int i = 0; i < size; i++) {
                    writeValue(param, Array.get(value, i), methodName + decode("") + param.name + "" + i + "", stream);
                }
            }
        }
    }

    /**
     * Mirror of writeParam for the reading side: runs readValue over the parameter twice, first
     * with marshalling true and then false, and returns the assembled Java value.
     */
    private Object readParam(String methodName, Param param) throws IOException {

        marshalling = true;

        int vt = param.vt;
        vt &= ~Variant.VT_BYREF;

        Object value;

        // A normal array is preceded by a 4-byte pointer id. Zero yields null with nothing more
        // read; otherwise the safearray follows at once. This id is not queued in
        // pendingPointerIds.
        if (param.isArray() && param.fixedArrayDimensions == null) {
            // a normal array
            int id = connection.readInt(param.name + decode(""), decode(""));
            Log.log(3, decode("") + id + decode("") + param.name);
            if (id != 0) {
                return (new Variant(param.name)).readSafeArray(connection, param.vt);
            }
            return null;
        }

        if (param.isArray()) {
            // fixed sized arrays

            if (param.fixedArrayDimensions.length != 1) {
                // Only one-dimensional fixed arrays are supported; any other dimension count fails
                // with a RuntimeException.
                throw new RuntimeException(Messages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
            }
            // The element type comes from the declared type of param.field, and the length from
            // the first fixed dimension.
            value = Array.newInstance(param.field.getType().getComponentType(), param.fixedArrayDimensions[0]);

            // Alignment happens once before the first element, matching the single padding written
            // by writeParam.
            connection.align(alignmentOf(param));

            for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
                // A first-pass null means a pointer id was queued, so the slot keeps its default
                // until the second pass.
                Object result = readValue(param, null, param.name + "" + i + "");
                if (result != null) {
                    Array.set(value, i, result);
                }
            }

            marshalling = false;
            for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
                Object element = Array.get(value, i);
                // Each first-pass element is passed back, so structs can be completed and scalars
                // returned unchanged.
                Object result = readValue(param, element, param.name + "" + i + "");
                if (result != null) {
                    Array.set(value, i, result);
                }
            }
        } else if (param.arraySizeParamIndex == -1) {
            // For a plain parameter the first-pass result becomes the previous value in the second
            // pass, which keeps it for scalars or claims a queued pointer id for pointer types.
            value = readValue(param, null, param.name);
            marshalling = false;
            value = readValue(param, value, param.name);
        } else {
            // an array whose size is given by another parameter

            connection.readUnsignedInt(decode(""), decode(""));
            connection.readUnsignedInt(decode(""), decode(""));
            long length = connection.readUnsignedInt(decode(""), decode(""));

            marshalling = true;
            // the array grows with the elements actually read from the stream
            Vector elements = new Vector();
            for (long i = 0; i < length; i++) {
                elements.addElement(readValue(param, null, param.name + "" + i + ""));
            }
            // The result array's element type is param.assocClass, and its length equals the
            // number of elements read.
            value = Array.newInstance(param.assocClass, elements.size());
            for (int i = 0; i < elements.size(); i++) {
                Array.set(value, i, elements.elementAt(i));
            }
            marshalling = false;
            int count = Array.getLength(value);
            for (int i = 0; i < count; i++) {
                // The second pass replaces each element with readValue's result, which for pointer
                // types consumes the ids queued above in the same order.
                Array.set(value, i, readValue(param, Array.get(value, i), param.name + "" + i + ""));
            }
        }

        return value;
    }

    /**
     * Reads one value under the parameter's own name; readStruct uses it for non-array fields.
     */
    private Object readParamValue(Param param, Object previousValue) throws IOException {
        return readValue(param, previousValue, param.name);
    }

    /**
     * Reads a single value; in the second pass pointer types take the pointer
     * ids read in the first pass.
     */
    private Object readValue(Param param, Object previousValue, String name) throws IOException {

        // In the first pass scalars and inline data return their value at once, while pointer
        // types read and queue a pointer id and return null. In the second pass scalars return
        // previousValue and pointer types claim the oldest queued id.
        int vt = param.vt;
        vt &= ~Variant.VT_BYREF;

        if (marshalling) {

            switch (vt) {
                // Type codes follow the Automation VARENUM numbering: 2 and 18 are the 16-bit
                // integers, 3, 19, 22 and 23 the 32-bit ones, and 6, 20 and 21 the 64-bit ones,
                // including currency.
                case 2:
                case 18:
                    return new Short(connection.readShort(decode(""), name));

                case 3:
                case 19:
                case 22:
                case 23:
                    return new Integer(connection.readInt(decode(""), name));

                case 4:
                    return new Float(connection.readFloatLogged(decode(""), name));

                case 5:
                    return new Double(connection.readDoubleLogged(decode(""), name));

                case 6:
                case 20:
                case 21:
                    return new Long(connection.readHyper(decode(""), name));

                case 7:
                    return connection.readDate(name);

                case 8:
                case 9:
                case 12:
                case 13:
                    // pointer types: only the pointer id is read here
                    break;

                // The 32-bit value is read unsigned and boxed as a Long.
                case 10:
                case 25:
                    return new Long(connection.readUnsignedInt(name, decode("")));

                // Any nonzero short counts as true.
                case 11:
                    return new Boolean(connection.readShort(name, decode("")) != 0);

                case 14:
                    return connection.readDecimal(name);

                case 16:
                case 17:
                    return new Byte((byte) connection.readByte(decode(""), name));

                case 29: {
                    // For user-defined types, records (kind 1) are read inline; interface,
                    // dispatch and coclass kinds (3, 4, 5) read and queue a pointer id; any other
                    // kind is rejected.
                    if (param.assocKind != 4
                            && param.assocKind != 3
                            && param.assocKind != 5) {
                        if (param.assocKind == 1) {
                            return readStruct(param.assocClass, previousValue);
                        }

                        throw new RuntimeException(Messages.translate(Messages.TKIND_NOT_SUPPORTED, Integer.toString(param.assocKind), param));
                    }
                    int pointerId = connection.readInt(name + decode(""), decode(""));
                    Log.log(3, decode("") + pointerId + decode("") + name);
                    pendingPointerIds.addElement(new Integer(pointerId));
                    return null;
                }

                // Conformant varying string: max count, offset and actual count precede the
                // characters, and max alone sets how many are read.
                case 30: {
                    int max = (int) connection.readUnsignedInt(decode(""), decode(""));
                    connection.readUnsignedInt(decode(""), decode(""));
                    connection.readUnsignedInt(decode(""), decode(""));

                    String result = connection.readFixedString(max, name);
                    // A trailing NUL counted in max is stripped: max 6 reading hello plus a NUL
                    // returns hello.
                    if (max != 0 && result.charAt(max - 1) == '\0') {
                        result = result.substring(0, max - 1);
                    }
                    return result;
                }

                case 31: {
                    int max = (int) connection.readUnsignedInt(decode(""), decode(""));
                    connection.readUnsignedInt(decode(""), decode(""));
                    connection.readUnsignedInt(decode(""), decode(""));

                    String result = connection.readWideChars(name, max);

                    // Same NUL stripping as the single-byte string case above.
                    if (max != 0 && result.charAt(max - 1) == '\0') {
                        result = result.substring(0, max - 1);
                    }
                    return result;
                }

                case 36:
                    return readStruct(param.assocClass, previousValue);

                default:
                    throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, name,
                            Integer.toString(vt)));
            }

            // Reached only by the pointer cases that break out of the switch; the id is queued for
            // the second pass, which claims ids strictly in queue order.
            int pointerId = connection.readInt(name + decode(""), decode(""));
            Log.log(3, decode("") + pointerId + decode("") + name);
            pendingPointerIds.addElement(new Integer(pointerId));
            return null;
        }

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
            case 31:
                // already read in the first pass
                return previousValue;

            case 36:
                return readStruct(param.assocClass, previousValue);

            case 29:
                // a struct was read in place, with no pointer id
                if (param.assocKind == 1) {
                    return readStruct(param.assocClass, previousValue);
                }

            // Interface kinds of type 29 fall through to here from the case above, matching the
            // pointer id their first pass queued.
            default: {
                // Ids are claimed first in, first out, so second-pass reads must visit pointers in
                // the same order as the first pass.
                int pointerId = (Integer) pendingPointerIds.firstElement();
                pendingPointerIds.removeElementAt(0);
                // A zero id is a null pointer, and nothing further is read for it.
                if (pointerId == 0) {
                    return null;
                }

                switch (vt) {
                    case 8:
                        return connection.readWideString(name);

                    case 9:
                    case 13: {
                        StdObjRef objRef = new StdObjRef(false, connection);
                        // If the object reference resolves to a Java object exported by this side,
                        // that object is returned instead of a new proxy.
                        Object jintegraObject = ObjectExporter.unwrapRef(objRef);
                        return jintegraObject == null ? InterfaceDesc.createProxy(objRef, objRef.iid) : jintegraObject;
                    }

                    case 12: {
                        Variant variant = new Variant(name);
                        // VARIANT referents are 8-byte aligned before reading, mirroring the
                        // writePadding(8) in writeValue.
                        connection.align(8);
                        variant.readFrom(connection);
                        return variant.getVARIANT();
                    }

                    case 29: {
                        if (param.assocKind != 4
                                && param.assocKind != 3
                                && param.assocKind != 5) {
                            throw new RuntimeException(Messages.translate(Messages.TKIND_NOT_SUPPORTED, Integer.toString(param.assocKind), param));
                        }

                        StdObjRef objRef = new StdObjRef(false, connection);
                        Object jintegraObject = ObjectExporter.unwrapRef(objRef);
                        if (jintegraObject != null) {
                            return jintegraObject;
                        }

                        // A wrapper class in assocClass is preferred; otherwise a proxy for
                        // assocUuid is created.
                        if (param.assocClass != null) {
                            return param.wrap(objRef);
                        }

                        return InterfaceDesc.createProxy(objRef, param.assocUuid);
                    }

                    default:
                        throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, name,
                                Integer.toString(vt)));
                }
            }
        }
    }

    /**
     * Writes one value for the current pass. While marshalling is true it writes scalars and the
     * fixed part of pointers; afterwards it writes only referents (strings, object references,
     * variants, structs) and nothing for scalars.
     */
    private void writeValue(Param param, Object value, String name,
            NdrWriter stream) throws IOException {

        int vt = param.vt;
        vt &= ~Variant.VT_BYREF;
        Uuid assocUuid = param.assocUuid;

        if (marshalling) {

            // Non-Number values are coerced before the switch: a Character becomes its code as a
            // short ('A' gives 65), and anything else, including null, becomes 0, so a null VT_I4
            // argument is written as 0.
            Number number = (value instanceof Number ? (Number) value : null);
            if (number == null) {
                if (value instanceof Character) {
                    number = new Short((short) ((Character) value).charValue());
                } else {
                    number = new Long(0L);
                }
            }

            switch (vt) {
                case 16:
                case 17:
                    stream.writeByte(number.byteValue(), name, decode(""));
                    return;

                case 2:
                case 18:
                    stream.writeShort(number.shortValue(), name, decode(""));
                    return;

                // VT_VOID (24) is written as a 32-bit int, like the other integer codes.
                case 3:
                case 19:
                case 22:
                case 23:
                case 24:
                    stream.writeInt(number.intValue(), name, decode(""));
                    return;

                case 4:
                    stream.writeFloat(number.floatValue(), name, decode(""));
                    return;

                case 5:
                    stream.writeDouble(number.doubleValue(), name, decode(""));
                    return;

                case 6:
                case 20:
                case 21:
                    stream.writeHyper(number.longValue(), name, decode(""));
                    return;

                // Dates and decimals are cast directly, so their values must be Date and
                // BigDecimal.
                case 7:
                    stream.writeDate((Date) value, name);
                    return;

                case 14:
                    stream.writeDecimal((BigDecimal) value, name);
                    return;

                case 10:
                case 25:
                    stream.writeLong(number.longValue(), name, decode(""));
                    return;

                // A null Boolean is written as false.
                case 11:
                    if (value != null) {
                        // VARIANT_TRUE is -1
                        stream.writeShort(((Boolean) value).booleanValue() ? -1 : 0, name, decode(""));
                        return;
                    }
                    stream.writeShort(0, name, decode(""));
                    return;

                // Interface pointers write a referent id, or 0 for null, so the second pass writes
                // the object reference only when value is non-null.
                case 9:
                case 13:
                    stream.writePadding(4);
                    stream.writeLong(value == null ? 0L : stream.nextCallId(), decode(""), decode(""));  //referent
                    return;

                // Records (kind 1) are written inline in both passes; other kinds write a referent
                // id like the interface cases above.
                case 29:
                    if (param.assocKind == 1) {
                        writeStruct(value, stream);
                        return;
                    }

                    stream.writePadding(4);
                    stream.writeLong(value == null ? 0L : stream.nextCallId(), decode(""), decode(""));  //referent
                    return;

                case 36:
                    writeStruct(value, stream);
                    return;

                // BSTR and VARIANT write a pointer placeholder even for null, and their data
                // follows in the second pass.
                case 8:
                case 12:
                    stream.writePadding(4);
                    stream.writePointer(decode(""), decode(""));
                    return;

                case 31: {

                    String str = (String) value;
                    if (str == null) {
                        str = "";
                    }

                    // A null string is treated as empty, and a NUL terminator is appended when
                    // missing: abc gains a trailing NUL, so max and actual count are 4, and null
                    // becomes a lone NUL with counts of 1.
                    if (str.length() == 0 || str.charAt(str.length() - 1) != '\0') {
                        str = str + "\0";
                    }

                    stream.writeLong(str.length(), decode(""), decode(""));    // max
                    stream.writeLong(0L, decode(""), decode(""));               // offset
                    stream.writeLong(str.length(), decode(""), decode(""));    // actual count of characters in array
                    stream.writeWString(str, name);
                    return;
                }

                // Same layout as the wide-string case, but the characters are written with
                // writeRawString instead of writeWString.
                case 30: {

                    String str = (String) value;
                    if (str == null) {
                        str = "";
                    }

                    if (str.length() == 0 || str.charAt(str.length() - 1) != '\0') {
                        str = str + "\0";
                    }

                    stream.writeLong(str.length(), decode(""), decode(""));    // max
                    stream.writeLong(0L, decode(""), decode(""));               // offset
                    stream.writeLong(str.length(), decode(""), decode(""));    // actual count of characters in array
                    stream.writeRawString(str, name);
                    return;
                }
            }
            // In the first pass, any type code without a case above cannot be written.
            throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, name,
                    Integer.toString(vt)));
        } else {
            // Second pass: only types with referents write anything, and the default case skips
            // scalars already written.
            switch (vt) {
                case 8:
                    stream.writeWideString((String) value, name);
                    return;

                case 9:
                    if (value != null) {
                        // With no associated uuid the reference is marshalled as IDispatch, though
                        // createObjRef still receives the possibly null assocUuid.
                        Uuid iid = assocUuid == null ? ErrorUuids.IID_IDISPATCH : assocUuid;
                        ObjectExporter.createObjRef(value, assocUuid, null).marshal(stream, iid, false);
                    }
                    return;

                case 12: {
                    // A Variant carrying VT_ERROR with PARAM_NOT_FOUND, or a null value, is sent
                    // as a missing-argument marker; anything else is wrapped as a VT_VARIANT.
                    Variant variant;
                    if (value instanceof Variant) {
                        Variant underlyingVariant = (Variant) value;

                        // VT_ERROR (10) holding DISP_E_PARAMNOTFOUND marks a missing argument
                        if (underlyingVariant.vt == Variant.VT_ERROR
                                && underlyingVariant.returnValue == Variant.PARAM_NOT_FOUND) {
                            variant = new Variant(name, Variant.VT_ERROR, Variant.PARAM_NOT_FOUND);
                        } else {
                            variant = new Variant(name, Variant.VT_VARIANT, value);
                        }
                    } else if (value == null) {
                        variant = new Variant(name, Variant.VT_ERROR, Variant.PARAM_NOT_FOUND);
                    } else {
                        variant = new Variant(name, Variant.VT_VARIANT, value);
                    }

                    // Eight-byte alignment before the VARIANT, mirroring the align(8) in
                    // readValue.
                    stream.writePadding(8);
                    variant.writeTo(stream);
                    return;
                }

                case 13:
                    if (value != null) {
                        // IUnknown is the fallback iid here, where the IDispatch case above uses
                        // IDispatch.
                        Uuid iid = assocUuid == null ? ErrorUuids.IID_IUNKNOWN : assocUuid;
                        ObjectExporter.createObjRef(value, assocUuid, null).marshal(stream, iid, false);
                    }
                    return;

                case 29:
                    if (param.assocKind == 1) {
                        writeStruct(value, stream);
                        return;
                    }

                    // Null values write nothing, matching the 0 referent id from the first pass.
                    if (value != null) {
                        ObjectExporter.createObjRef(value, assocUuid, null).marshal(stream, assocUuid, false);
                    }
                    return;

                case 36:
                    writeStruct(value, stream);
                    return;

                default:
                    return;
            }
        }
    }

    /**
     * Reads a struct from the stream, creating the instance in the first pass
     * when none is given.
     */
    Object readStruct(Class structClass, Object structuredJavaObject) throws IOException {

        // The struct layout comes from StructDesc; a class without field descriptions cannot be
        // read.
        StructDesc structDesc = StructDesc.forClass(structClass);
        Param[] fields = structDesc.fields;
        if (fields == null) {
            throw new RuntimeException(Messages.translate(Messages.DO_NOT_KNOW_HOW_TO_MARSHAL, structClass));
        }

        // Alignment applies only in the first pass; the second pass continues directly after the
        // preceding referents.
        if (marshalling) {
            connection.align(structDesc.getAlignment());
        }

        connection.begin(decode("") + structDesc.targetClass + decode("") + marshalling);

        // The first pass creates the instance with the no-argument constructor. The second pass
        // must receive that instance back, so a null there is an error.
        if (structuredJavaObject == null) {
            if (marshalling == false) {
                throw new RuntimeException(Messages.STRUCTURE_NULL_ON_SECOND_PASS);
            }
            try {
                structuredJavaObject = structClass.newInstance();
            } catch (InstantiationException e) {
                Log.error(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e, structClass));
                throw new RuntimeException(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e, structClass));
            } catch (IllegalAccessException e) {
                Log.error(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e, structClass));
                throw new RuntimeException(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, e, structClass));
            }
        }

        // Each field is read in the same pass as the struct, and in the second pass the field's
        // current value is passed in as previousValue.
        for (int i = 0; i < fields.length; i++) {

            Log.log(3, decode("") + fields[i]);

            Object value = null;

            if (fields[i].isArray() == false) {

                if (!marshalling) {
                    try {
                        value = fields[i].field.get(structuredJavaObject);
                    } catch (IllegalAccessException e) {
                        Log.error(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
                        throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
                    }
                }

                value = readParamValue(fields[i], value);

            } else {

                // Fixed-size array fields use a new array in the first pass and the field's
                // existing array in the second, filled element by element.
                if (fields[i].fixedArrayDimensions != null) {

                    if (fields[i].fixedArrayDimensions.length != 1) {
                        throw new RuntimeException(Messages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
                    }

                    if (!marshalling) {
                        Log.log(3, decode("") + fields[i].field);
                        try {
                            value = fields[i].field.get(structuredJavaObject);
                            if (value == null) {
                                Log.error(Messages.translate(Messages.INTERNAL_ERROR_ON, structuredJavaObject));
                            }
                        } catch (IllegalAccessException e) {
                            Log.error(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
                            throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
                        }
                    } else {
                        Log.log(3, decode("") + fields[i].field);
                        value = Array.newInstance(fields[i].field.getType().getComponentType(), fields[i].fixedArrayDimensions[0]);
                    }

                    // As with the struct itself, array alignment is applied only in the first
                    // pass.
                    if (marshalling) {
                        connection.align(alignmentOf(fields[i]));
                    }

                    for (int j = 0; j < fields[i].fixedArrayDimensions[0]; j++) {
                        Object element = null;
                        if (!marshalling) {
                            element = Array.get(value, j);
                        }

                        Object result = readValue(fields[i], element, fields[i].name + "" + j + "");

                        // Null results leave the element as it is, so first-pass pointer elements
                        // stay empty until the second pass.
                        if (result != null) {
                            Array.set(value, j, result);
                        }
                    }
                } else if (marshalling) {
                    // the first pass only reads the pointer id
                    int id = connection.readInt(fields[i].name + decode(""), decode(""));
                    Log.log(3, decode("") + id + decode("") + fields[i].name);
                    pendingPointerIds.addElement(new Integer(id));
                } else {
                    // The second pass claims the oldest queued id; a zero id reads nothing and
                    // leaves value null, so the field keeps its current contents.
                    int id = (Integer) pendingPointerIds.firstElement();
                    pendingPointerIds.removeElementAt(0);
                    Log.log(3, decode("") + id + decode("") + fields[i].name);

                    if (id != 0) {
                        value = (new Variant(fields[i].name)).readSafeArray(connection, fields[i].vt);
                    }
                }
            }

            // Only non-null values are stored, so a field for which a pass returns null keeps its
            // current value.
            if (value != null) {
                try {
                    Log.log(3, decode("") + fields[i].name + decode("") + value);
                    fields[i].field.set(structuredJavaObject, value);
                } catch (IllegalAccessException e) {
                    Log.error(Messages.translate(Messages.MARSHALLER_CANNOT_SET_FIELD, e, fields[i].field));
                    throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_FIELD, e, fields[i].field));
                }
            }
        }

        connection.end();
        return structuredJavaObject;
    }

    /**
     * Runs on the client side after a reply: reads each by-ref parameter, including the final
     * retval slot, and stores it in element 0 of its holder in values. A null holder is replaced
     * with a one-element Object array.
     */
    void readResults(NdrReader connection) throws IOException {

        this.connection = connection;

        for (int i = 0; i < memberDesc.params.length; i++) {

            if (!memberDesc.params[i].isByRef()) {
                continue;
            }

            Object value = readParam(memberDesc.name, memberDesc.params[i]);

            Log.log(3, decode("") + i + decode("") + memberDesc.params[i].name + decode("") + value);

            // put back values of by-ref parameters
            try {
                if (values[i] == null) {
                    values[i] = new Object[]{null};
                }
                // Array.set throws IllegalArgumentException when the holder's element type cannot
                // take the value; the handler below then tries two conversions.
                Array.set(values[i], 0, value);

            } catch (IllegalArgumentException e) {
                // A holder whose class equals the one cached in variantEnumClass receives the
                // value wrapped in a VariantEnumeration.
                if (values[i].getClass() == (variantEnumClass == null ? (variantEnumClass = loadClass(decode(""))) : variantEnumClass)) {
                    Array.set(values[i], 0, new VariantEnumeration(value));
                    continue;
                }

                // Otherwise both the holder's element type and the value must be arrays, and the
                // value is coerced element-wise: with an int[][] holder, typeClass is int[] and
                // coerceArray targets int.
                Class typeClass = values[i].getClass().getComponentType();
                if (!typeClass.isArray() || !value.getClass().isArray()) {
                    throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_VALUE, new Object[]{value, values[i], memberDesc.params[i]}));
                }
                try {
                    Array.set(values[i], 0, Variant.coerceArray(value, typeClass.getComponentType()));
                } catch (Throwable t) {
                    throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_VALUE, new Object[]{value, values[i], memberDesc.params[i]}));
                }
            }
        }

        // Unlike readArguments, this check includes the leftover ids in the error message.
        if (!pendingPointerIds.isEmpty()) {
            throw new RuntimeException(Messages.translate(Messages.UNCLAIMED_POINTER_IDS, pendingPointerIds));
        }
    }

    /**
     * Returns the NDR alignment in bytes for a parameter or field type, ignoring the by-ref bit:
     * VT_I2 with VT_BYREF gives 2, VT_R8 gives 8, and BSTR, IDispatch and IUnknown align as 4-byte
     * pointers.
     */
    static int alignmentOf(Param param) {
        int vt = param.vt;
        vt &= ~Variant.VT_BYREF;

        switch (vt) {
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

            // Interface-like kinds (3, 4, 5) align as 4-byte pointers; records drop to the struct
            // rule after the switch.
            case 29:
                if (param.assocKind != 4 && param.assocKind != 3 && param.assocKind != 5) {
                    break;
                }
                return 4;

            case 36:
                break;

            // Unlisted codes, such as decimal or the string types, log an error and report 0.
            default:
                Log.error(Messages.translate(Messages.UNKNOWN_ALIGNMENT_FOR, param));
                return 0;
        }

        // Record and VT_RECORD types that are arrays align as 4-byte pointers; otherwise the
        // struct class decides.
        if (param.isArray()) {
            return 4;
        }

        return StructDesc.alignmentOfClass(param.assocClass);
    }

    /**
     * Writes a struct's fields for the current pass, taking the layout from the runtime class of
     * structuredValue.
     */
    void writeStruct(Object structuredValue, NdrWriter stream) throws IOException {

        StructDesc structDesc = StructDesc.forClass(structuredValue.getClass());
        Param[] fields = structDesc.fields;
        if (fields == null) {
            throw new RuntimeException(Messages.translate(Messages.DO_NOT_KNOW_HOW_TO_MARSHAL, structDesc));
        }

        // Padding is written only in the first pass, matching the alignment in readStruct.
        if (marshalling) {
            stream.writePadding(structDesc.getAlignment());
        }

        stream.begin(decode("") + structDesc.targetClass);

        for (int i = 0; i < fields.length; i++) {

            Log.log(3, decode("") + fields[i]);

            Object value;

            try {
                value = fields[i].field.get(structuredValue);
            } catch (IllegalAccessException e) {
                Log.error(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
                throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, e, fields[i].field));
            }

            int vt = fields[i].vt;
            vt &= ~Variant.VT_BYREF;

            if (fields[i].isArray() == false) {
                writeValue(fields[i], value, fields[i].name, stream);
            } else {
                // Fixed arrays are written element by element in each pass, and the first pass
                // pads to the element alignment once before them.
                if (fields[i].fixedArrayDimensions != null) {
                    if (marshalling) {
                        stream.writePadding(alignmentOf(fields[i]));

                        for (int j = 0; j < fields[i].fixedArrayDimensions[0]; j++) {
                            writeValue(fields[i], Array.get(value, j), fields[i].name, stream);
                        }
                    } else {
                        for (int j = 0; j < fields[i].fixedArrayDimensions[0]; j++) {
                            writeValue(fields[i], Array.get(value, j), fields[i].name + "" + j + "", stream);
                        }
                    }
                } else {

                    // first pass
                    if (marshalling == true) {
                        // A 4-byte aligned pointer placeholder stands in for the array during the
                        // first pass.
                        stream.writePadding(4);
                        stream.writePointer(decode(""), decode(""));
                    } else {
                        // second pass: the array is written as a safearray (VT_ARRAY)

                        Variant variant = new Variant(fields[i].name, vt | Variant.VT_ARRAY, value);

                        // The safearray data is first rendered into a copy of the stream, then
                        // padded to 4 and appended as raw bytes.
                        NdrWriter tempStream = stream.copyStream();
                        variant.writeSafeArrayData(tempStream, fields[i].name);
                        stream.writePadding(4);
                        byte[] tempBytes = tempStream.getBytes();
                        stream.writeBytes(tempBytes, 0, tempBytes.length, decode(""));
                    }
                }
            }
        }

        stream.end();
    }

    /**
     * Returns null instead of throwing when the class cannot be found.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Each character is XORed with one of five fixed keys chosen by its index modulo 5, so
     * applying the method twice returns the input.
     */
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        int length = cs.length;
        for (int i = 0; i < length; i++) {
            char c = cs[i];
            int key;
            // The keys repeat with period 5, so index 7 uses the same key as index 2.
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 69;
                    break;
            }
            cs[i] = (char) (c ^ key);
        }
        return new String(cs);
    }
}
