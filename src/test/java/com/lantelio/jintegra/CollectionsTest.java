package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Java enumerations served as COM enumerators, and walked by the runtime's client over loopback. */
class CollectionsTest
{
    /** An object reference to the enumerator as a peer reads it. */
    static StdObjRef exported(Vector v) throws Exception
    {
        // The loopback listener runs before export, so the reference made has an endpoint a peer
        // can reach.
        Loopback.listen();
        StdObjRef ref = ObjectExporter.createObjRef(new EnumerationWrapper(v.elements()), ErrorUuids.IID_IENUM_VARIANT, null);
        // Marshalled and read back as a peer would, so the enumeration goes over loopback, not to
        // the local object.
        NdrWriter w = new NdrWriter(true, null);
        ref.marshal(w, null, false);
        return new StdObjRef(false, new NdrReader(true, new ByteArrayInputStream(w.getBytes()), null));
    }

    @Test
    void aVariantEnumerationWalksAnExportedEnumerator() throws Exception
    {
        // Three values of different types to check each survives the round trip.
        Vector v = new Vector(Arrays.asList("one", new Integer(2), Boolean.TRUE));
        VariantEnumeration e = new VariantEnumeration(exported(v));
        Vector walked = new Vector();
        // without prefetching (its setting has an emptied name), the end shows when a fetch comes back empty
        assertThrows(NoSuchElementException.class, () -> {
            while (e.hasMoreElements())
                walked.addElement(e.nextElement());
        });
        // All three came back in order before the empty fetch ended the walk.
        assertEquals(v, walked);
        assertFalse(e.hasMoreElements());
    }
}
