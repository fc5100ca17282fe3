package tls;

/** What the handshake tells its connection. */
public interface TlsStatusEventHandler {

    void extensionsReceived(TlsExtension[] extensions);

    void handshakeSecretsKnown();

    void handshakeFinished();
}
