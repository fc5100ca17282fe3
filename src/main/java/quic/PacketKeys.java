/*
 * Derives and uses one set of packet protection keys. Static factories expand a traffic secret
 * with HKDF-Expand-Label over HMAC-SHA256, choosing a 'quic ' or 'quicv2 ' label prefix by
 * version. The output is a 16-byte AES key, a 12-byte IV and a 16-byte header key. nextGeneration
 * derives the next secret, key and IV for a key update and reuses the header key. encrypt and
 * decrypt run AES-GCM with a 128-bit tag, and headerProtectionMask runs AES-ECB over a sample.
 */
package quic;

import crypto.Hkdf;
import crypto.TrafficSecrets;
import tls.ConnectionException;
import tls.InvalidPacketException;

import base.ExtensionBase;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.HashUtil;
import util.ObjectFormatter;

public final class PacketKeys extends ExtensionBase {
    private final byte[] key;
    private final byte[] iv;
    private final byte[] headerKey;
    private final byte[] secret;
    /**
     * Counts key updates from 0, and its parity is the key phase.
     */
    private final int generation;

    public PacketKeys(byte[] key, byte[] iv, byte[] headerKey, byte[] secret, int generation) {
        this.key = key;
        this.iv = iv;
        this.headerKey = headerKey;
        this.secret = secret;
        this.generation = generation;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getSecret() {
        return secret;
    }

    public int getGeneration() {
        return generation;
    }

    /**
     * Generation 3 gives key phase 1, and generation 4 gives 0.
     */
    public short getKeyPhase() {
        return (short) (generation % 2);
    }

    public boolean hasKeyPhase(short keyPhase) {
        return (generation % 2) == keyPhase;
    }

    /**
     * The role picks which side's read secret is expanded, and the result starts at generation 0.
     */
    static PacketKeys fromReadSecret(int version, boolean server, TrafficSecrets secrets) {
        if(server)
            return fromSecret(version, secrets.serverReadSecret());
        else
            return fromSecret(version, secrets.clientReadSecret());
    }

    static PacketKeys fromWriteSecret(int version, boolean server, TrafficSecrets secrets) {
        if(server)
            return fromSecret(version, secrets.serverWriteSecret());
        else
            return fromSecret(version, secrets.clientWriteSecret());
    }

    /**
     * Expands the previous secret with the 'ku' label into a 32-byte secret, then derives the key
     * and IV from it. The generation rises by one, which flips the key phase, and any failure
     * becomes IllegalStateException.
     */
    public static PacketKeys nextGeneration(int version, PacketKeys previous) {
        String quic = Versions.isVersion2(version) ? "quicv2 " : "quic ";
        try {
            Mac hkdf = Mac.getInstance("HmacSHA256");
            byte[] nextApp = hkdfExpandLabel(hkdf, previous.getSecret(), quic + "ku", (short) 32);
            byte[] key = hkdfExpandLabel(hkdf, nextApp, quic + "key", (short) 16);
            byte[] iv = hkdfExpandLabel(hkdf, nextApp, quic + "iv", (short) 12);
            return new PacketKeys(key, iv, previous.headerKey, nextApp, previous.getGeneration() + 1);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    private static PacketKeys fromSecret(int version, byte[] sec) {
        String quic = Versions.isVersion2(version) ? "quicv2 " : "quic ";
        try {
            Mac hkdf = Mac.getInstance("HmacSHA256");
            byte[] key = hkdfExpandLabel(hkdf, sec, quic + "key", (short) 16);
            byte[] iv = hkdfExpandLabel(hkdf, sec, quic + "iv", (short) 12);
            byte[] header = hkdfExpandLabel(hkdf, sec, quic + "hp", (short) 16);
            return new PacketKeys(key, iv, header, sec, 0);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Expands the initial secret under 'client in' or 'server in' to 32 bytes, then derives keys
     * from that as for any other secret.
     */
    public static PacketKeys fromInitialSecret(int version, byte[] initialSecret, boolean client) {
        try {
            Mac hkdf = Mac.getInstance("HmacSHA256");
            byte[] sec = hkdfExpandLabel(hkdf, initialSecret, client ? "client in" : "server in", (short) 32);
            return fromSecret(version, sec);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    // AES-ECB
    private static Cipher newHeaderCipher(byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the TLS 1.3 HkdfLabel used as info: a big-endian two-byte output length, then one
     * byte giving the length of 'tls13 ' plus the label, then those label bytes, then a
     * length-prefixed context. For 'quic key' the length byte is 6 + 8 = 14.
     */
    private static byte[] hkdfExpandLabel(
            Mac digest, byte[] sec, String label, short outputLength) throws InvalidPacketException {
        byte[] TLS13_LABEL = "tls13 ".getBytes(StandardCharsets.ISO_8859_1);
        byte[] labelBytes = label.getBytes(StandardCharsets.ISO_8859_1);
        byte[] hash = "".getBytes(StandardCharsets.ISO_8859_1);
        ByteBuffer outputBuf = ByteBuffer.allocate(2 + 1 + TLS13_LABEL.length + labelBytes.length + 1 + hash.length);
        outputBuf.putShort(outputLength);
        outputBuf.put((byte) (TLS13_LABEL.length + label.getBytes().length));
        outputBuf.put(TLS13_LABEL);
        outputBuf.put(labelBytes);
        outputBuf.put((byte) hash.length);
        outputBuf.put(hash);
        byte[] info = outputBuf.array();
        return Hkdf.expand(digest, sec, info, outputLength);
    }

    /**
     * Arrays of 16 bytes or fewer are refused before any cipher work. A tag failure becomes
     * ConnectionException and anything else IllegalStateException. The result drops the 16-byte
     * tag, so a len of 1200 yields 1184 bytes.
     */
    public byte[] decrypt(byte[] associatedData, byte[] nonce, byte[] ciphertext, int off, int len) throws ConnectionException {
        if (ciphertext.length <= 16) {
            // the ciphertext should always at least be 16 bytes long due to the GCM MAC tag
            throw new ConnectionException("ciphertext must be longer than 16 bytes");
        }
        try {
            SecretKeySpec secret = new SecretKeySpec(key, "AES");
            Cipher aeadCipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce); // 128-bit auth tag length
            aeadCipher.init(Cipher.DECRYPT_MODE, secret, gcmSpec);
            aeadCipher.updateAAD(associatedData);
            return aeadCipher.doFinal(ciphertext, off, len);
        } catch (AEADBadTagException e) {
            throw new ConnectionException(e.toString());
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Output is the ciphertext followed by the 16-byte tag, so 100 plaintext bytes give 116. A new
     * Cipher is built on each call, and as GCM requires, each nonce must differ under one key.
     */
    public byte[] encrypt(byte[] associatedData, byte[] nonce, byte[] plaintext) {
        try {
            SecretKeySpec secret = new SecretKeySpec(key, "AES");
            Cipher aeadCipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, nonce); // 128-bit auth tag length
            aeadCipher.init(Cipher.ENCRYPT_MODE, secret, gcmSpec);
            aeadCipher.updateAAD(associatedData);
            return aeadCipher.doFinal(plaintext);
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ECB with no padding keeps the mask the same length as the sample and needs a multiple of 16
     * bytes. A 16-byte sample gives a 16-byte mask, and other lengths surface as a wrapped
     * IllegalBlockSizeException.
     */
    public byte[] headerProtectionMask(byte[] sample) {
        try {
            return newHeaderCipher(headerKey).doFinal(sample);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Arrays.equals compares elements with equals, which for byte arrays is identity, so two
     * instances match only when they share the same array objects and generation.
     */
    private boolean sameAs(Object o) {
        if (o == null) {
            return false;
        }
        Class<?> type = o.getClass();
        if (PacketKeys.class != type) {
            return false;
        }
        return Arrays.equals(fields(), ((PacketKeys) o).fields());
    }

    private Object[] fields() {
        return new Object[]{key, iv, headerKey, secret, generation};
    }

    @Override
    public final boolean equals(Object o) {
        return sameAs(o);
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(PacketKeys.class, fields());
    }

    @Override
    public final String toString() {
        return ObjectFormatter.format(fields(), PacketKeys.class,
                "key;iv;headerKey;secret;generation");
    }
}
