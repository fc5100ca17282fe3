/*
 * Builds a TLS certificate that binds a fresh P-256 key to a lanvirel identity key. generate
 * creates the EC key pair and uses the identity Signer to sign a fixed prefix plus the new key's
 * SubjectPublicKeyInfo. It stores the encoded identity key and that signature as a two-element DER
 * sequence in an extension under the OID from getLanvirelOid, then self-signs with
 * SHA256withECDSA. CertificateVerifier reads back the same OID, prefix and element order, so both
 * sides depend on them staying in step.
 */
package io.lanvirel.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;

/**
 * Represents a self-signed certificate.
 * <p>
 * It contains a private key, and an X509 certificate based upon the generated private key.
 */
public record SelfSignedCertificate(X509Certificate certificate, PrivateKey privateKey) {

    /**
     * Creates a new key and a self-signed certificate based on the provided {@link Signer}.
     *
     * @param peerSigner - a lanvirel identity key.
     * @return a self-signed certificate generated for the given peerSigner.
     */
    public static SelfSignedCertificate generate(Signer peerSigner) throws IOException, GeneralSecurityException, OperatorCreationException {

        // Used only to draw the serial number.
        SecureRandom random = new SecureRandom();
        Calendar end = Calendar.getInstance();
        end.set(Calendar.YEAR, 2099); // expire in 2099
        Calendar start = Calendar.getInstance();
        start.set(Calendar.YEAR, 2020); // start in 2020

        // secp256r1 is the NIST P-256 curve; this TLS key pair is separate from the identity key
        // held by peerSigner.
        KeyPairGenerator nodeKeyGen = KeyPairGenerator.getInstance("EC");
        nodeKeyGen.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair keyPair = nodeKeyGen.genKeyPair();
        PrivateKey privateKey = keyPair.getPrivate();
        PublicKey publicKey = keyPair.getPublic();

        // A random non-negative 64-bit serial that also forms the subject name; the same name is
        // passed as issuer, which makes the certificate self-issued.
        BigInteger serial = new BigInteger(64, random);

        X500Name subject = new X500Name("SERIALNUMBER=" + serial);
        // Validity runs from the start calendar to the end one; both keep the current month and
        // day and change only the year.
        X509v3CertificateBuilder certBuilder = new X509v3CertificateBuilder(subject, serial, start.getTime(), end.getTime(),
                Locale.US, subject,
                SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));

        byte[] encodedKey = HandshakeVerifier.encodeKey(peerSigner.getRawPublicKey());
        ASN1Object publicKeyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
        Objects.requireNonNull(publicKeyInfo);
        // This message must match the one verifyPeerSignature rebuilds, the prefix bytes followed
        // by the DER SubjectPublicKeyInfo of the certificate key; changing either side breaks
        // verification.
        byte[] handshakeSig = peerSigner.sign(ProtocolUtils.concatBytes("lanvirel-tls-handshake:".getBytes(), publicKeyInfo.getEncoded()));

        // Element 0 is the identity key and element 1 the signature, the order verifyPeerSignature
        // reads them in.
        ExtensionSequence data = new SelfSignedCertificate.ExtensionSequence(
                encodedKey,
                handshakeSig
        );
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(getLanvirelOid());

        ContentSigner contentSigner = new JcaContentSignerBuilder("SHA256withECDSA").build(privateKey);

        // Added as non-critical (false), so CertificateVerifier accepts it through its
        // non-critical branch and requires the set of critical extensions to be empty.
        Certificate cert =
                new JcaX509CertificateConverter().getCertificate(certBuilder.addExtension(oid, false, data).build(contentSigner));

        // Throws if the freshly built certificate's signature does not verify against its own
        // public key.
        cert.verify(publicKey);


        // Re-encodes the certificate as PEM and parses it with the platform CertificateFactory, so
        // the returned X509Certificate comes from that factory rather than from the converter.
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getEncoder().encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        byte[] pemBytes = pem.getBytes(StandardCharsets.US_ASCII);

        try (ByteArrayInputStream pemInputStream = new ByteArrayInputStream(pemBytes)) {
            CertificateFactory factory = CertificateFactory.getInstance("X509");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(pemInputStream);

            return new SelfSignedCertificate(certificate, privateKey);
        }
    }

    /**
     * Must stay declared before LANVIREL_OID: static fields initialize in order and concatOid
     * reads this array, so swapping them would make class initialization fail.
     */
    private final static int[] LANVIREL_OID_PREFIX = new int[]{1, 3, 6, 1, 4, 1, 53594};
    private final static int[] LANVIREL_OID = concatOid(new int[]{1, 1});

    public static String getLanvirelOid() {
        return toDottedString(LANVIREL_OID);
    }

    private static int[] concatOid(int[] suffix) {
        return ProtocolUtils.concatInts(LANVIREL_OID_PREFIX, suffix);
    }

    /**
     * Joins the arcs with dots; for example, the prefix plus {1, 1} yields
     * "1.3.6.1.4.1.53594.1.1".
     */
    public static String toDottedString(int[] oid) {
        String str = "";
        for (int i = 0; i < oid.length; i++) {
            if (i > 0) {
                str = str.concat(".");
            }
            str = str.concat("" + oid[i]);
        }
        return str;
    }

    /**
     * ASN.1 value that serializes as SEQUENCE { OCTET STRING key, OCTET STRING signature }, with
     * both arrays wrapped as DER octet strings in the constructor.
     */
    public static class ExtensionSequence extends ASN1Object {

        private final ASN1OctetString key;
        private final ASN1OctetString signature;

        ExtensionSequence(byte[] key, byte[] signature) {
            this.key = new DEROctetString(key);
            this.signature = new DEROctetString(signature);
        }

        @Override
        public ASN1Primitive toASN1Primitive() {
            ASN1Encodable[] elements = new ASN1Encodable[]{key, signature};
            return new DERSequence(elements);
        }

    }

}
