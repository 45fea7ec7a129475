package com.lantelio.jintegra;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * Stand-in for the Windows domain controller that checks an NTLM logon for NTLMAuthenticate. It knows
 * only the accounts it is given, and checks the caller's NTLMv1 response against the account's
 * password: DES of the challenge under the MD4 hash of the password. The domain's name is not checked.
 */
public final class NtlmVerifier
{
    private static final Hashtable passwords = new Hashtable();

    private NtlmVerifier()
    {
    }

    /** Makes the user's account known to the domain. */
    public static void addAccount(String user, String password)
    {
        passwords.put(user.toUpperCase(), password);
    }

    static boolean logon(String user, byte[] challenge, byte[] ntResponse)
    {
        String password = (String) passwords.get(user.toUpperCase());
        if (password == null || ntResponse == null)
            return false;
        byte[] hash = new byte[16];
        byte[] unicode = password.getBytes(StandardCharsets.UTF_16LE);
        MD4Digest md4 = new MD4Digest();
        md4.update(unicode, 0, unicode.length);
        md4.doFinal(hash, 0);
        // Only an exact NTLMv1 response passes here, and a longer NTLMv2 response never matches,
        // unlike a Windows domain controller, which also checks NTLMv2.
        return Arrays.equals(response(hash, challenge), ntResponse);
    }

    /** The 24-byte response: the challenge under each 7-byte third of the hash padded to 21 bytes. */
    private static byte[] response(byte[] hash, byte[] challenge)
    {
        byte[] keys = Arrays.copyOf(hash, 21);
        byte[] result = new byte[24];
        try
        {
            for (int i = 0; i < 3; i++)
            {
                byte[] key = new byte[8];
                for (int bit = 0; bit < 56; bit++)
                    if ((keys[i * 7 + bit / 8] & (0x80 >> (bit % 8))) != 0)
                        key[bit / 7] |= 0x80 >> (bit % 7);
                Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
                des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
                des.doFinal(challenge, 0, 8, result, i * 8);
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        return result;
    }
}
