package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrotor.license.LicenseException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The Java listener interface of a COM source interface. */
interface TickListener
{
    void tick(String what);
}

/** The proxy that the type-library tool generates for the source interface: calls a sink by name. */
class TickListenerProxy extends Dispatch implements TickListener
{
    /**
     * The IID passed here ties the proxy's calls to the TICK description.
     */
    public TickListenerProxy(Object o) throws IOException
    {
        super(o, EventsTest.TICK.toString());
    }

    public void tick(String what)
    {
        try
        {
            // Checked failures are rethrown unchecked, since tick declares none.
            invokeMethodByName("tick", new Object[] {what});
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }
}

/**
 * Connection points both ways over a loopback connection: a Java listener on the events of a COM
 * object, and COM sinks on the events of an exported Java object; here each side is the other's peer.
 */
class EventsTest
{
    static final Uuid TICK = new Uuid("3c7e2a10-5b1d-4f3e-9a44-2d6f0e8b1c95");

    /**
     * Registered in a static block so the description exists before any test advises on TICK.
     */
    static
    {
        InterfaceDesc.byIid.put(TICK, new InterfaceDesc(TICK, TickListener.class, null, 7, new MemberDesc[] {
            new MemberDesc("tick", new Class[] {String.class}, new Param[] {
                new Param("what", Variant.VT_BSTR, Param.IN, 8, null, null),
                new Param("", 24, 8, 8, null, null)})}));
    }

    /** An event source. */
    public static class Clock
    {
        final Vector listeners = new Vector();

        /**
         * This add/remove pair is how the runtime attaches sinks to the source.
         */
        public void addTickListener(TickListener l)
        {
            listeners.addElement(l);
        }

        public void removeTickListener(TickListener l)
        {
            listeners.removeElement(l);
        }

        void fire(String what)
        {
            for (int i = 0; i < listeners.size(); i++)
                ((TickListener)listeners.elementAt(i)).tick(what);
        }
    }

    public static class Heard implements TickListener
    {
        final Vector heard = new Vector();

        public void tick(String what)
        {
            heard.addElement(what);
        }
    }

    @Test
    void aJavaListenerHearsTheEventsOfASourceUntilItUnadvises() throws Exception
    {
        Clock clock = new Clock();
        Dispatch source = ExportTest.export(clock);
        Heard heard = new Heard();
        // The cookie is needed to unadvise this same listener.
        Long cookie = source.advise(TICK.toString(), heard);
        clock.fire("one");
        source.unadvise(TICK.toString(), cookie, heard);
        clock.fire("two");
        assertEquals(Arrays.asList("one"), heard.heard);
        // Without a licence, starting to listen fails.
        assertThrows(LicenseException.class, () -> PDUManagerImpl.startListening());
    }

    @Test
    void clientSinksBecomeListenersOfAnExportedObjectUntilTheyUnadvise() throws Exception
    {
        Clock clock = new Clock();
        ConnectionPointContainer cpc = new ConnectionPointContainer(ExportTest.export(clock).getObjRef(), null);
        ConnectionPoint cp = cpc.getConnectionPoint(TICK, null);
        Heard a = new Heard();
        Heard b = new Heard();
        Long ca = cp.advise(a, a, null);
        // Each advise adds one listener to the clock and gets a distinct cookie.
        Long cb = cp.advise(b, b, null);
        assertNotSame(ca, cb);
        assertEquals(2, clock.listeners.size());
        // Sinks reach the clock as generated proxies, not as the Heard objects themselves.
        assertTrue(clock.listeners.elementAt(0) instanceof TickListenerProxy);
        cp.enumConnectionPoints(null).skipItems(2, null);

        clock.fire("both");
        // Only a's proxy is removed; b keeps hearing.
        cp.unadvise(ca, a, null);
        assertEquals(1, clock.listeners.size());
        clock.fire("b only");
        assertEquals(Arrays.asList("both"), a.heard);
        assertEquals(Arrays.asList("both", "b only"), b.heard);

        AutomationException e = assertThrows(AutomationException.class,
            () -> cpc.getConnectionPoint(new Uuid("5f0c9d3e-7a21-4b8e-b1c4-0e6a2d9f7b30"), null));
        // An IID with no connection point fails with the COM code CONNECT_E_NOCONNECTION.
        assertEquals(0x80040200L, e.getCode());
    }
}
