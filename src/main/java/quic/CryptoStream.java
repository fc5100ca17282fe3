package quic;

import tls.ConnectionException;
import tls.CryptoError;
import tls.CryptoException;
import tls.CryptoFrame;
import tls.DecryptException;
import tls.FlowControlException;
import tls.HandshakeException;
import tls.InvalidPacketException;
import tls.KeyException;
import tls.ParseContext;
import tls.QuicException;
import tls.Secrets;
import tls.TlsAlertException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Queue;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

final class CryptoStream {

    private final Queue<ByteBuffer> pending = new ConcurrentLinkedDeque<>();
    private final AtomicInteger sentOffset = new AtomicInteger(0);
    private final AtomicInteger writtenOffset = new AtomicInteger(0);
    private final SortedSet<FrameReader.CryptoFrame> frames = new TreeSet<>(); // frames may arrive out of order
    private long readOffset;
    private final int version;
    private final tls.FrameParser parser;
    private final PendingFrameQueue scheduler;
    private final Secrets keys;

    private final boolean peerIsClient;

    private final tls.EncryptionLevel level;


    CryptoStream(int version, EncryptionLevel packetSpace, boolean isClient, Secrets keys, PendingFrameQueue scheduler) {

        this.version = version;
        this.readOffset = 0;
        this.peerIsClient = !isClient;
        this.keys = keys;
        this.scheduler = scheduler;

        tls.EncryptionLevel level = tls.EncryptionLevel.None;
        if (packetSpace == EncryptionLevel.Handshake) {
            level = tls.EncryptionLevel.Handshake;
        } else if (packetSpace == EncryptionLevel.App) {
            level = tls.EncryptionLevel.Application;
        }
        this.level = level;

        this.parser = new tls.FrameParser(this::parseParameters);
    }


    private boolean addFrame(FrameReader.CryptoFrame frame) {
        if (frame.getEnd() >= this.readOffset) {
            return this.frames.add(frame);
        } else return false;

    }

    /**
     * Returns the length of the contiguous chunk of buffered frame data
     * starting at the current offset
     *
     * @return length of data
     */
    private int contiguousLength() {
        if (this.frames.isEmpty()) {
            return 0;
        }

        int length = 0;
        long nextExpectedPosition = this.readOffset;

        for (FrameReader.CryptoFrame frame : this.frames) {

            // bail out if we encounter a gap
            if (frame.getOffset() > nextExpectedPosition) {
                break;
            }

            if (frame.getEnd() > nextExpectedPosition) {
                length += (frame.getEnd() - nextExpectedPosition);
                nextExpectedPosition = frame.getEnd();
            }
        }
        return length;
    }

    /**
     * Extract frame length from frame data without
     * removing it from the buffered frames
     */
    private int peekFrameLength() {
        // the 4-byte header may be split over several frames, so its bytes are gathered here
        byte[] header = new byte[4];
        long position = this.readOffset;

        for (FrameReader.CryptoFrame frame : this.frames) {

            // gap before this frame, bail out
            if (frame.getOffset() > position) {
                break;
            }

            // take the header bytes this frame holds, then try the next frame
            long end = Long.min(frame.getEnd(), this.readOffset + header.length);
            if (end > position) {
                System.arraycopy(frame.getData(), (int) (position - frame.getOffset()), header,
                        (int) (position - this.readOffset), (int) (end - position));
                position = end;
            }
            if (position < this.readOffset + header.length) {
                continue;
            }

            int peekOffset = 1; // skip the first byte of the header

            // extract length that is encoded in a 3-byte frame length field
            int length = (int) VarInt.decodeFixed(header, peekOffset, 3);
            return length;
        }

        // the length of the frame data isn't available
        return 0;
    }

