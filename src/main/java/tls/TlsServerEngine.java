/*
 * Runs the server side of a TLS 1.3 handshake itself on top of agent15's TlsEngineImpl. On the
 * ClientHello it checks for the one cipher suite, a secp256r1 or x25519 key share and the ECDSA
 * P-256 signature scheme, lets the connection add extensions (one of which must be ALPN), then
 * sends ServerHello, EncryptedExtensions, CertificateRequest, Certificate, CertificateVerify and
 * Finished in a single call. The client must then answer with Certificate, CertificateVerify and
 * Finished in that order: each handler checks the state left by the previous one, and every
 * message goes into one shared transcript so both sides hash the same bytes. Failures are thrown
 * as TLS alerts.
 */
package tls;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import tech.kwik.agent15.ProtectionKeysType;
import tech.kwik.agent15.TlsConstants;
import tech.kwik.agent15.TlsProtocolException;
import tech.kwik.agent15.alert.BadCertificateAlert;
import tech.kwik.agent15.alert.DecryptErrorAlert;
import tech.kwik.agent15.alert.ErrorAlert;
import tech.kwik.agent15.alert.HandshakeFailureAlert;
import tech.kwik.agent15.alert.IllegalParameterAlert;
import tech.kwik.agent15.alert.NoApplicationProtocolAlert;
import tech.kwik.agent15.engine.ServerMessageProcessor;
import tech.kwik.agent15.engine.TlsEngine;
import tech.kwik.agent15.engine.impl.TlsEngineImpl;
import tech.kwik.agent15.engine.impl.TlsState;
import tech.kwik.agent15.engine.impl.TranscriptHash;
import tech.kwik.agent15.extension.ApplicationLayerProtocolNegotiationExtension;
import tech.kwik.agent15.extension.Extension;
import tech.kwik.agent15.extension.KeyShareExtension;
import tech.kwik.agent15.extension.SignatureAlgorithmsExtension;
import tech.kwik.agent15.extension.SupportedVersionsExtension;
import tech.kwik.agent15.handshake.CertificateRequestMessage;
import tech.kwik.agent15.handshake.EncryptedExtensions;
import tech.kwik.agent15.handshake.HandshakeMessage;
import tech.kwik.agent15.handshake.ServerHello;

import static tech.kwik.agent15.TlsConstants.HandshakeType.certificate;
import static tech.kwik.agent15.TlsConstants.HandshakeType.certificate_verify;
import static tech.kwik.agent15.TlsConstants.HandshakeType.server_hello;

/**
 * The server's TLS 1.3 engine: requests and checks the client's certificate, which agent15's own
 * server engine does not do. It reuses agent15's key schedule, transcript and messages.
 */
public final class TlsServerEngine extends Secrets {

    /**
     * One fixed cipher suite and one signature scheme: they are checked against the client's
     * offers and also used to sign and verify.
     */
    private static final TlsConstants.CipherSuite CIPHER = TlsConstants.CipherSuite.TLS_AES_128_GCM_SHA256;
    private static final TlsConstants.SignatureScheme SIGNATURE = TlsConstants.SignatureScheme.ecdsa_secp256r1_sha256;

    private final X509Certificate certificateToSend;
    private final PrivateKey certificateKey;
    private final X509TrustManager trustManager;
    private final TlsServerMessageSender sender;
    private final TlsStatusEventHandler statusHandler;
    /**
     * Filled by addServerExtension while extensionsReceived runs, then sent in
     * EncryptedExtensions; the ALPN check reads it.
     */
    private final List<Extension> serverExtensions = new ArrayList<>();
    private final Engine engine = new Engine();
    /**
     * peerCertificate is set once the chain passes the trust manager, and peerVerified once
     * CertificateVerify checks out; together they force the client's messages into order.
     */
    private X509Certificate peerCertificate;
    private boolean peerVerified;

    public TlsServerEngine(X509Certificate certificate, PrivateKey privateKey, X509TrustManager trustManager,
                           TlsServerMessageSender sender, TlsStatusEventHandler statusHandler) {
        this.certificateToSend = certificate;
        this.certificateKey = privateKey;
        this.trustManager = trustManager;
        this.sender = sender;
        this.statusHandler = statusHandler;
    }

    @Override
    TlsEngine engine() {
        return engine;
    }

    /** Called from statusHandler.extensionsReceived: adds an extension to EncryptedExtensions. */
    public void addServerExtension(TlsExtension extension) {
        serverExtensions.add(Extensions.toAgent15(extension));
    }

    /** The client's end-entity certificate once checkClientTrusted passed; null before. */
    public X509Certificate getPeerCertificate() {
        return peerCertificate;
    }

