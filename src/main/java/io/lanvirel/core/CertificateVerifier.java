/*
 * Trusts a TLS peer only if it presents a single self-signed certificate carrying the lanvirel
 * extension. Both check methods reject chains whose length is not one, then run verifyCertificate
 * (validity period, self-signature, extension placement) and verifyPeerSignature (identity
 * signature over the certificate key). Any failure is logged and rethrown as CertificateException,
 * which makes the TLS layer refuse the peer. getAcceptedIssuers returns an empty array, so no
 * issuer list is offered.
 */
package io.lanvirel.core;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;

/**
 * Trust manager for lanvirel TLS. It accepts exactly one self-signed certificate that carries the
 * lanvirel key extension with a valid identity signature. No CA is involved.
 */
public final class CertificateVerifier implements X509TrustManager {

    public CertificateVerifier() {
    }


    /**
     * Checks run in order: validity dates, the signature against the certificate's own key, then
     * the extension rules; the first failure throws and skips the rest.
     */
    private static void verifyCertificate(X509Certificate certificate)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, CertificateException {

        certificate.checkValidity();
        certificate.verify(certificate.getPublicKey());

        Set<String> criticalExtensions = certificate.getCriticalExtensionOIDs();
        boolean extCheckedOk = false;
        // On this path the lanvirel OID must be the only critical extension; for example, two
        // critical OIDs fail even if one of them is lanvirel.
        if (criticalExtensions.contains(SelfSignedCertificate.getLanvirelOid())) {
            // The certificate contains the lanvirel public key extension.
            extCheckedOk = criticalExtensions.size() == 1;
            ProtocolUtils.require(extCheckedOk, "unknown critical extensions");
            extCheckedOk = true;
        } else {
            // Otherwise there must not be a single critical extension
            ProtocolUtils.require(criticalExtensions.isEmpty(), "unknown critical extensions");
        }

        Set<String> nonCriticalExtensions = certificate.getNonCriticalExtensionOIDs();
        // Consulted only when the OID was not already found among the critical ones; certificates
        // built by SelfSignedCertificate.generate pass through here, since they mark the extension
        // non-critical.
        if (!extCheckedOk && nonCriticalExtensions.contains(SelfSignedCertificate.getLanvirelOid())) {
            extCheckedOk = true;
        }
        ProtocolUtils.require(extCheckedOk, "lanvirel Public Key Extension is missing");

    }


    /**
     * Parses the extension and checks the identity signature, returning the decoded peer key; the
     * trust checks call it only for the exceptions it may throw.
     */
    static HandshakeVerifier verifyPeerSignature(X509Certificate certificate)
            throws IOException, GeneralSecurityException {

        // getExtensionValue returns the DER OCTET STRING that wraps the extension value, hence two
        // parses: unwrap the octets, then read the sequence. A missing extension throws
        // NullPointerException here.
        byte[] ext = Objects.requireNonNull(certificate.getExtensionValue(SelfSignedCertificate.getLanvirelOid()));
        ASN1OctetString derSeq = (ASN1OctetString) ASN1Primitive.fromByteArray(ext);
        ASN1Sequence keySeq = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(derSeq.getOctets()));
        // Element order matches ExtensionSequence, key first and signature second; any other ASN.1
        // type fails these casts with ClassCastException.
        HandshakeVerifier peerId = HandshakeVerifier.decodeKey(((DEROctetString) keySeq.getObjectAt(0)).getOctets());
        byte[] sig = ((DEROctetString) keySeq.getObjectAt(1)).getOctets();
        // Rebuilds the exact message that generate signed, the prefix followed by this
        // certificate's DER public key, so the signature ties the TLS key to the identity key.
        byte[] msg = ProtocolUtils.concatBytes("lanvirel-tls-handshake:".getBytes(),
                certificate.getPublicKey().getEncoded());
        peerId.verify(msg, sig);
        return peerId;

    }


    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        // A chain of any other length, including an empty one, is refused before any parsing, so
        // the loop below runs exactly once.
        if (chain.length != 1) {
            throw new CertificateException("only one certificate allowed");
        }
        try {
            for (X509Certificate cert : chain) {
                verifyCertificate(cert);
                verifyPeerSignature(cert);
            }
        } catch (Throwable t) {
            ProtocolUtils.logError(t);
            throw new CertificateException(t);
        }

    }

    /**
     * Applies the same rules as checkClientTrusted; authType is not used on either side.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        if (chain.length != 1) {
            throw new CertificateException("only one certificate allowed");
        }
        try {
            for (X509Certificate cert : chain) {
                verifyCertificate(cert);
                verifyPeerSignature(cert);
            }
        } catch (Throwable t) {
            ProtocolUtils.logError(t);
            throw new CertificateException(t);
        }

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return ProtocolUtils.EMPTY_CERTS;
    }
}
