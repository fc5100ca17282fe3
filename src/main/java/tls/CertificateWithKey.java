package tls;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import tech.kwik.agent15.engine.CertificateWithPrivateKey;

/** The certificate and key the client answers a certificate request with. */
public final class CertificateWithKey extends CertificateWithPrivateKey {

    public CertificateWithKey(X509Certificate certificate, PrivateKey privateKey) {
        super(certificate, privateKey);
    }
}
