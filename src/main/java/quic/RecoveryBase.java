package quic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;

import crypto.TrafficSecrets;
import tech.kwik.agent15.TlsConstants;
import tls.Secrets;

/**
 * What a connection holds beside loss recovery: the packet keys of each level and the streams
 * with their limits.
 */
abstract class RecoveryBase {

    /**
     * How long opening a stream waits for the peer to allow one more.
     */
    private static final long STREAM_WAIT_MILLIS = 5000;

    protected final int quicVersion;
    protected final boolean isClient;
    private final AtomicReferenceArray<PacketKeys> readKeys = new AtomicReferenceArray<>(3);
    private final AtomicReferenceArray<PacketKeys> writeKeys = new AtomicReferenceArray<>(3);
    private final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    /**
     * Guards the stream counts below; waiting openers wait on it.
     */
    private final Object streamLock = new Object();
    private volatile ConnectionSettings localSettings;
    private long maxStreamsBidi = 0;
    private long maxStreamsUni = 0;
    private int openedBidi = 0;
    private int openedUni = 0;
    /**
     * The ids of every stream the peer opened, guarded by streamLock.
     */
    private final Set<Integer> peerStreamIds = new HashSet<>();
    private int peerDoneBidi = 0;
    private int peerDoneUni = 0;
    private boolean released = false;

    RecoveryBase(int version, boolean isClient) {
        this.quicVersion = version;
        this.isClient = isClient;
    }

    /**
     * Makes the handler of each stream the peer opens.
     */
    abstract Function getStreamHandlerFactory();

    abstract void queueFrame(EncryptionLevel level, QuicFrame frame);

    abstract long getPeerMaxData();

    abstract void setPeerMaxData(long limit);

    final PacketKeys getReadKeys(EncryptionLevel level) {
        return readKeys.get(level.ordinal());
    }

    final PacketKeys getWriteKeys(EncryptionLevel level) {
        return writeKeys.get(level.ordinal());
    }

    final void setWriteKeys(EncryptionLevel level, PacketKeys keys) {
        writeKeys.set(level.ordinal(), keys);
    }

    /**
     * Follows a key update of the peer: the read keys move on to the generation that opened its
     * packet.
     */
    final void updateReadKeys(EncryptionLevel level, int generation) {
        PacketKeys keys = readKeys.get(level.ordinal());
        if (keys != null && keys.getGeneration() < generation) {
            readKeys.set(level.ordinal(), PacketKeys.nextGeneration(quicVersion, keys));
        }
    }

    /**
     * The Initial keys, from the client's first destination connection id: a client writes with
     * the client keys and reads with the server keys, a server the other way round.
     */
    final void installInitialKeys(Number originalDcid) {
        PacketKeys client = PacketParser.initialKeys(quicVersion, originalDcid, true);
        PacketKeys server = PacketParser.initialKeys(quicVersion, originalDcid, false);
        writeKeys.set(EncryptionLevel.Initial.ordinal(), isClient ? client : server);
        readKeys.set(EncryptionLevel.Initial.ordinal(), isClient ? server : client);
    }

    /**
     * The Handshake keys from the engine's handshake traffic secrets. Only TLS_AES_128_GCM_SHA256
     * is offered, which is what PacketKeys does.
     */
    final void installHandshakeKeys(Secrets secrets, TlsConstants.CipherSuite cipher) {
        installKeys(EncryptionLevel.Handshake, TrafficSecrets.of(secrets.getClientHandshakeTrafficSecret(),
                secrets.getServerHandshakeTrafficSecret()));
    }

    final void installAppKeys(Secrets secrets, TlsConstants.CipherSuite cipher) {
        installKeys(EncryptionLevel.App, TrafficSecrets.of(secrets.getClientApplicationTrafficSecret(),
                secrets.getServerApplicationTrafficSecret()));
    }

    private void installKeys(EncryptionLevel level, TrafficSecrets secrets) {
        readKeys.set(level.ordinal(), PacketKeys.fromReadSecret(quicVersion, !isClient, secrets));
        writeKeys.set(level.ordinal(), PacketKeys.fromWriteSecret(quicVersion, !isClient, secrets));
    }

    final void finishInitial() {
        dropKeys(EncryptionLevel.Initial);
    }

    final void finishHandshake() {
        dropKeys(EncryptionLevel.Handshake);
    }

    private void dropKeys(EncryptionLevel level) {
        readKeys.set(level.ordinal(), null);
        writeKeys.set(level.ordinal(), null);
    }

    /**
     * Once every level is discarded: no keys remain and every stream ends.
     */
    final void discardKeysAndStreams() {
        for (EncryptionLevel level : EncryptionLevel.allLevels()) {
            dropKeys(level);
        }
        releaseResources();
    }

    /**
     * This side's transport parameters, which give the credit of the streams the peer opens.
     */
    final void applyLocalSettings(ConnectionSettings settings) {
        this.localSettings = settings;
    }

    /**
     * The peer's initial_max_streams_bidi.
     */
    final void setMaxStreamsBidi(int limit) {
        synchronized (streamLock) {
            maxStreamsBidi = limit;
            streamLock.notifyAll();
        }
    }

    /**
     * The peer's initial_max_streams_uni.
     */
    final void setMaxStreamsUni(int limit) {
        synchronized (streamLock) {
            maxStreamsUni = limit;
            streamLock.notifyAll();
        }
    }

