/*
 * Wraps agent15's Finished message in the project's CryptoFrame type for the client's sender.
 */
package tls;

public final class FinishedMessage extends CryptoFrame {

    FinishedMessage(tech.kwik.agent15.handshake.FinishedMessage message) {
        super(message);
    }
}
