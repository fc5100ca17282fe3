package tls;

/** Where the client engine sends its handshake messages. */
public interface TlsMessageSender {

    void send(ClientHello message);

    void send(FinishedMessage message);

    void send(CertificateMessage message);

    void send(CertificateVerifyMessage message);
}
