/*
 * Wraps agent15's ClientHello in the project's CryptoFrame type for the client's sender.
 */
package tls;

public final class ClientHello extends CryptoFrame {

    ClientHello(tech.kwik.agent15.handshake.ClientHello message) {
        super(message);
    }
}