    /**
     * Each call builds a new anonymous ErrorAlert subclass carrying the certificate_required
     * description.
     */
    private static ErrorAlert certificateRequired() {
        return new ErrorAlert("client certificate required", TlsConstants.AlertDescription.certificate_required) {
        };
    }

    private final class Engine extends TlsEngineImpl implements ServerMessageProcessor {

        /**
         * Created when the ClientHello arrives and shared by the later handlers, so it holds every
         * message in the order it was sent or received.
         */
        private TranscriptHash transcript;

        @Override
        public TlsConstants.CipherSuite getSelectedCipher() {
            return CIPHER;
        }

        /**
         * The level tells the sender which keys to protect the message with.
         */
        private void send(HandshakeMessage message, EncryptionLevel level) {
            sender.send(new CryptoFrame(message), level);
        }

        @Override
        public void received(tech.kwik.agent15.handshake.ClientHello clientHello, ProtectionKeysType level) throws TlsProtocolException {
            // Only TLS_AES_128_GCM_SHA256 is accepted; a ClientHello that does not offer it ends
            // with handshake_failure.
            if (!clientHello.getCipherSuites().contains(CIPHER)) {
                throw new HandshakeFailureAlert("no supported cipher suite");
            }
            KeyShareExtension.KeyShareEntry keyShare = null;
            boolean signatureOffered = false;
            for (Extension extension : clientHello.getExtensions()) {
                if (extension instanceof KeyShareExtension) {
                    for (KeyShareExtension.KeyShareEntry entry : ((KeyShareExtension) extension).getKeyShareEntries()) {
                        // The first secp256r1 or x25519 entry wins across all key share
                        // extensions; for example, entries for x448, then x25519, then secp256r1
                        // select x25519.
                        if (keyShare == null && (entry.getNamedGroup() == TlsConstants.NamedGroup.secp256r1
                                || entry.getNamedGroup() == TlsConstants.NamedGroup.x25519)) {
                            keyShare = entry;
                        }
                    }
                } else if (extension instanceof SignatureAlgorithmsExtension) {
                    // Each signature_algorithms extension overwrites the flag, so the last one
                    // found decides.
                    signatureOffered = ((SignatureAlgorithmsExtension) extension).getSignatureAlgorithms().contains(SIGNATURE);
                }
            }
            if (keyShare == null || !signatureOffered) {
                throw new HandshakeFailureAlert("no supported key share or signature scheme");
            }
            // Here the connection chooses the application protocol and adds its own extensions.
            statusHandler.extensionsReceived(Extensions.fromAgent15(clientHello.getExtensions(), false));
            // The connection must add an ALPN answer through addServerExtension during the
            // callback above, or the handshake ends with no_application_protocol.
            if (serverExtensions.stream().noneMatch(e -> e instanceof ApplicationLayerProtocolNegotiationExtension)) {
                throw new NoApplicationProtocolAlert();
            }

            // The transcript and key state are sized by the cipher's hash and key lengths, and the
            // ClientHello is the first message recorded.
            transcript = new TranscriptHash(hashLength(CIPHER));
            state = new TlsState(transcript, keyLength(CIPHER), hashLength(CIPHER));
            transcript.record(clientHello);
            // A key pair is generated for the client's group, and its private key goes into the
            // state before any secret is derived.
            generateKeys(keyShare.getNamedGroup());
            state.setOwnKey(privateKey);
            state.computeEarlyTrafficSecret();

            ServerHello serverHello = new ServerHello(CIPHER, List.of(new SupportedVersionsExtension(server_hello),
                    new KeyShareExtension(publicKey, keyShare.getNamedGroup(), server_hello)));
            // ServerHello goes out under Initial keys and is recorded before
            // computeHandshakeSecrets, because the handshake secrets depend on the transcript
            // through ServerHello.
            send(serverHello, EncryptionLevel.None);
            transcript.record(serverHello);
            state.setPeerKey(keyShare.getKey());
            state.computeSharedSecret();
            state.computeHandshakeSecrets();
            // The connection learns of the handshake keys before the encrypted messages below are
            // sent, so it can protect them.
            statusHandler.handshakeSecretsKnown();

            EncryptedExtensions encryptedExtensions = new EncryptedExtensions(serverExtensions);
            send(encryptedExtensions, EncryptionLevel.Handshake);
            transcript.record(encryptedExtensions);
            // The request asks only for ECDSA P-256 signatures, the same scheme the
            // CertificateVerify handler insists on.
            CertificateRequestMessage request = new CertificateRequestMessage(new SignatureAlgorithmsExtension(SIGNATURE));
            send(request, EncryptionLevel.Handshake);
            transcript.record(request);
            tech.kwik.agent15.handshake.CertificateMessage certificateMessage = new tech.kwik.agent15.handshake.CertificateMessage(certificateToSend);
            send(certificateMessage, EncryptionLevel.Handshake);
            transcript.recordServer(certificateMessage);
            // The server's signature covers the transcript hash through its own Certificate
            // message.
            tech.kwik.agent15.handshake.CertificateVerifyMessage verify = new tech.kwik.agent15.handshake.CertificateVerifyMessage(SIGNATURE,
                    computeSignature(transcript.getServerHash(certificate), certificateKey, SIGNATURE, false));
            send(verify, EncryptionLevel.Handshake);
            transcript.recordServer(verify);
            // The server's Finished uses the transcript hash through its CertificateVerify, keyed
            // with the server handshake traffic secret.
            tech.kwik.agent15.handshake.FinishedMessage finished = new tech.kwik.agent15.handshake.FinishedMessage(
                    computeFinishedVerifyData(transcript.getServerHash(certificate_verify), state.getServerHandshakeTrafficSecret()));
            send(finished, EncryptionLevel.Handshake);
            transcript.recordServer(finished);
            // Application secrets are derived right after the server's Finished is recorded,
            // before any client message arrives.
            state.computeApplicationSecrets();
        }

