package net.renvanix;

import androidx.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

import io.lanvirel.core.ProtocolUtils;
import io.lanvirel.core.SelfSignedCertificate;

/**
 * Trusts a chain only if it holds exactly one valid, self-signed certificate carrying the lanvirel
 * public key extension.
 */
public final class PeerCertificateTrustManager implements X509TrustManager {

    // Accepts only valid self-signed certificates carrying the lanvirel public key extension

    public static void verifyCertificate(@NonNull X509Certificate cert)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, CertificateException {
        cert.checkValidity();
        // Checking against the certificate's own key accepts only self-signed certificates.
        cert.verify(cert.getPublicKey());
        boolean foundLanvirelPublicKeyExtension = false;

        Set<String> criticalExts = cert.getCriticalExtensionOIDs();
        // If the lanvirel extension is critical, it must be the only critical one. Otherwise there
        // may be no critical extensions at all, so any unrecognised critical extension rejects the
        // certificate.
        if (criticalExts.contains(SelfSignedCertificate.getLanvirelOid())) {
            ProtocolUtils.require(criticalExts.size() == 1, "unknown critical extensions");
            foundLanvirelPublicKeyExtension = true;
        } else {
            ProtocolUtils.require(criticalExts.isEmpty(), "unknown critical extensions");
        }
        // A non-critical lanvirel extension is accepted as well.
        if (!foundLanvirelPublicKeyExtension) {
            Set<String> nonCriticalExts = cert.getNonCriticalExtensionOIDs();
            foundLanvirelPublicKeyExtension = nonCriticalExts.contains(SelfSignedCertificate.getLanvirelOid());
        }

        ProtocolUtils.require(foundLanvirelPublicKeyExtension, "lanvirel Public Key Extension is missing");
    }

    @Override
    public void checkClientTrusted(@NonNull X509Certificate[] chain, @NonNull String authType)
            throws CertificateException {
        // Both longer chains and empty chains are rejected.
        if(chain.length != 1) {
            throw new CertificateException("only one certificate allowed");
        }

        // Whatever verification throws is logged and wrapped, since the interface may only throw
        // CertificateException.
        try {
            for (X509Certificate cert : chain) {
                verifyCertificate(cert);
            }
        } catch (Throwable throwable) {
            ProtocolUtils.logError(throwable);
            throw new CertificateException(throwable);
        }

    }

    @Override
    public void checkServerTrusted(@NonNull X509Certificate[] chain, @NonNull String authType)
            throws CertificateException {
        // Server chains follow the same rules as client chains.
        if(chain.length != 1) {
            throw new CertificateException("only one certificate allowed");
        }

        try {
            for (X509Certificate cert : chain) {
                verifyCertificate(cert);
            }
        } catch (Throwable throwable) {
            ProtocolUtils.logError(throwable);
            throw new CertificateException(throwable);
        }

    }

    /**
     * No certificate authority is trusted; acceptance rests on verifyCertificate alone.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return ProtocolUtils.EMPTY_CERTS;
    }


}
