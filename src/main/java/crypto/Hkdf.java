/*
 * Derives length bytes from the pseudorandom key prk with HKDF-Expand, keying the given Mac afresh
 * on each call; a length of zero gives an empty array.
 */
package crypto;

import java.security.InvalidKeyException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import tls.InvalidPacketException;

/**
 * HKDF-Expand (RFC 5869) with the given HMAC.
 */
public final class Hkdf {

    private Hkdf() {
    }

    public static byte[] expand(Mac mac, byte[] prk, byte[] info, short length) throws InvalidPacketException {
        try {
            // A key the Mac rejects is reported as an InvalidPacketException carrying the key
            // error's message.
            mac.init(new SecretKeySpec(prk, mac.getAlgorithm()));
        } catch (InvalidKeyException e) {
            throw new InvalidPacketException(e.getMessage());
        }
        byte[] result = new byte[length];
        // T(0) is empty, so the first round hashes only info and the counter 1.
        byte[] block = new byte[0];
        // T(i) = HMAC(T(i-1) | info | i), concatenated until length bytes are there.
        for (int i = 1, done = 0; done < length; i++) {
            mac.update(block);
            mac.update(info);
            mac.update((byte) i);
            block = mac.doFinal();
            // With SHA-256 and length 42, round 1 copies 32 bytes, round 2 copies the last 10, and
            // the loop ends.
            int n = Math.min(block.length, length - done);
            System.arraycopy(block, 0, result, done, n);
            done += n;
        }
        return result;
    }
}
