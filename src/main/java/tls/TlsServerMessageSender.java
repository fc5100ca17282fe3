package tls;

/** Where the server engine sends its handshake messages. */
public interface TlsServerMessageSender {

    /** level: the keys the message must be sent under (None = QUIC Initial, Handshake = QUIC Handshake). */
    void send(CryptoFrame message, EncryptionLevel level);
}