    final void onMaxStreams(FrameReader.MaxStreamsFrame frame) {
        synchronized (streamLock) {
            if (frame.isBidirectional()) {
                maxStreamsBidi = Math.max(maxStreamsBidi, frame.getMaxStreams());
            } else {
                maxStreamsUni = Math.max(maxStreamsUni, frame.getMaxStreams());
            }
            streamLock.notifyAll();
        }
    }

    /**
     * Opens a stream of this side, waiting while the peer allows no more; the function gives its
     * handler.
     */
    final Object openLocalStream(QuicConnection connection, boolean bidirectional, Function handlerFactory)
            throws InterruptedException, TimeoutException {
        Stream stream;
        synchronized (streamLock) {
            long deadline = System.currentTimeMillis() + STREAM_WAIT_MILLIS;
            while (released || (bidirectional ? openedBidi >= maxStreamsBidi : openedUni >= maxStreamsUni)) {
                long wait = deadline - System.currentTimeMillis();
                if (released || wait <= 0) {
                    throw new TimeoutException("No stream allowed by the peer");
                }
                streamLock.wait(wait);
            }
            int index = bidirectional ? openedBidi++ : openedUni++;
            int streamId = index << 2 | (bidirectional ? 0 : 0x02) | (isClient ? 0 : 0x01);
            // This side's bidi_local credit covers what the peer sends on the streams this side
            // opens.
            stream = new Stream(connection, streamId, bidirectional ? localSettings.getMaxStreamDataLocal() : 0);
            stream.setHandler((StreamHandler) handlerFactory.apply(stream));
            streams.put(streamId, stream);
        }
        return stream;
    }

    /**
     * A STREAM frame for the stream it names.
     */
    final void applyStreamFrame(QuicConnection connection, FrameReader.StreamDataFrame frame)
            throws ProtocolException {
        Stream stream = streamOf(connection, frame.getStreamId());
        if (stream != null) {
            stream.onStreamFrame(frame);
        }
    }

    /**
     * The stream a frame names. The first frame of any kind for a stream the peer opens makes
     * that stream, whatever its number, with its handler from getStreamHandlerFactory. Frames of
     * streams already ended give null.
     */
    private Stream streamOf(QuicConnection connection, int streamId) {
        Stream stream = streams.get(streamId);
        if (stream != null || ((streamId & 0x01) == 0) == isClient) {
            return stream;
        }
        boolean bidirectional = (streamId & 0x02) == 0;
        synchronized (streamLock) {
            if (!peerStreamIds.add(streamId)) {
                return null;
            }
            // bidi_remote covers the bidirectional streams the peer opens.
            stream = new Stream(connection, streamId, bidirectional
                    ? localSettings.getMaxStreamDataRemote() : localSettings.getInitialMaxStreamDataUni());
            stream.setHandler((StreamHandler) getStreamHandlerFactory().apply(stream));
            streams.put(streamId, stream);
        }
        return stream;
    }

    /**
     * MAX_STREAM_DATA: the stream id and the new limit.
     */
    final void applyMaxStreamData(FrameReader.RetireConnectionIdFrame frame) throws ProtocolException {
        Stream stream = streams.get(frame.getSequenceNumber());
        if (stream != null) {
            stream.onMaxStreamData(frame.getRetirePriorTo());
        }
    }

    final void onResetStream(FrameReader.ResetStreamFrame frame) {
        Stream stream = streamOf((QuicConnection) this, frame.getStreamId());
        if (stream != null) {
            stream.onResetStream(frame.getErrorCode());
        }
    }

    /**
     * STOP_SENDING: the stream id and the error code.
     */
    final void onStopSending(FrameReader.MaxStreamDataFrame frame) {
        Stream stream = streamOf((QuicConnection) this, frame.getStreamId());
        if (stream != null) {
            stream.onStopSending(frame.getMaxStreamData());
        }
    }

    /**
     * MAX_DATA raises what this side may send on the whole connection.
     */
    final void onMaxData(FrameReader.MaxDataFrame frame) {
        if (frame.getMaximumData() > getPeerMaxData()) {
            setPeerMaxData(frame.getMaximumData());
            for (Stream stream : streams.values()) {
                stream.retrySend();
            }
        }
    }

    /**
     * Forgets a stream once both its sides are done. When the peer opened it, the peer may open
     * one more: MAX_STREAMS tells it.
     */
    final void removeStreamIfDone(Stream stream) {
        if (!stream.isDone() || streams.remove(stream.getStreamId()) == null || stream.isLocal()) {
            return;
        }
        synchronized (streamLock) {
            ConnectionSettings settings = localSettings;
            long limit = stream.isUnidirectional() ? settings.getInitialMaxStreamsUni() + ++peerDoneUni
                    : settings.getInitialMaxStreamsBidi() + ++peerDoneBidi;
            queueFrame(EncryptionLevel.App, QuicFrame.maxStreamsFrame(limit, !stream.isUnidirectional()));
        }
    }

    /**
     * Ends every stream, telling handlers of streams still open, and wakes anyone waiting to open
     * one.
     */
    final void releaseResources() {
        List<Stream> open;
        synchronized (streamLock) {
            released = true;
            streamLock.notifyAll();
            open = new ArrayList<>(streams.values());
            streams.clear();
        }
        for (Stream stream : open) {
            stream.reportClosed();
        }
    }
}
