/*
 * Client side of a QUIC connection. The constructor builds local transport settings and a TLS
 * client engine; HandshakeMessageSink writes the engine's outgoing messages to the Initial or
 * Handshake crypto stream. connect starts the handshake and blocks on a latch, which only
 * onHandshakeDone or closeImmediately release. TlsStateListener checks the server's extensions and
 * installs handshake keys, then application keys, while handshakeState only moves forward. After
 * the server confirms, local connection ids are topped up to the peer's limit and the server's ids
 * are tracked; each local id is registered with the endpoint so its packets route here.
 */
package quic;

import tls.AlpnExtension;
import tls.CertificateMessage;
import tls.CertificateVerifyMessage;
import tls.CertificateWithKey;
import tls.ClientHello;
import tls.FinishedMessage;
import tls.InvalidPacketException;
import tls.TlsClientEngine;
import tls.TlsExtension;
import tls.TlsMessageSender;
import tls.TlsStatusEventHandler;

import io.lanvirel.core.HandshakeVerifier;
import io.lanvirel.core.NetworkMode;
import io.lanvirel.core.ProtocolUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public final class QuicClientConnection extends QuicConnection {
   private final TlsClientEngine tlsEngine;
   /**
    * Counted down once; connect waits on it, then checks the state to tell success from a close.
    */
   private final CountDownLatch handshakeLatch = new CountDownLatch(1);
   private final ConnectionSettings transportParams;
   private final Function<Stream, StreamHandler> handlerFactory;
   /**
    * Starts at 4 until validateTransportParams stores the server's value. It caps how many local
    * ids are kept active.
    */
   private final AtomicInteger activeIdLimit = new AtomicInteger(4);
   private final NetworkMode mode;
   private final HandshakeVerifier peerId;
   private final QuicEndpoint endpoint;
   /**
    * Random id from VarInt.randomConnectionId(8). It seeds peerIds and must equal the server's
    * original_destination_connection_id.
    */
   private final Number originalDcid;
   /**
    * Ids this side issued to the server; peerIds holds the ids the server issued.
    */
   private final ConnectionIdPool localIds;
   private final ConnectionIdManager peerIds;
   /**
    * Registered with the endpoint in startHandshake and advertised in the initial settings.
    */
   private final Integer firstLocalId;

   private QuicClientConnection(TransportParameters params, String host, HandshakeVerifier verifier, InetSocketAddress address, int quicVersion, List cipherSuites, X509TrustManager trustManager, X509Certificate certificate, PrivateKey privateKey, Function handlerFactory, QuicEndpoint endpoint) {
      super(quicVersion, true, params.getInitialMaxData(), params.getInitialRtt(), endpoint.getSocket(), address);
      this.peerId = verifier;
      this.mode = params.getMode();
      this.handlerFactory = handlerFactory;
      this.endpoint = endpoint;
      this.localIds = new ConnectionIdPool();
      this.firstLocalId = (Integer)this.localIds.getFirstId();
      this.originalDcid = VarInt.randomConnectionId(8);
      // Until the server's first Initial packet arrives, its first id is this random value, which
      // startHandshake uses for the Initial keys.
      this.peerIds = new ConnectionIdManager(this.originalDcid);
      ConnectionSettings.VersionInfo versionInfo = null;
      // Version 2 connections also advertise version information: the current value, with it and 1
      // as the available list.
      if (Versions.isVersion2(quicVersion)) {
         int current = 1889161412;
         int[] versions = new int[]{current, 1};
         versionInfo = new ConnectionSettings.VersionInfo(current, versions);
      }

      // The 4 passed here is the same value activeIdLimit starts with. The settings must exist
      // before the TLS extension built from them.
      this.transportParams = ConnectionSettings.createInitial(this.firstLocalId, 4, params, versionInfo);
      this.applyLocalSettings(this.transportParams);
      TransportParametersExtension transportParamsExt = TransportParametersExtension.create(this.quicVersion, this.transportParams, true);
      // The mode's enum name is offered as ALPN; validateAlpn later requires the server to return
      // that exact name.
      AlpnExtension alpnExtension = AlpnExtension.create(this.mode.name());
      // The engine sends both extensions, routes its outgoing messages through
      // HandshakeMessageSink and reports progress to TlsStateListener.
      this.tlsEngine = new TlsClientEngine(host, trustManager, cipherSuites, List.of(transportParamsExt, alpnExtension), new HandshakeMessageSink(), new TlsStateListener());
      // Runs after the engine exists, because the crypto streams are bound to it.
      this.initCryptoStreams(this.tlsEngine);
      this.tlsEngine.setHostnameVerifier((h, certs) -> acceptCertificate(h, certs));
      // The fixed certificate and key are returned whatever issuers the server lists.
      this.tlsEngine.setClientCertificateCallback((principals) -> clientCredentials(certificate, privateKey, principals));
   }

   /**
    * Marks the connection Failed, frees resources and closes. Closing also releases the latch and
    * unregisters all local ids.
    */
   private void failHandshake() {
      this.setState(QuicConnection.ConnectionState.Failed);
      this.releaseResources();
      this.closeImmediately();
   }

   public static QuicClientConnection create(TransportParameters params, String host, HandshakeVerifier verifier, InetSocketAddress address, int quicVersion, List cipherSuites, X509TrustManager trustManager, X509Certificate certificate, PrivateKey privateKey, Function<Stream, StreamHandler> handlerFactory, QuicEndpoint endpoint) {
      return new QuicClientConnection(params, host, verifier, address, quicVersion, cipherSuites, trustManager, certificate, privateKey, handlerFactory, endpoint);
   }

   // The host name is not checked.
   private static boolean acceptCertificate(String serverHostName, X509Certificate certificate) {
      return true;
   }

   private static CertificateWithKey clientCredentials(X509Certificate certificate, PrivateKey privateKey, X500Principal[] acceptableIssuers) {
      return new CertificateWithKey(certificate, privateKey);
   }

   /**
    * Forward-only step: a stage already at or past Confirmed is returned unchanged, so
    * updateAndGet never moves handshakeState back.
    */
   private static ConnectionStage advanceToConfirmed(ConnectionStage current) {
      ConnectionStage confirmed = ConnectionStage.Confirmed;
      return current.isBefore(confirmed) ? confirmed : current;
   }

   /**
    * Issues one new local id, makes the endpoint route it here, and queues a NEW_CONNECTION_ID
    * frame carrying its sequence at App level.
    */
   private void sendConnectionIdFrame() {
      ConnectionIdEntry entry = this.localIds.addNew();
      Integer idValue = (Integer)entry.getConnectionId();
      Objects.requireNonNull(idValue);
      // The endpoint routes packets addressed to the new id here too.
      this.endpoint.registerConnectionId(this, idValue);
      PendingFrameQueue buffer = this.getSendQueue(EncryptionLevel.App);
      buffer.enqueue(QuicFrame.newConnectionIdFrame(entry.getSequence(), 0, idValue));
   }

   /**
    * Queues a RETIRE_CONNECTION_ID frame for one of the server's ids.
    */
   private void sendRetireConnectionId(int seq) {
      PendingFrameQueue buffer = this.getSendQueue(EncryptionLevel.App);
      buffer.enqueue(QuicFrame.retireConnectionIdFrame(seq));
   }

   /**
    * Order matters: Initial keys come from the random first peer id, and the first local id is
    * registered so replies route here. Then the engine emits ClientHello through the sink, and the
    * sender starts.
    */
   private void startHandshake() throws InvalidPacketException {
      this.installInitialKeys(this.peerIds.getFirstId());
      this.endpoint.registerConnectionId(this, this.firstLocalId);
      this.tlsEngine.startHandshake();
      this.startSender();
   }

   /**
    * Returns on the first exact match. An empty or non-matching list closes at Handshake level but
    * throws nothing, so the caller continues.
    */
   private void validateAlpn(String[] alpnList) {
      for(String candidate : alpnList) {
         if (Objects.equals(candidate, this.mode.name())) {
            return;
         }
      }

      ProtocolException error = new ProtocolException(ProtocolException.ErrorCode.TRANSPORT_PARAMETER_ERROR);
      this.closeConnection(EncryptionLevel.Handshake, error);
   }

   /**
    * Checks run in order and the first failure closes the connection; for example, a max packet
    * size of 1199 gives TRANSPORT_PARAMETER_ERROR. The peer's values are stored only when every
    * check before them passes.
    */
   private void validateTransportParams(ConnectionSettings peerParams) {
      ProtocolException error;
      if (peerParams.getMaxPacketSize() < 1200) {
         error = new ProtocolException(ProtocolException.ErrorCode.TRANSPORT_PARAMETER_ERROR);
         this.closeConnection(EncryptionLevel.Handshake, error);
      } else if (peerParams.getAckDelayExponent() > 20) {
         error = new ProtocolException(ProtocolException.ErrorCode.TRANSPORT_PARAMETER_ERROR);
         this.closeConnection(EncryptionLevel.Handshake, error);
      } else if (peerParams.getMaxAckDelay() > 16384) {
         error = new ProtocolException(ProtocolException.ErrorCode.TRANSPORT_PARAMETER_ERROR);
         this.closeConnection(EncryptionLevel.Handshake, error);
      } else if (peerParams.getActiveConnectionIdLimit() < 2) {
         error = new ProtocolException(ProtocolException.ErrorCode.TRANSPORT_PARAMETER_ERROR);
         this.closeConnection(EncryptionLevel.Handshake, error);
      } else if (peerParams.getInitialSourceCid() != null && peerParams.getOriginalDestinationCid() != null) {
         // The server's initial source id must match the id taken from its Initial packet
         // (onInitialPacket).
         if (!Objects.equals(this.getPeerInitialId(), peerParams.getInitialSourceCid())) {
            error = new ProtocolException(ProtocolException.ErrorCode.PROTOCOL_VIOLATION);
            this.closeConnection(EncryptionLevel.Handshake, error);
         } else if (!Objects.equals(this.originalDcid, peerParams.getOriginalDestinationCid())) {
            error = new ProtocolException(ProtocolException.ErrorCode.PROTOCOL_VIOLATION);
            this.closeConnection(EncryptionLevel.Handshake, error);
         } else {
            ConnectionSettings.VersionInfo connVersions = peerParams.getVersions();
            // Missing version information is accepted; if present, it must name this connection's
            // version.
            if (connVersions != null && connVersions.getChosenVersion() != this.quicVersion) {
               error = new ProtocolException(ProtocolException.ErrorCode.VERSION_NEGOTIATION_ERROR);
               this.closeConnection(EncryptionLevel.Handshake, error);
            } else {
               this.ackDelayScale.set(peerParams.getAckDelayScale());
               this.setPeerFlowLimits(peerParams.getInitialMaxData(), peerParams.getMaxStreamDataLocal(), peerParams.getMaxStreamDataRemote(), peerParams.getInitialMaxStreamDataUni());
               this.setMaxStreamsBidi(peerParams.getInitialMaxStreamsBidi());
               this.setMaxStreamsUni(peerParams.getInitialMaxStreamsUni());
               this.maxAckDelay = peerParams.getMaxAckDelay();
               // This caps the local ids kept active by onHandshakeDone, onAppPacket and
               // onRetireConnectionId.
               this.setActiveIdLimit(peerParams.getActiveConnectionIdLimit());
               this.negotiateIdleTimeout(this.transportParams.getIdleTimeout(), peerParams.getIdleTimeout());
               // A retry source id still closes the connection, even though the values above were
               // already applied.
               if (peerParams.getRetrySourceCid() != null) {
                  error = new ProtocolException(ProtocolException.ErrorCode.TRANSPORT_PARAMETER_ERROR);
                  this.closeConnection(EncryptionLevel.Handshake, error);
               }

            }
         }
      } else {
         error = new ProtocolException(ProtocolException.ErrorCode.TRANSPORT_PARAMETER_ERROR);
         this.closeConnection(EncryptionLevel.Handshake, error);
      }
   }

   /**
    * Any failure in startHandshake becomes a ConnectException carrying its message. After that the
    * call blocks up to timeoutSeconds; for example, with 5 and no HANDSHAKE_DONE, it fails the
    * handshake and throws TimeoutException after 5 s.
    */
   public void connect(int timeoutSeconds) throws InterruptedException, ConnectException, TimeoutException {
      try {
         this.startHandshake();
      } catch (Throwable e) {
         this.failHandshake();
         throw new ConnectException("Error : " + e.getMessage());
      }

      try {
         if (!this.handshakeLatch.await(timeoutSeconds, TimeUnit.SECONDS)) {
            this.failHandshake();
            throw new TimeoutException("Connection timed out after " + timeoutSeconds + " s");
         } else if (this.getState() != QuicConnection.ConnectionState.Connected) {
            this.failHandshake();
            throw new ConnectException("Handshake error state is " + this.getState());
         }
      } catch (InterruptedException e) {
         // Every exit except success goes through failHandshake, so resources and endpoint routes
         // are released.
         this.failHandshake();
         throw new InterruptedException("Interrupt exception occur");
      }
   }

   Number getPeerInitialId() {
      return this.peerIds.getFirstId();
   }

   /**
    * When switchTo reports a change for the id this App packet was addressed to, one more local id
    * is issued while under the limit.
    */
   void onAppPacket(Number destinationId) {
      if (this.localIds.switchTo(destinationId)) {
         int activeIds = this.localIds.countActive();
         if (activeIds < this.activeIdLimit.get()) {
            this.sendConnectionIdFrame();
         }
      }

   }

   /**
    * Every Initial packet overwrites the server's first id with its source id;
    * validateTransportParams compares against this value.
    */
   void onInitialPacket(Integer srcConnId) {
      this.peerIds.setFirstId(srcConnId);
   }

   X509Certificate getPeerCertificate() {
      return this.tlsEngine.getPeerCertificate();
   }

   void setActiveIdLimit(int limit) {
      this.activeIdLimit.set(limit);
   }

   @Override
   public void onHandshakeDone(FrameReader.PingFrame frame) {
      // The require fails only if the stage was already past Confirmed.
      ConnectionStage stage = this.handshakeState.updateAndGet(QuicClientConnection::advanceToConfirmed);
      ProtocolUtils.require(stage == ConnectionStage.Confirmed, "Handshake state cannot be set to Confirmed");
      // Handshake keys are dropped only once the server has confirmed.
      this.discardSpace(EncryptionLevel.Handshake);
      this.finishHandshake();
      // The server gets new connection ids up to its limit; each one it uses or retires is
      // replaced (onAppPacket, onRetireConnectionId).
      while (this.localIds.countActive() < this.activeIdLimit.get()) {
         this.sendConnectionIdFrame();
      }
      // The server confirms only once it has accepted this side's certificate, so connect waits
      // for it.
      this.handshakeLatch.countDown();
   }

   @Override
   void onNewConnectionId(FrameReader.NewConnectionIdFrame frame) {
      ProtocolException error;
      // A retire-prior-to above the frame's own sequence is an encoding error.
      if (frame.getRetirePriorTo() > frame.getSequenceNumber()) {
         error = new ProtocolException(ProtocolException.ErrorCode.FRAME_ENCODING_ERROR);
         this.closeConnection(EncryptionLevel.App, error);
      } else {
         ConnectionIdEntry existing = this.peerIds.findBySequence(frame.getSequenceNumber());
         // Unknown sequence: store it, or retire it at once if the manager declines. A known
         // sequence with the same id is a duplicate and only reaches the retire-prior-to step.
         if (existing == null) {
            if (!this.peerIds.addConnectionId(frame.getSequenceNumber(), frame.getConnectionId(), frame.getStatelessResetToken())) {
               this.sendRetireConnectionId(frame.getSequenceNumber());
            }
         } else if (!Objects.equals(existing.getConnectionId(), frame.getConnectionId())) {
            error = new ProtocolException(ProtocolException.ErrorCode.PROTOCOL_VIOLATION);
            this.closeConnection(EncryptionLevel.App, error);
            return;
         }

         // Each sequence the manager retires below the threshold gets its own retire frame; for
         // example, a threshold of 3 retires sequences 0 to 2 if still active.
         if (frame.getRetirePriorTo() > 0) {
            this.peerIds.retireBelow(frame.getRetirePriorTo()).forEach((seq) -> this.sendRetireConnectionId((int) seq));
         }

         // The limit is 4, the same value passed to createInitial.
         if (this.peerIds.countActive() > 4) {
            error = new ProtocolException(ProtocolException.ErrorCode.CONNECTION_ID_LIMIT_ERROR);
            this.closeConnection(EncryptionLevel.App, error);
         }

      }
   }

   @Override
   void onNewToken(FrameReader.NewTokenFrame frame) {
   }

   @Override
   void onRetireConnectionId(FrameReader.StreamIdFrame frame, Number destinationConnId) {
      ProtocolException error;
      // The frame's value, read through getStreamId, is the sequence of a local id; a sequence
      // above any issued is a violation.
      if (frame.getStreamId() > this.localIds.getMaxSequence()) {
         error = new ProtocolException(ProtocolException.ErrorCode.PROTOCOL_VIOLATION);
         this.closeConnection(EncryptionLevel.App, error);
      } else {
         int sequence = frame.getStreamId();
         ConnectionIdEntry entry = this.localIds.findBySequence(sequence);
         Objects.requireNonNull(entry);
         // The server may not retire the id that the carrying packet was addressed to.
         if (Objects.equals(entry.getConnectionId(), destinationConnId)) {
            error = new ProtocolException(ProtocolException.ErrorCode.PROTOCOL_VIOLATION);
            this.closeConnection(EncryptionLevel.App, error);
         } else {
            // A null from retire leaves routing and the id count untouched. Otherwise the endpoint
            // stops routing the id and a replacement is issued while under the limit.
            Integer retiredId = this.localIds.retire(sequence);
            if (retiredId != null) {
               this.endpoint.removeConnectionId(this, retiredId);
               int activeIds = this.localIds.countActive();
               if (activeIds < this.activeIdLimit.get()) {
                  this.sendConnectionIdFrame();
               }
            }

         }
      }
   }

   @Override
   public boolean handleFrames(IncomingPacket incoming, long currentTimeMs) throws IOException {
      // Initial packets record the server's source id, and App packets update local id use before
      // frames are parsed. Any other space is rejected with false and never parsed.
      switch (incoming.getSpace()) {
         case Initial -> {
            this.onInitialPacket(incoming.getSourceConnectionId());
            return this.parseFrames(incoming, currentTimeMs);
         }
         case Handshake -> {
            return this.parseFrames(incoming, currentTimeMs);
         }
         case App -> {
            this.onAppPacket(incoming.getDestinationId());
            return this.parseFrames(incoming, currentTimeMs);
         }
         default -> {
            return false;
         }
      }
   }

   @Override
   public HandshakeVerifier getPeerId() {
      return this.peerId;
   }

   @Override
   Function getStreamHandlerFactory() {
      return this.handlerFactory;
   }

   @Override
   void handleSenderError(Throwable throwable) {
      this.setState(QuicConnection.ConnectionState.Failed);
      this.releaseResources();
      this.closeImmediately();
   }

   @Override
   Number getDestinationConnectionId() {
      // The server's currently active id, which may change as ids are added or retired.
      return this.peerIds.getActiveConnectionId();
   }

   @Override
   Number getSourceConnectionId() {
      // Always the first local id, even after more were issued.
      return this.localIds.getFirstId();
   }

   @Override
   public void closeImmediately() {
      super.closeImmediately();
      // Wakes any connect still waiting; its state check then raises ConnectException.
      this.handshakeLatch.countDown();
      // Every local id is dropped from the endpoint, so no packet is routed to this closed
      // connection.
      for (ConnectionIdEntry entry : this.localIds.getAll()) {
         this.endpoint.removeConnectionId(this, (Integer) entry.getConnectionId());
      }
   }

   @Override
   public NetworkMode getMode() {
      return this.mode;
   }

   /**
    * Same forward-only pattern as advanceToConfirmed, for the handshake-keys stage.
    */
   private static ConnectionStage upgradeToHandshakeKeys(ConnectionStage current) {
      ConnectionStage handshakeKeys = ConnectionStage.HasHandshakeKeys;
      return current.isBefore(handshakeKeys) ? handshakeKeys : current;
   }

   /**
    * Same forward-only pattern, for the application-keys stage.
    */
   private static ConnectionStage upgradeToAppKeys(ConnectionStage current) {
      ConnectionStage appKeys = ConnectionStage.HasAppKeys;
      return current.isBefore(appKeys) ? appKeys : current;
   }

   private class TlsStateListener implements TlsStatusEventHandler {
      @Override
      public void extensionsReceived(TlsExtension[] extensions) {
         // The loop continues after a close, so later extensions are still checked. Any type other
         // than these two closes with TRANSPORT_PARAMETER_ERROR.
         for(TlsExtension ext : extensions) {
            if (ext instanceof TransportParametersExtension) {
               TransportParametersExtension tParams = (TransportParametersExtension)ext;
               QuicClientConnection.this.validateTransportParams(tParams.getParameters());
            } else if (ext instanceof AlpnExtension) {
               AlpnExtension alpnExtension = (AlpnExtension)ext;
               QuicClientConnection.this.validateAlpn(alpnExtension.getProtocols());
            } else {
               ProtocolUtils.logWarning("not handled extension received " + ext.toString());
               ProtocolException error = new ProtocolException(ProtocolException.ErrorCode.TRANSPORT_PARAMETER_ERROR);
               QuicClientConnection.this.closeConnection(EncryptionLevel.Handshake, error);
            }
         }

      }

      @Override
      public void handshakeSecretsKnown() {
         // Keys are installed before the stage advances; the require fails only if the stage was
         // already past HasHandshakeKeys.
         QuicClientConnection.this.installHandshakeKeys(QuicClientConnection.this.tlsEngine, QuicClientConnection.this.tlsEngine.getSelectedCipher());
         ProtocolUtils.require(QuicClientConnection.this.handshakeState.updateAndGet(QuicClientConnection::upgradeToHandshakeKeys) == ConnectionStage.HasHandshakeKeys, "Handshake state cannot be set to HasHandshakeKeys");
      }

      @Override
      public void handshakeFinished() {
         // Initial space is dropped before application keys arrive. Connected is set here, but
         // connect still waits for HANDSHAKE_DONE.
         QuicClientConnection.this.discardSpace(EncryptionLevel.Initial);
         QuicClientConnection.this.finishInitial();
         QuicClientConnection.this.installAppKeys(QuicClientConnection.this.tlsEngine, QuicClientConnection.this.tlsEngine.getSelectedCipher());
         ProtocolUtils.require(QuicClientConnection.this.handshakeState.updateAndGet(QuicClientConnection::upgradeToAppKeys) == ConnectionStage.HasAppKeys, "Handshake state cannot be set to HasAppKeys");
         QuicClientConnection.this.setState(QuicConnection.ConnectionState.Connected);
      }
   }

   /**
    * Finished, Certificate and CertificateVerify go to the Handshake crypto stream, and
    * ClientHello to Initial. Each write wakes the sender.
    */
   private class HandshakeMessageSink implements TlsMessageSender {
      @Override
      public void send(FinishedMessage msg) {
         CryptoStream queue = QuicClientConnection.this.getCryptoStream(EncryptionLevel.Handshake);
         queue.write(msg);
         QuicClientConnection.this.signalSender();
      }

      @Override
      public void send(CertificateMessage msg) {
         CryptoStream queue = QuicClientConnection.this.getCryptoStream(EncryptionLevel.Handshake);
         queue.write(msg);
         QuicClientConnection.this.signalSender();
      }

      @Override
      public void send(CertificateVerifyMessage msg) {
         CryptoStream queue = QuicClientConnection.this.getCryptoStream(EncryptionLevel.Handshake);
         queue.write(msg);
         QuicClientConnection.this.signalSender();
      }

      @Override
      public void send(ClientHello msg) {
         CryptoStream queue = QuicClientConnection.this.getCryptoStream(EncryptionLevel.Initial);
         queue.write(msg);
         QuicClientConnection.this.signalSender();
         // Only ClientHello moves the state to Handshaking.
         QuicClientConnection.this.setState(QuicConnection.ConnectionState.Handshaking);
      }
   }
}
