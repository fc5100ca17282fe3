package tls;

import tech.kwik.agent15.handshake.HandshakeMessage;

/** One handshake message, as it goes into CRYPTO frames. */
public class CryptoFrame {

    private final HandshakeMessage message;

    CryptoFrame(HandshakeMessage message) {
        this.message = message;
    }

    /** The whole message with its 4-byte header. */
    public byte[] getBytes() {
        return message.getBytes();
    }
}
