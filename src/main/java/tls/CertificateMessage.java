/*
 * Wraps agent15's Certificate message in the project's CryptoFrame type for the client's sender.
 */
package tls;

public final class CertificateMessage extends CryptoFrame {

    CertificateMessage(tech.kwik.agent15.handshake.CertificateMessage message) {
        super(message);
    }
}