    private tls.TlsExtension parseParameters(ByteBuffer buffer, ParseContext context)
            throws TlsAlertException {
        buffer.mark();
        short val = buffer.getShort();

        buffer.reset();
        if (TransportParametersExtension.isValidType(val & 0xFFFF)) {
            try {
                return TransportParametersExtension.parse(this.version, buffer, this.peerIsClient);
            } catch (IOException ioException) {
                throw new TlsAlertException(ioException.getClass().getSimpleName() + " " + ioException.getMessage());
            }
        } else {
            return null;
        }
    }

    private void fillBuffer(ByteBuffer buffer) {
        Iterator<FrameReader.CryptoFrame> iterator = this.frames.iterator();

        // now iterate over all known frames and use the data
        // if it matches the current stream position
        while (iterator.hasNext() && buffer.remaining() > 0) {
            FrameReader.CryptoFrame frame = iterator.next();

            // bail out on first gap as well
            if (frame.getOffset() > this.readOffset) {
                break;
            }

            // no need to use the frame if it's end-offset is in the past
            if (frame.getEnd() > this.readOffset) {

                // making sure that we have no arithmetic overflow (int) here
                long olength = frame.getOffset() - this.readOffset + frame.getLength();
                int length = (int) Long.min(buffer.limit() - buffer.position(), olength);

                // only get the part that is needed to fill the buffer
                buffer.put(frame.getData(),
                        (int) (this.readOffset - frame.getOffset()),
                        length);

                this.readOffset += length;

                if (frame.getEnd() <= this.readOffset) {
                    // frame has been read-completely
                    iterator.remove();
                }
            }
        }
    }

    private QuicFrame nextChunk(int maxLength) {
        int pending = this.writtenOffset.get() - this.sentOffset.get();
        int sendLength = Integer.min(pending, maxLength - 10);

        if (sendLength == 0) {
            // no more data to send
            return null;
        } else if (sendLength < pending) {
            scheduler.enqueueFunction(
                    (newMaxLength) -> this.nextChunk((int) newMaxLength),
                    10);
        }

        byte[] result = new byte[sendLength];

        int offset = 0;
        while (offset < sendLength && !this.pending.isEmpty()) {
            ByteBuffer buffer = this.pending.peek();
            if (buffer != null) {
                int length = Integer.min(sendLength - offset, buffer.remaining());
                buffer.get(result, offset, length);

                if (buffer.remaining() == 0) {
                    this.pending.poll();
                }
                offset += length;
            }
        }

        QuicFrame chunk = QuicFrame.cryptoFrame(this.sentOffset.get(), result);
        this.sentOffset.getAndAdd(sendLength);
        return chunk;
    }

    private void enqueue(byte[] data) {

        this.pending.add(ByteBuffer.wrap(data));
        this.writtenOffset.getAndAdd(data.length);

        // register callback to send the queued data
        scheduler.enqueueFunction((maxLength) -> this.nextChunk((int) maxLength), 10);
    }

    public void process(FrameReader.CryptoFrame frame)
            throws HandshakeException,
            QuicException, DecryptException,
            CryptoException, InvalidPacketException,
            KeyException, CryptoError, FlowControlException, TlsAlertException, ConnectionException {

        // first add a single frame, those could be disorderd
        if (addFrame(frame)) {
            // we have added a frame, lets check if we are able to process
            int length = peekFrameLength();

            while (length > 0) {
                long contiguousLength = contiguousLength();

                // there is not enough data in the buffered frames to make up the whole chunk
                // so we just wait for more frames to become available
                if (contiguousLength < length + 4) {
                    break;
                }

                // room for the 4-byte header and the message body
                ByteBuffer buffer = ByteBuffer.allocate(length + 4);
                fillBuffer(buffer);
                buffer.flip();

                this.parser.parse(buffer, this.keys, this.level);

                // several crypto blocks may be buffered, so re-iterate here
                length = peekFrameLength();
            }
        }

    }

    public void clear() {
        this.frames.clear();
        this.pending.clear();
    }

    public void write(CryptoFrame frame) {
        enqueue(frame.getBytes());
    }

}