        @Override
        public void received(tech.kwik.agent15.handshake.CertificateMessage message, ProtectionKeysType level) throws TlsProtocolException {
            // A Certificate message without an end-entity certificate means the client sent none,
            // which ends the handshake with certificate_required.
            if (message.getEndEntityCertificate() == null) {
                throw certificateRequired();
            }
            try {
                // The whole chain is checked with auth type "EC"; if the check fails the alert is
                // bad_certificate and peerCertificate stays null.
                trustManager.checkClientTrusted(message.getCertificateChain().toArray(new X509Certificate[0]), "EC");
            } catch (CertificateException e) {
                throw new BadCertificateAlert(e.getMessage());
            }
            peerCertificate = message.getEndEntityCertificate();
            transcript.recordClient(message);
        }

        @Override
        public void received(tech.kwik.agent15.handshake.CertificateVerifyMessage message, ProtectionKeysType level) throws TlsProtocolException {
            // A CertificateVerify is accepted only after a Certificate whose chain passed the
            // trust check.
            if (peerCertificate == null) {
                throw certificateRequired();
            }
            if (message.getSignatureScheme() != SIGNATURE) {
                throw new IllegalParameterAlert("signature scheme was not requested");
            }
            // The signed content is 64 spaces, the client context string, a zero byte and the
            // transcript hash through the client's Certificate; with a 32-byte SHA-256 hash that
            // is 64 + 33 + 1 + 32 = 130 bytes.
            byte[] prefix = "TLS 1.3, client CertificateVerify".getBytes(StandardCharsets.US_ASCII);
            byte[] hash = transcript.getClientHash(certificate);
            ByteBuffer content = ByteBuffer.allocate(64 + prefix.length + 1 + hash.length);
            content.put(" ".repeat(64).getBytes(StandardCharsets.US_ASCII)).put(prefix).put((byte) 0).put(hash);
            boolean valid;
            try {
                Signature verifier = getSignatureAlgorithm(SIGNATURE);
                verifier.initVerify(peerCertificate.getPublicKey());
                verifier.update(content.array());
                valid = verifier.verify(message.getSignature());
            } catch (GeneralSecurityException e) {
                valid = false;
            }
            if (!valid) {
                throw new DecryptErrorAlert("client signature does not verify");
            }
            peerVerified = true;
            transcript.recordClient(message);
        }

        @Override
        public void received(tech.kwik.agent15.handshake.FinishedMessage message, ProtectionKeysType level) throws TlsProtocolException {
            // Finished is refused until CertificateVerify has passed, which makes a client
            // certificate mandatory.
            if (!peerVerified) {
                throw certificateRequired();
            }
            // The expected verify data uses the transcript hash through the client's
            // CertificateVerify and the client handshake traffic secret; any mismatch ends with
            // decrypt_error.
            byte[] expected = computeFinishedVerifyData(transcript.getClientHash(certificate_verify), state.getClientHandshakeTrafficSecret());
            if (!Arrays.equals(expected, message.getVerifyData())) {
                throw new DecryptErrorAlert("incorrect finished message");
            }
            transcript.recordClient(message);
            // The connection hears handshakeFinished only after the client's Finished has been
            // checked and recorded.
            statusHandler.handshakeFinished();
        }
    }
}
