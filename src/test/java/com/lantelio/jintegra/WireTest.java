package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

class WireTest
{
    private static NdrReader reader(byte[] bytes)
    {
        return new NdrReader(true, new ByteArrayInputStream(bytes), null);
    }

    @Test
    void aPduHeaderCarriesItsDataRepresentationAndReadsBack() throws Exception
    {
        NdrWriter w = new NdrWriter(true, null);
        new PduHeader(0, 3, 77L).writeTo(w);
        byte[] pdu = w.getBytes();
        PduHeader.writeLengths(pdu, pdu.length, 0, true);
        assertEquals(16, pdu.length);
        assertEquals(0x10, pdu[4]);
        assertEquals(16, PduHeader.readFragLength(pdu, PduHeader.isExtended(pdu)));
        assertTrue(PduHeader.isLastFragment(pdu));
        PduHeader h = new PduHeader(reader(pdu));
        assertEquals(77L, h.getCallId());
        assertEquals(16, h.getFragLength());
    }

    @Test
    void aStringBindingGivesItsHostAndPortAfterAWriteAndRead() throws Exception
    {
        NetworkAddress a = new NetworkAddress();
        a.addStringBinding(NetworkAddress.TOWER_NCACN_IP_TCP, "127.0.0.1[4321]");
        a.addSecurityBinding(NetworkAddress.AUTHN_WINNT, NetworkAddress.AUTHZ_NONE, "");
        NdrWriter w = new NdrWriter(true, null);
        w.writeLong(7, null, null);
        a.write(w);
        NdrReader r = reader(w.getBytes());
        r.readUnsignedInt(null, null);
        NetworkAddress b = new NetworkAddress(r);
        assertEquals("127.0.0.1", b.getHost());
        assertEquals(4321, b.getPort());
        assertEquals(0, r.available());
        assertEquals(a, b);
        assertFalse(new NetworkAddress().equals(b) || b.equals(new NetworkAddress()));
        assertEquals(new NetworkAddress().hashCode(), new NetworkAddress().hashCode());
    }

    @Test
    void anNtlmV1ResponseIsTheChallengeEncryptedWithTheNtHash() throws Exception
    {
        PureAuth auth = new PureAuth(new AuthInfo("Domain", "User", "Password"));
        byte[] challenge = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef};
        assertEquals("67c43011f30298a2ad35ece64f16331c44bdbed927841f94",
            java.util.HexFormat.of().formatHex(auth.ntResponseForChallenge(challenge)));
    }
}
