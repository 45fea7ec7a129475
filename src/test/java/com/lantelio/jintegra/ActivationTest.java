package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorrotor.license.LicenseException;
import com.lantelio.ocxhost.Container;
import com.lantelio.ocxhost.RecordingContainer;
import java.util.Arrays;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Remote activation on a host, through the activator stand-in (ComActivator) and then the runtime's
 * own server (Loopback), and calls on what it made: an ocxhost.Container whose container server is
 * the stand-in RecordingContainer.
 */
class ActivationTest
{
    /** The Container's CLSID is an emptied literal, which is written as the nil UUID. */
    private static final String CONTAINER_CLSID = "00000000-0000-0000-0000-000000000000";

    /**
     * Started once for all tests and closed after the last.
     */
    private static ComActivator activator;

    @BeforeAll
    static void start() throws Exception
    {
        activator = Loopback.activator();
    }

    @AfterAll
    static void stop() throws Exception
    {
        activator.close();
    }

    @Test
    void aContainerIsActivatedOnTheHostAndItsCallsReachTheContainerServer() throws Exception
    {
        RecordingContainer server = new RecordingContainer();
        // Registered before the Container is made, so its activation finds this server.
        activator.register(CONTAINER_CLSID, server);
        Container container = new Container(activator.getBinding(), null);
        assertNull(container.create("8856f961-340a-11d0-a96b-00c04fd705a2"));
        container.move(10, 20, 300, 200);
        container.setVisible(true);
        // Each call reaches the server and is recorded in the order made.
        assertEquals(Arrays.asList("create 8856f961-340a-11d0-a96b-00c04fd705a2", "move 10 20 300 200", "setVisible true"),
            server.calls);
        // Released so the activator holds no reference past this test.
        container.release();
    }

    @Test
    void whatTheHostCannotGiveFails()
    {
        // without a licence the activator does not listen
        assertThrows(LicenseException.class, ComActivator::new);
        AutomationException e = assertThrows(AutomationException.class,
            () -> new Dispatch("5b0d3e7a-1c2f-4e8b-9a6d-7f3e2c1b0a99", null, activator.getBinding(), null));
        assertEquals(ComActivator.CLASS_NOT_REGISTERED, e.getCode());
        // a running container (the running object table) and monikers need native COM
        assertThrows(AutomationException.class, () -> Container.getActiveObject());
        assertThrows(AutomationException.class, () -> Container.bindUsingMoniker("container"));
    }
}
