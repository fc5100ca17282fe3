package io.lanvirel.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * The public lanvirel identity key of a peer, which is its peer id. It checks the signatures that
 * the peer's {@link Signer} makes. Two verifiers are equal when their keys are.
 */
public final class HandshakeVerifier {

    /**
     * The X.509 SubjectPublicKeyInfo header of an Ed25519 key, followed by the 32 raw key bytes.
     */
    private static final byte[] ED25519_KEY_PREFIX = HexFormat.of().parseHex("302a300506032b6570032100");

    private final byte[] encodedKey;
    private final PublicKey publicKey;

    private HandshakeVerifier(byte[] encodedKey, PublicKey publicKey) {
        this.encodedKey = encodedKey;
        this.publicKey = publicKey;
    }

    /**
     * Encodes a raw identity public key, as {@link Signer#getRawPublicKey()} gives it, for the
     * certificate extension.
     */
    @NonNull
    public static byte[] encodeKey(@NonNull byte[] rawKey) {
        return ProtocolUtils.concatBytes(ED25519_KEY_PREFIX, rawKey);
    }

    @NonNull
    public static HandshakeVerifier decodeKey(@NonNull byte[] encodedKey) throws GeneralSecurityException {
        if (encodedKey.length != ED25519_KEY_PREFIX.length + 32
                || !Arrays.equals(ED25519_KEY_PREFIX, 0, ED25519_KEY_PREFIX.length, encodedKey, 0, ED25519_KEY_PREFIX.length)) {
            throw new InvalidKeyException("not an identity key");
        }
        PublicKey publicKey = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(encodedKey));
        return new HandshakeVerifier(encodedKey.clone(), publicKey);
    }

    /**
     * The peer id a certificate vouches for: the identity key in its lanvirel extension, once the
     * identity signature over the certificate's TLS key has been checked. Null when the
     * certificate has no such key or the signature does not verify.
     */
    @Nullable
    public static HandshakeVerifier peerIdOf(@Nullable X509Certificate certificate) {
        try {
            return CertificateVerifier.verifyPeerSignature(certificate);
        } catch (Throwable throwable) {
            ProtocolUtils.logError(throwable);
            return null;
        }
    }

    /**
     * Throws SignatureException when the signature over data was not made by this identity.
     */
    public void verify(@NonNull byte[] data, @NonNull byte[] signature) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("Ed25519");
        verifier.initVerify(publicKey);
        verifier.update(data);
        if (!verifier.verify(signature)) {
            throw new SignatureException("invalid signature");
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HandshakeVerifier && Arrays.equals(encodedKey, ((HandshakeVerifier) o).encodedKey);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(encodedKey);
    }

    /**
     * The encoded key in Base58.
     */
    @NonNull
    @Override
    public String toString() {
        return Base58.encode(encodedKey);
    }
}
