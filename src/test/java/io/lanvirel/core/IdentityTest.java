/*
 * Checks peer identity in TLS certificates. SelfSignedCertificate.generate embeds the signer's key
 * and a signature in a lanvirel extension. The two trust managers must accept such a certificate
 * and refuse chains of two or certificates without the extension. HandshakeVerifier.peerIdOf must
 * return the signer's id only when the extension's signature verifies, and a helper builds
 * certificates by hand to make forged extensions.
 */
package io.lanvirel.core;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import net.renvanix.PeerCertificateTrustManager;

class IdentityTest {

    /**
     * Both trust managers must pass the accept and refuse checks below, while the forged-extension
     * case is tested on each one separately.
     */
    private static final List<X509TrustManager> TRUST_MANAGERS =
            List.of(new CertificateVerifier(), new PeerCertificateTrustManager());

    static HandshakeVerifier idOf(Signer signer) throws Exception {
        return HandshakeVerifier.decodeKey(HandshakeVerifier.encodeKey(signer.getRawPublicKey()));
    }

    /**
     * A self-signed certificate whose lanvirel extension names keyOwner but is signed by signer,
     * or that has no extension when keyOwner is null.
     */
    private static X509Certificate certificate(Signer keyOwner, Signer signer) throws Exception {
        // A fresh P-256 key pair serves as the certificate's own TLS key, separate from the
        // identity keys.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("SERIALNUMBER=1");
        // Valid from a minute ago to an hour ahead, so date checks do not interfere.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 3_600_000),
                name, keyPair.getPublic());
        if (keyOwner != null) {
            // The identity key signs the prefix "lanvirel-tls-handshake:" joined with the
            // certificate's encoded public key, tying the identity to this TLS key.
            byte[] signature = signer.sign(ProtocolUtils.concatBytes("lanvirel-tls-handshake:".getBytes(),
                    keyPair.getPublic().getEncoded()));
            // A non-critical extension holding keyOwner's encoded key and the signature. When
            // signer is not keyOwner, the signature does not match the named key.
            builder.addExtension(new ASN1ObjectIdentifier(SelfSignedCertificate.getLanvirelOid()), false,
                    new SelfSignedCertificate.ExtensionSequence(HandshakeVerifier.encodeKey(keyOwner.getRawPublicKey()), signature));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(keyPair.getPrivate())));
    }

    @Test
    void generatedCertificateIsTrustedAndNamesItsSigner() throws Exception {
        Signer signer = Signer.generate();
        X509Certificate[] chain = {SelfSignedCertificate.generate(signer).certificate()};
        for (X509TrustManager trustManager : TRUST_MANAGERS) {
            // The certificate must be accepted both as client and as server without an exception.
            trustManager.checkClientTrusted(chain, "EC");
            trustManager.checkServerTrusted(chain, "EC");
        }
        // peerIdOf reads the extension back to the same verifier that idOf builds.
        assertEquals(idOf(signer), HandshakeVerifier.peerIdOf(chain[0]));
    }

    @Test
    void chainsOfTwoAndCertificatesWithoutTheExtensionAreRefused() throws Exception {
        Signer signer = Signer.generate();
        X509Certificate generated = SelfSignedCertificate.generate(signer).certificate();
        X509Certificate plain = certificate(null, null);
        for (X509TrustManager trustManager : TRUST_MANAGERS) {
            // A chain of length two is refused even when both entries are the trusted generated
            // certificate.
            assertThrows(CertificateException.class,
                    () -> trustManager.checkServerTrusted(new X509Certificate[]{generated, generated}, "EC"));
            assertThrows(CertificateException.class,
                    () -> trustManager.checkClientTrusted(new X509Certificate[]{plain}, "EC"));
        }
        // A certificate without the extension yields no peer id.
        assertNull(HandshakeVerifier.peerIdOf(plain));
    }

    @Test
    void anExtensionSignedByAnotherIdentityIsRefused() throws Exception {
        Signer owner = Signer.generate();
        X509Certificate own = certificate(owner, owner);
        X509Certificate forged = certificate(owner, Signer.generate());
        // The hand-built certificate with a matching signature passes, showing the helper's format
        // is what CertificateVerifier expects.
        new CertificateVerifier().checkClientTrusted(new X509Certificate[]{own}, "EC");
        assertThrows(CertificateException.class,
                () -> new CertificateVerifier().checkClientTrusted(new X509Certificate[]{forged}, "EC"));
        // The weaker trust manager checks only the extension's presence; peerIdOf checks the signature.
        assertDoesNotThrow(() -> new PeerCertificateTrustManager().checkServerTrusted(new X509Certificate[]{forged}, "EC"));
        assertNull(HandshakeVerifier.peerIdOf(forged));
    }
}
