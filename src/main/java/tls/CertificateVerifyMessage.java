/*
 * Wraps agent15's CertificateVerify message in the project's CryptoFrame type for the client's
 * sender.
 */
package tls;

public final class CertificateVerifyMessage extends CryptoFrame {

    CertificateVerifyMessage(tech.kwik.agent15.handshake.CertificateVerifyMessage message) {
        super(message);
    }
}
