package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The in-process native start and the canvas handle, where the native library is not there. */
class NativeStartTest
{
    @Test
    void aNativeHostsStartFallsBackAndStillRegistersItsJvm()
    {
        // the host's first call: the library does not load, so init reports failure, once
        assertNull(NativeInitInproc.init("", "nativeHost", null));
        assertEquals("", NativeInitInproc.init("", "nativeHost"));
        assertFalse(Dispatch.isNativeMode());
        // nor does the native NTLM library: a client with no credentials does without authentication
        assertTrue(AuthProvider.createAuth(null) instanceof NullAuth);

        // with no class to run, the host's JVM is registered; there is no thunk without the library
        assertEquals(0, NativeInitInproc.getThunkForJvm("", "nativeHost"));
        Jvm jvm = Jvm.lookup("nativeHost");
        assertNotNull(jvm);
        assertSame(jvm, Jvm.current());
    }

    @Test
    void comIsInitialisedOnceOnADaemonThreadThatStaysAlive() throws Exception
    {
        assertNull(NativeInitThread.initializeOnce(0, false));
        assertTrue(NativeInitThread.done);
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isDaemon() && t.isAlive()
            && Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(NativeInitThread.class.getName()))));
        assertNull(NativeInitThread.initializeOnce(0, false));
    }

    @Test
    void aCanvasHasNoWindowHandleWithoutTheNativeLibrary()
    {
        WindowsHandleGettable provider = new CanvasHandleProvider();
        assertEquals(0, provider.getHandleForCanvas(new Canvas()));
    }
}
