package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrotor.license.LicenseException;
import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * A Java object exported by the runtime and called through Dispatch, the runtime's own client, over
 * a loopback connection to the runtime's own server side.
 */
class ExportTest
{
    /** A COM interface of the account, described as a generated proxy would describe it. */
    public interface Teller
    {
        int deposit(int amount, String[] receipt);
    }

    static final Uuid TELLER = new Uuid("6d1a3e52-0d9c-4c57-9d0f-3c0f1b2a4e71");

    static
    {
        InterfaceDesc.byIid.put(TELLER, new InterfaceDesc(TELLER, Teller.class, null, 7, new MemberDesc[] {
            new MemberDesc("deposit", new Class[] {int.class, String[].class}, new Param[] {
                new Param("amount", 3, Param.IN, 8, null, null),
                new Param("receipt", 0x4008, Param.OUT, 8, null, null),
                new Param("balance", 3, Param.OUT | Param.RETVAL, 8, null, null)})}));
    }

    public static class Account implements Teller
    {
        private int balance = 30;

        public String describe(int number, double rate, String owner, boolean open, short branch, Date since)
        {
            return number + " " + rate + " " + owner + " " + open + " " + branch + " " + since.getTime();
        }

        public int getBalance()
        {
            return balance;
        }

        public void withdraw(int amount)
        {
            if (amount > balance)
                throw new IllegalStateException("not enough");
            balance -= amount;
        }

        public int deposit(int amount, String[] receipt)
        {
            if (amount <= 0)
                throw new IllegalArgumentException("no amount");
            balance += amount;
            receipt[0] = "paid " + amount;
            return balance;
        }

        public void twice(int[] value)
        {
            value[0] *= 2;
        }

        public int sum(int[] values)
        {
            int s = 0;
            for (int i = 0; i < values.length; i++)
                s += values[i];
            return s;
        }
    }

    /** Exports the object and gives a Dispatch on the object reference as a peer would read it. */
    static Dispatch export(Object o) throws Exception
    {
        Loopback.listen();
        StdObjRef exported = ObjectExporter.createObjRef(o, null, null);
        NdrWriter w = new NdrWriter(true, null);
        exported.marshal(w, null, false);
        return new Dispatch(new StdObjRef(false, new NdrReader(true, new ByteArrayInputStream(w.getBytes()), null)));
    }

    @Test
    void anExportedObjectIsCalledByNameAndItsExceptionComesBack() throws Exception
    {
        assertThrows(LicenseException.class, () -> PDUManagerImpl.startListening());
        Dispatch d = export(new Account());

        Date since = new Date(1500000000000L);
        assertEquals("7 2.5 ann true 3 1500000000000",
            d.invokeMethodByName("describe", new Object[] {new Integer(7), new Double(2.5), "ann", Boolean.TRUE, new Short((short)3), since}));
        assertEquals(new Integer(30), d.getPropertyByName("Balance"));
        d.invokeMethodByName("withdraw", new Object[] {new Integer(12)});
        assertEquals(new Integer(18), d.getPropertyByName("balance"));
        assertEquals(new Integer(6), d.invokeMethodByName("sum", new Object[] {new int[] {1, 2, 3}}));

        AutomationException e = assertThrows(AutomationException.class,
            () -> d.invokeMethodByName("withdraw", new Object[] {new Integer(100)}));
        assertEquals(0x80020009L, e.getCode());
        assertEquals("not enough", e.getDescription());
        assertTrue(e.getSource().contains("withdraw"));
        assertThrows(NoSuchMethodException.class, () -> d.invokeMethodByName("close", null));
        assertThrows(NoSuchFieldException.class, () -> d.getPropertyByName("owner"));
    }

    @Test
    void aByReferenceArgumentTakesBackWhatTheMethodLeft() throws Exception
    {
        Dispatch d = export(new Account());
        Variant v = new Variant("value", Variant.VT_BYREF | Variant.VT_I4, new Integer(21));
        assertNull(d.invokeMethodByName("twice", new Object[] {v}));
        assertEquals(new Integer(42), v.getVARIANT());
    }

    @Test
    void aNamedArgumentOfAMethodGoesToTheParameterItNames() throws Exception
    {
        Variant named = new Variant("n", Variant.VT_I4, 2);
        Variant[] parameters = {new Variant("a", Variant.VT_I4, 1), named};
        new ExportedObjectProxy(new Account(), null).restoreVariants(parameters, new int[] {1}, 1L);
        assertSame(named, parameters[1]);
    }

    @Test
    void aVtableCallGoesThroughTheInterfaceDescription() throws Exception
    {
        Dispatch d = new Dispatch(export(new Account()).getObjRef(), TELLER.toString());
        String[] receipt = new String[1];
        Object[] args = {new Integer(5), receipt, null};
        assertEquals(new Integer(35), d.vtblInvoke("deposit", 7, args));
        assertEquals("paid 5", receipt[0]);

        AutomationException e = assertThrows(AutomationException.class,
            () -> d.vtblInvoke("deposit", 7, new Object[] {new Integer(0), new String[1], null}));
        assertEquals(AutomationException.typeMismatchCode, e.getCode());
        assertEquals("no amount", e.getDescription());
    }

    @Test
    void releasingTheLastReferenceUnexportsTheObject() throws Exception
    {
        final Vector gone = new Vector();
        Cleaner.addUnreferencedListener(new Unreferenced()
        {
            public void objectUnreferenced(Object o)
            {
                gone.addElement(o);
            }
        });
        Account a = new Account();
        Dispatch d = export(a);
        Uuid ipid = d.getObjRef().getIpid();
        assertEquals(new Integer(30), d.getPropertyByName("balance"));
        assertEquals(StdObjRef.PUBLIC_REFS, ObjectExporter.findByIpid(ipid).refCount);

        Cleaner.release(d);
        assertNull(ObjectExporter.findByIpid(ipid));
        assertSame(a, gone.lastElement());
        assertThrows(AutomationException.class, () -> d.getPropertyByName("balance"));
    }
}
