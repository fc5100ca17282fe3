/*
 * Builds agent15's client engine with two adapters: a sender that wraps each outgoing handshake
 * message in the project's type, and a status handler that forwards secrets, handshake completion
 * and received extensions to the connection. The constructor then sets the server name, trust
 * manager, ciphers and extensions; startHandshake must be called afterwards to send the
 * ClientHello. Server messages reach the engine through FrameParser, which gets it from engine().
 */
package tls;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.function.Function;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import tech.kwik.agent15.NewSessionTicket;
import tech.kwik.agent15.TlsConstants;
import tech.kwik.agent15.engine.ClientMessageSender;
import tech.kwik.agent15.engine.HostnameVerifier;
import tech.kwik.agent15.engine.TlsClientEngineFactory;
import tech.kwik.agent15.engine.TlsEngine;
import tech.kwik.agent15.extension.Extension;

/** The client's TLS 1.3 engine; agent15's client engine does the work. */
public final class TlsClientEngine extends Secrets {

    private final tech.kwik.agent15.engine.TlsClientEngine engine;

    /** cipherSuites: the TlsConstants.CipherSuite list to offer; extensions: the TlsExtensions to send. */
    @SuppressWarnings("unchecked")
    public TlsClientEngine(String host, X509TrustManager trustManager, List cipherSuites, List extensions,
                           TlsMessageSender sender, TlsStatusEventHandler statusHandler) {
        // Each send override wraps agent15's message and passes it on; agent15 chooses the order
        // and timing of the messages.
        this.engine = TlsClientEngineFactory.createClientEngine(new ClientMessageSender() {
            @Override
            public void send(tech.kwik.agent15.handshake.ClientHello message) {
                sender.send(new ClientHello(message));
            }

            @Override
            public void send(tech.kwik.agent15.handshake.FinishedMessage message) {
                sender.send(new FinishedMessage(message));
            }

            @Override
            public void send(tech.kwik.agent15.handshake.CertificateMessage message) {
                sender.send(new CertificateMessage(message));
            }

            @Override
            public void send(tech.kwik.agent15.handshake.CertificateVerifyMessage message) {
                sender.send(new CertificateVerifyMessage(message));
            }
        }, new tech.kwik.agent15.engine.TlsStatusEventHandler() {
            // Early secrets and session tickets are ignored, and isEarlyDataAccepted answers
            // false.
            @Override
            public void earlySecretsKnown() {
            }

            @Override
            public void handshakeSecretsKnown() {
                statusHandler.handshakeSecretsKnown();
            }

            @Override
            public void handshakeFinished() {
                statusHandler.handshakeFinished();
            }

            @Override
            public void newSessionTicketReceived(NewSessionTicket ticket) {
            }

            @Override
            public void extensionsReceived(List<Extension> received) {
                // keepOthers is true here, so server extensions that are neither adapters nor ALPN
                // reach the connection as raw bytes instead of being dropped.
                statusHandler.extensionsReceived(Extensions.fromAgent15(received, true));
            }

            @Override
            public boolean isEarlyDataAccepted() {
                return false;
            }
        });
        // These settings must be in place before startHandshake, which the constructor does not
        // call.
        engine.setServerName(host);
        engine.setTrustManager(trustManager);
        engine.addSupportedCiphers(cipherSuites);
        for (Object extension : extensions) {
            // The raw list is cast entry by entry; an entry that is not a TlsExtension throws
            // ClassCastException here.
            engine.add(Extensions.toAgent15((TlsExtension) extension));
        }
    }

    @Override
    TlsEngine engine() {
        return engine;
    }

    public void setHostnameVerifier(HostnameVerifier verifier) {
        engine.setHostnameVerifier(verifier);
    }

    /** The callback gets the issuers the server accepts. */
    public void setClientCertificateCallback(Function<X500Principal[], CertificateWithKey> callback) {
        // agent15 supplies the accepted issuers as a list; it is turned into an array before the
        // project's callback sees it.
        engine.setClientCertificateCallback(issuers -> callback.apply(issuers.toArray(new X500Principal[0])));
    }

    /** Sends the ClientHello. */
    public void startHandshake() throws InvalidPacketException {
        try {
            engine.startHandshake();
        } catch (IOException e) {
            // Only the message of the IOException is kept; its cause is dropped.
            throw new InvalidPacketException(e.getMessage());
        }
    }

    /** The server's end-entity certificate; null before it arrived. */
    public X509Certificate getPeerCertificate() {
        List<X509Certificate> chain = engine.getServerCertificateChain();
        // An empty chain means the server's certificate has not arrived; index 0 is the end-entity
        // certificate.
        return chain.isEmpty() ? null : chain.get(0);
    }

    public TlsConstants.CipherSuite getSelectedCipher() {
        return engine.getSelectedCipher();
    }
}
