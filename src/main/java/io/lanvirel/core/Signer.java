package io.lanvirel.core;

import androidx.annotation.NonNull;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;

/**
 * A lanvirel identity key: the private Ed25519 key that signs for a peer. Its public half, wrapped
 * by {@link HandshakeVerifier}, is the peer id.
 */
public final class Signer {

    private final PrivateKey privateKey;
    private final byte[] rawPublicKey;

    private Signer(PrivateKey privateKey, byte[] rawPublicKey) {
        this.privateKey = privateKey;
        this.rawPublicKey = rawPublicKey;
    }

    /**
     * A new random identity.
     */
    @NonNull
    public static Signer generate() throws GeneralSecurityException {
        KeyPair keyPair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        byte[] publicKey = keyPair.getPublic().getEncoded();
        // The last 32 bytes of the X.509 encoding are the raw public key.
        return new Signer(keyPair.getPrivate(), Arrays.copyOfRange(publicKey, publicKey.length - 32, publicKey.length));
    }

    /**
     * The raw public key, which {@link HandshakeVerifier#encodeKey(byte[])} encodes.
     */
    @NonNull
    public byte[] getRawPublicKey() {
        return rawPublicKey.clone();
    }

    @NonNull
    public byte[] sign(@NonNull byte[] data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("Ed25519");
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }
}
