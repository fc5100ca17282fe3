package quic;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.function.Function;

import io.lanvirel.core.ProtocolUtils;

/**
 * One QUIC stream (RFC 9000, sections 2 to 4): the bytes this side writes, sent within the peer's
 * credit for the stream and the connection, and the bytes the peer sends, handed in order to the
 * stream's handler.
 */
public final class Stream {

    /**
     * The smallest room worth a stream frame: its largest header is 17 bytes.
     */
    private static final int MIN_FRAME_ROOM = 32;

    private final QuicConnection connection;
    private final int streamId;
    private StreamHandler handler;

    // Sending side, guarded by this.
    private final Deque<byte[]> outgoing = new ArrayDeque<>();
    private long writtenOffset = 0;
    private long sentOffset = 0;
    private long sendLimit;
    private long blockedAt = -1;
    private boolean finWritten = false;
    private boolean finSent = false;
    private boolean sendScheduled = false;
    private boolean sendReset = false;

    // Receiving side, guarded by this.
    private final TreeSet<FrameReader.StreamDataFrame> incoming = new TreeSet<>();
    private final long receiveWindow;
    private long receiveLimit;
    private long readOffset = 0;
    private long finalSize = -1;
    private boolean finReceived = false;
    private boolean receiveReset = false;
    private boolean closeReported = false;

    /**
     * Only the receiver thread touches this: a blocking handler's data until the stream's end.
     */
    private final ByteArrayOutputStream collected = new ByteArrayOutputStream();

    Stream(QuicConnection connection, int streamId, long receiveWindow) {
        this.connection = connection;
        this.streamId = streamId;
        this.receiveWindow = receiveWindow;
        this.receiveLimit = receiveWindow;
        this.sendLimit = connection.initialSendLimit(this);
    }

    void setHandler(StreamHandler handler) {
        this.handler = handler;
    }

    int getStreamId() {
        return streamId;
    }

    public QuicConnection getConnection() {
        return connection;
    }

    /**
     * A unidirectional stream.
     */
    boolean isUnidirectional() {
        return (streamId & 0x02) != 0;
    }

    boolean isFromClient() {
        return (streamId & 0x01) == 0;
    }

    boolean isFromServer() {
        return (streamId & 0x01) != 0;
    }

    boolean isLocal() {
        return isFromClient() == connection.isClient;
    }

    /**
     * True for a stream this side can only receive on: a unidirectional stream the peer opened.
     */
    public boolean isInbound() {
        return isUnidirectional() && !isLocal();
    }

    /**
     * Queues the buffers' bytes and, when fin is set, the end of this side of the stream. The
     * buffers are read to their limit. Nothing is queued after the end or a reset.
     */
    public void write(boolean fin, ByteBuffer... buffers) {
        synchronized (this) {
            if (finWritten || sendReset) {
                return;
            }
            for (ByteBuffer buffer : buffers) {
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                outgoing.add(bytes);
                writtenOffset += bytes.length;
            }
            finWritten = fin;
            scheduleSend();
        }
        connection.signalSender();
    }

    /**
     * Ends the stream in both directions with the error code: RESET_STREAM ends what this side
     * sends, STOP_SENDING asks the peer to end what it sends.
     */
    public void reset(long errorCode) {
        synchronized (this) {
            resetSending(errorCode);
            if (!finReceived && !receiveReset && !isLocalUnidirectional()) {
                receiveReset = true;
                incoming.clear();
                connection.queueFrame(EncryptionLevel.App, QuicFrame.stopSendingFrame(streamId, errorCode));
            }
        }
        connection.signalSender();
        ended();
    }

    public void abort(int errorCode) {
        reset(errorCode);
    }

    /**
     * Asks the peer to stop sending (STOP_SENDING); this side can still write its answer.
     */
    public void sendReset(int errorCode) {
        synchronized (this) {
            if (finReceived || receiveReset || isLocalUnidirectional()) {
                return;
            }
            receiveReset = true;
            incoming.clear();
            connection.queueFrame(EncryptionLevel.App, QuicFrame.stopSendingFrame(streamId, errorCode));
        }
        connection.signalSender();
        ended();
    }

    private boolean isLocalUnidirectional() {
        return isUnidirectional() && isLocal();
    }

    /**
     * Must hold the lock.
     */
    private void resetSending(long errorCode) {
        if (!finSent && !sendReset && !isInbound()) {
            sendReset = true;
            outgoing.clear();
            connection.queueFrame(EncryptionLevel.App, QuicFrame.resetStreamFrame(streamId, errorCode, sentOffset));
        }
    }

    /**
     * Must hold the lock. Puts the next frame's maker in the App queue once.
     */
    private void scheduleSend() {
        if (!sendScheduled && !sendReset && (sentOffset < writtenOffset || finWritten && !finSent)) {
            sendScheduled = true;
            connection.getSendQueue(EncryptionLevel.App).enqueueFunction(
                    (Function<Integer, QuicFrame>) room -> nextFrame(room), MIN_FRAME_ROOM);
        }
    }

    /**
     * Runs on the sender thread while a packet is built: the next stream frame that fits the room
     * and the credit of the stream and the connection, or null when the credit is used up. Then
     * MAX_STREAM_DATA or MAX_DATA from the peer schedules the stream again.
     */
    private synchronized QuicFrame nextFrame(int room) {
        sendScheduled = false;
        if (sendReset) {
            return null;
        }
        long pending = writtenOffset - sentOffset;
        long credit = Math.min(sendLimit - sentOffset, connection.getPeerMaxData() - connection.getStreamBytesSent());
        int space = room - (QuicFrame.streamFrameSize(streamId, sentOffset, room) - room);
        int length = (int) Math.max(0, Math.min(Math.min(pending, credit), space));
        boolean fin = finWritten && sentOffset + length == writtenOffset;
        if (length == 0 && (pending > 0 || !fin)) {
            if (pending > 0 && sendLimit <= sentOffset && blockedAt != sendLimit) {
                blockedAt = sendLimit;
                connection.queueFrame(EncryptionLevel.App, QuicFrame.streamDataBlockedFrame(streamId, sendLimit));
            }
            return null;
        }
        byte[] data = new byte[length];
        for (int done = 0; done < length; ) {
            byte[] head = outgoing.poll();
            int n = Math.min(head.length, length - done);
            System.arraycopy(head, 0, data, done, n);
            if (n < head.length) {
                byte[] rest = new byte[head.length - n];
                System.arraycopy(head, n, rest, 0, rest.length);
                outgoing.addFirst(rest);
            }
            done += n;
        }
        QuicFrame frame = QuicFrame.streamFrame(streamId, sentOffset, data, fin);
        sentOffset += length;
        connection.addStreamBytesSent(length);
        finSent = fin;
        scheduleSend();
        if (fin) {
            connection.removeStreamIfDone(this);
        }
        return frame;
    }

    /**
     * MAX_STREAM_DATA from the peer.
     */
    void onMaxStreamData(long limit) {
        synchronized (this) {
            if (limit > sendLimit) {
                sendLimit = limit;
                scheduleSend();
            }
        }
        connection.signalSender();
    }

    /**
     * The connection's credit grew: a stream with bytes waiting tries again.
     */
    synchronized void retrySend() {
        scheduleSend();
    }

    /**
     * STOP_SENDING from the peer: this side stops writing and answers with RESET_STREAM.
     */
    void onStopSending(long errorCode) {
        synchronized (this) {
            resetSending(errorCode);
        }
        connection.signalSender();
        connection.removeStreamIfDone(this);
    }

    /**
     * RESET_STREAM from the peer: its data ends here, and the handler hears the stream closed.
     */
    void onResetStream(long errorCode) {
        synchronized (this) {
            if (finReceived || receiveReset) {
                return;
            }
            receiveReset = true;
            incoming.clear();
        }
        reportClosed();
        ended();
    }

    /**
     * Takes a STREAM frame and hands on whatever is now in order, then the end once the final
     * size is reached. The credit the handed-on bytes free goes back to the peer.
     */
    void onStreamFrame(FrameReader.StreamDataFrame frame) {
        byte[] data;
        boolean finished;
        synchronized (this) {
            if (finReceived || receiveReset) {
                return;
            }
            if (frame.isFin()) {
                finalSize = frame.getEnd();
            }
            if (frame.getEnd() > readOffset) {
                incoming.add(frame);
            }
            ByteArrayOutputStream inOrder = new ByteArrayOutputStream();
            for (Iterator<FrameReader.StreamDataFrame> it = incoming.iterator(); it.hasNext(); ) {
                FrameReader.StreamDataFrame next = it.next();
                if (next.getOffset() > readOffset) {
                    break;
                }
                if (next.getEnd() > readOffset) {
                    inOrder.write(next.getData(), (int) (readOffset - next.getOffset()), (int) (next.getEnd() - readOffset));
                    readOffset = next.getEnd();
                }
                it.remove();
            }
            data = inOrder.toByteArray();
            finished = finalSize >= 0 && readOffset >= finalSize;
            finReceived = finished;
            // The peer gets more credit once half of the window is used.
            if (!finished && readOffset + receiveWindow / 2 > receiveLimit) {
                receiveLimit = readOffset + receiveWindow;
                connection.queueFrame(EncryptionLevel.App, QuicFrame.maxStreamDataFrame(streamId, receiveLimit));
            }
        }
        if (data.length > 0) {
            connection.addBytesReceived(data.length);
        }
        try {
            if (!handler.isBlocking()) {
                if (data.length > 0) {
                    handler.onData(this, ByteBuffer.wrap(data));
                }
            } else {
                collected.write(data, 0, data.length);
                if (finished && collected.size() > 0) {
                    handler.onData(this, ByteBuffer.wrap(collected.toByteArray()));
                }
            }
            if (finished) {
                handler.onFinished(this);
            }
        } catch (Throwable e) {
            ProtocolUtils.logError(e);
        }
        if (finished) {
            ended();
        }
    }

    private void ended() {
        connection.removeStreamIfDone(this);
    }

    /**
     * True once neither side has anything left: this side's end or reset is sent, and the peer's
     * end or reset has arrived.
     */
    synchronized boolean isDone() {
        boolean sendDone = isInbound() || finSent || sendReset;
        boolean receiveDone = isLocalUnidirectional() || finReceived || receiveReset;
        return sendDone && receiveDone;
    }

    /**
     * Tells the handler, once, that the stream closed without its end.
     */
    void reportClosed() {
        synchronized (this) {
            if (closeReported || finReceived) {
                return;
            }
            closeReported = true;
        }
        try {
            handler.onClosed(this);
        } catch (Throwable e) {
            ProtocolUtils.logError(e);
        }
    }
}
