/*
 * Decodes QUIC frame bodies from a ByteBuffer into immutable value objects, one static parse
 * method per frame layout. Each parser reads its fields in wire order from the buffer's current
 * position and leaves the position just past the frame, so a caller can run parsers back to back
 * over one packet payload. Where the layout depends on the frame type byte, the caller passes that
 * byte in. Variable-length integers come from VarInt, and every length prefix is checked against
 * the remaining bytes before an array is allocated, throwing IOException when it does not fit.
 * Each nested frame class keeps its fields in one components() array that drives its equals,
 * hashCode and toString.
 */
package quic;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import base.ExtensionBase;
import lombok.Getter;
import util.HashUtil;
import util.ObjectFormatter;
import io.lanvirel.core.ProtocolUtils;

public interface FrameReader {

    /**
     * Reads a fixed eight bytes with no length prefix; if fewer remain, ByteBuffer.get throws
     * BufferUnderflowException rather than the IOException used by the length-checked parsers.
     */
    static PathResponseFrame parsePathResponse(ByteBuffer payload) {
        byte[] data = new byte[8];
        payload.get(data);
        return new PathResponseFrame(data);
    }

    /**
     * The token length is read as a variable-length integer and checked against the remaining
     * bytes first, so an oversized length throws IOException before an array of that size is
     * allocated; a length of zero yields an empty token.
     */
    static NewTokenFrame parseNewToken(ByteBuffer payload) throws IOException {
        int tokenSize = VarInt.readInt(payload);
        if (tokenSize < 0 || tokenSize > payload.remaining()) {
            throw new IOException("invalid token length");
        }
        byte[] token = new byte[tokenSize];
        payload.get(token);
        return new NewTokenFrame(token);
    }

    /**
     * Reads the offset, then the data length, then the data, in that order. The length is stored
     * as well as the array so that getEnd and the ordering methods can use it; for example, offset
     * 100 with 20 bytes gives an end of 120.
     */
    static CryptoFrame parseCrypto(ByteBuffer payload) throws IOException {
        long offset = VarInt.readLong(payload);
        int length = VarInt.readInt(payload);
        if (length < 0 || length > payload.remaining()) {
            throw new IOException("invalid crypto frame length");
        }
        byte[] data = new byte[length];
        payload.get(data);
        return new CryptoFrame(offset, data, length);
    }

    /**
     * The low three bits of the type byte choose the layout. For example, 0x0f has an offset, a
     * length and fin. 0x0a has only a length, so the offset defaults to 0. With 0x08 none of the
     * three are set: the offset is 0 and the data runs to the buffer's limit.
     */
    static StreamDataFrame parseStreamData(byte payloadType, ByteBuffer payload) throws IOException {
        // Type bits: 0x4 - offset present, 0x2 - length present, 0x1 - fin
        boolean oPresent = (payloadType & 0x4) == 0x4;
        boolean lPresent = (payloadType & 0x2) == 0x2;
        boolean fin = (payloadType & 0x1) == 0x1;
        int  streamId = VarInt.readInt(payload);
        long offset   = oPresent ? VarInt.readLong(payload) : 0;
        // Without an explicit length the frame takes every byte up to the limit, so the caller
        // must set the limit at the end of this frame's payload. In that case the check below
        // always passes.
        int  length   = lPresent ? VarInt.readInt(payload) : (payload.limit() - payload.position());
        // A declared length longer than the bytes left is rejected here, before the data array is
        // allocated.
        if (length < 0 || length > payload.remaining()) {
            throw new IOException("invalid stream frame length");
        }
        byte[] data   = new byte[length];
        payload.get(data);
        return new StreamDataFrame(streamId, fin, offset, length, data);
    }

    /**
     * Reads only the stream id and returns the generic StreamIdFrame rather than a frame class of
     * its own.
     */
    static StreamIdFrame parseStreamDataBlocked(ByteBuffer payload) throws IOException {
        int streamId = VarInt.readInt(payload);
        return new StreamIdFrame(streamId);
    }

    /**
     * Reads the stream id first, then the new limit, both as variable-length integers.
     */
    static MaxStreamDataFrame parseMaxStreamData(ByteBuffer payload) throws IOException {
        int  streamId = VarInt.readInt(payload);
        long limit    = VarInt.readLong(payload);
        return new MaxStreamDataFrame(streamId, limit);
    }

    /**
     * Reads three variable-length integers in wire order: stream id, error code and final size.
     * Because all three use the same encoding, reordering the reads would silently swap values.
     */
    static ResetStreamFrame parseResetStream(ByteBuffer payload) throws IOException {
        int  streamId  = VarInt.readInt(payload);
        long errorCode = VarInt.readLong(payload);
        long finalSize = VarInt.readLong(payload);
        return new ResetStreamFrame(streamId, errorCode, finalSize);
    }

    /**
     * Reads the sequence number and retire-prior-to, then a one-byte connection id length. Only
     * the length 4 is accepted; any other value throws IOException before more bytes are read.
     */
    static NewConnectionIdFrame parseNewConnectionId(ByteBuffer payload) throws IOException {
        int sequenceNumber = VarInt.readInt(payload);
        int retirePriorTo  = VarInt.readInt(payload);
        if (payload.get() != 4) {
            throw new IOException("not supported length of connection id");
        }
        // The four id bytes are read as one int in the buffer's byte order and boxed when passed
        // to the Number parameter. The fixed 16-byte stateless reset token follows.
        int connectionId = payload.getInt();
        byte[] statelessResetToken = new byte[16];
        payload.get(statelessResetToken);
        return new NewConnectionIdFrame(
                sequenceNumber, retirePriorTo, connectionId, statelessResetToken);
    }

    /**
     * Reads two variable-length integers; the first is narrowed to int with a cast, and the second
     * is kept as a long.
     */
    static RetireConnectionIdFrame parseRetireConnectionId(ByteBuffer payload) throws IOException {
        int sequenceNumber = (int) VarInt.readLong(payload);
        long retirePriorTo = VarInt.readLong(payload);
        return new RetireConnectionIdFrame(sequenceNumber, retirePriorTo);
    }

    /**
     * Same fixed eight-byte layout as parsePathResponse, with the same underflow behaviour when
     * fewer than eight bytes remain.
     */
    static PathChallengeFrame parsePathChallenge(ByteBuffer payload) {
        byte[] data = new byte[8];
        payload.get(data);
        return new PathChallengeFrame(data);
    }

    /**
     * The body is a single variable-length integer.
     */
    static DataBlockedFrame parseDataBlocked(ByteBuffer payload) throws IOException {
        long dataLimit = VarInt.readLong(payload);
        return new DataBlockedFrame(dataLimit);
    }

    /**
     * The body is a single variable-length integer, stored as the maximum-data value.
     */
    static MaxDataFrame parseMaxData(ByteBuffer payload) throws IOException {
        long maxData = VarInt.readLong(payload);
        return new MaxDataFrame(maxData);
    }

    /**
     * Counts a run of zero bytes and stops at the buffer's limit or at the first non-zero byte.
     * For example, bytes 00 00 00 06 give length 3 and leave the position on the 06. An empty
     * buffer gives length 0 without moving the position, because b starts at zero.
     */
    static PaddingFrame parsePadding(ByteBuffer payload) {
        int length = 0;
        byte b = 0x00;
        while (payload.position() < payload.limit()) {
            b = payload.get();
            if (b != (byte) 0x00) {break;}
            length++;
        }
        // The loop has already consumed the non-zero byte that ended the run, so the position is
        // stepped back one byte. Without this, the next parser would miss its type byte. The cast
        // to Buffer calls the position method declared on Buffer.
        if (b != (byte) 0x00) {
            // step back to the first non-padding byte
            ((Buffer) payload).position(payload.position() - 1);
        }

        return new PaddingFrame(length);
    }

    /**
     * Layout: error code, an optional trigger frame type, then a length-prefixed reason phrase.
     * The raw type byte is stored in the frame, and the error classification methods depend on it.
     */
    static ConnectionCloseFrame parseConnectionClose(byte payloadType, ByteBuffer payload) throws IOException {
        long errorCode = VarInt.readLong(payload);
        int triggerFrameType = 0;
        // Only type 0x1c carries a trigger frame type; for any other type it stays 0.
        if (payloadType == 0x1c) {
            triggerFrameType = VarInt.readInt(payload);
        }
        // This default is kept when the reason phrase length is zero, so no zero-length array is
        // allocated.
        byte[] reasonPhrase = ProtocolUtils.EMPTY_BYTES;
        int length = VarInt.readInt(payload);
        if (length < 0 || length > payload.remaining()) {
            throw new IOException("invalid reason phrase length");
        }
        if (length > 0) {
            reasonPhrase = new byte[length];
            payload.get(reasonPhrase);
        }
        int tlsAlert = -1;
        // For type 0x1c, error codes from 0x100 up to 0x1ff map to a TLS alert equal to the code
        // minus 0x100. For example, 0x10a gives alert 10. Every other case keeps -1, which
        // hasTlsAlert reads as "no alert".
        if (payloadType == 0x1c && errorCode >= 0x100 && errorCode < 0x200) {
            tlsAlert = (int) (errorCode - 0x100);
        }
        return new ConnectionCloseFrame(payloadType, triggerFrameType, reasonPhrase, errorCode, tlsAlert);
    }

    /**
     * Reads the stream id, then the application error code.
     */
    static StopSendingFrame parseStopSending(ByteBuffer payload) throws IOException {
        int  streamId  = VarInt.readInt(payload);
        long errorCode = VarInt.readLong(payload);
        return new StopSendingFrame(streamId, errorCode);
    }

    /**
     * Type 0x03 only logs a warning. It is then decoded with the same layout as other ack types,
     * and no fields after the ranges are read here. The result is a flat array with two longs per
     * range.
     */
    static AckFrame parseAck(byte payloadType, ByteBuffer payload, int ackDelayScale) throws IOException {
        if (payloadType == 0x03) {
            ProtocolUtils.logWarning("AckFrame of payloadType 0x03 is not yet fully supported");
        }

        /* largestAcknowledged */
        long largestAcked = VarInt.readLong(payload);
        // The cast applies to the raw value before the multiplication. For example, raw 2000 with
        // ackDelayScale 8 gives 2000 * 8 / 1000 = 16, with integer division dropping any
        // remainder.
        int ackDelay = (int) VarInt.readLong(payload) * ackDelayScale / 1000;
        long ackRangeCount = VarInt.readLong(payload);
        // every additional range takes at least two bytes (gap and range length)
        if (ackRangeCount < 0 || ackRangeCount > payload.remaining() / 2) {
            throw new IOException("invalid ack range count");
        }

        // array of processed long values below
        int arrayIdx = 0;
        // The cast is within int range because the count was just bounded by the remaining byte
        // count.
        int additionalRangesCount = (int) ackRangeCount;
        int rangesSize = additionalRangesCount + 1/* for mandatory firstAckRange */;
        // Layout: pairs of (largest, smallest) packet numbers, the first range at indices 0 and 1,
        // and each later range in descending packet order.
        long[] ranges = new long[rangesSize * 2/* start+end*/];

        // The first ack range is the number of packets below the largest that are also
        // acknowledged. For example, largestAcked 100 with firstAckRange 4 stores the pair 100,
        // 96.
        int firstAckRange = VarInt.readInt(payload);
        ranges[arrayIdx++] = largestAcked; // start from largest acknowledged
        ranges[arrayIdx++] = largestAcked - firstAckRange; // smallest acknowledged of the first range
        // shift ackRange start right to the end of first ack range (firstAckRange)
        long ackRangeStart = largestAcked - firstAckRange;

        for (int i = 0; i < additionalRangesCount; i++) {
            // Gap and range length are encoded as one less than the counts they stand for, hence
            // the +1 on both.
            int gapLength = VarInt.readInt(payload) + 1;
            int ackRangeLength = VarInt.readInt(payload) + 1;

            // * Gap:  A variable-length integer indicating the number of contiguous
            //  unacknowledged packets preceding the packet number one lower than
            //  the smallest in the preceding Gap.
            //
            // largest acknowledged packet of this range
            long rangeLargest = ackRangeStart - gapLength - 1;

            // Continuing the example, ackRangeStart is 96. A wire gap of 2 (gapLength 3) and a
            // wire range of 1 (ackRangeLength 2) give rangeLargest 96 - 3 - 1 = 92 and stored pair
            // 92, 91. ackRangeStart then drops by 5 to 91, the smallest of this range, which
            // becomes the base for the next gap.
            ranges[arrayIdx++] = rangeLargest;
            ranges[arrayIdx++] = rangeLargest - ackRangeLength + 1;

            // move to the smallest acknowledged packet of this range
            ackRangeStart -= gapLength + ackRangeLength;
        }

        AckFrame frame = new AckFrame(ranges, largestAcked, ackDelay);
        return frame;
    }

    /**
     * Type 0x16 marks the bidirectional variant, and any other type byte is treated as
     * unidirectional. The limit is narrowed to int with a cast.
     */
    static StreamsBlockedFrame parseStreamsBlocked(byte payloadType, ByteBuffer payload) throws IOException {
        boolean bidirectional = payloadType == 0x16;
        int streamLimit = (int) VarInt.readLong(payload);
        return new StreamsBlockedFrame(bidirectional, streamLimit);
    }

    static MaxStreamsFrame parseMaxStreams(byte payloadType, ByteBuffer payload) throws IOException {
        // 0x12 - bidirectional
        long maxStreams = VarInt.readLong(payload);
        // Type 0x12 gives bidirectional, and every other type byte passed in gives unidirectional.
        return new MaxStreamsFrame(maxStreams, payloadType == 0x12);
    }

    /**
     * A ping has no body, so nothing is read and the buffer position is unchanged.
     */
    static PingFrame parsePing() {
        return new PingFrame();
    }

    /**
     * Value object for the limit read by parseDataBlocked. It has no getter, so the value is
     * reachable only through equals, hashCode and toString.
     */
    final class DataBlockedFrame extends ExtensionBase implements FrameReader {

        private final long dataLimit;

        public DataBlockedFrame(long dataLimit) {
            this.dataLimit = dataLimit;
        }

        /**
         * An exact class match is required, then the components arrays are compared element by
         * element with Arrays.equals. Every frame class below repeats this pattern.
         */
        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (DataBlockedFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((DataBlockedFrame) o).components());
        }

        /**
         * Single list of fields shared by equals, hashCode and toString. A new field must be added
         * here, and to the names string in toString in the same position.
         */
        private Object[] components() {
            return new Object[]{dataLimit};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            // The class object is passed along with the components, so HashUtil.hash receives the
            // frame type as well as the field values.
            return HashUtil.hash(DataBlockedFrame.class, components());
        }

        @Override
        public final String toString() {
            // The names string is semicolon-separated and must line up, one to one and in order,
            // with the components array.
            return ObjectFormatter.format(components(), DataBlockedFrame.class, "dataLimit");
        }
    }

    /**
     * Holds the value from parseMaxData, exposed through a Lombok-generated getter.
     */
    final class MaxDataFrame extends ExtensionBase implements FrameReader {

        @Getter
        private final long maximumData;

        public MaxDataFrame(long maximumData) {
            this.maximumData = maximumData;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (MaxDataFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((MaxDataFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{maximumData};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(MaxDataFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), MaxDataFrame.class, "maximumData");
        }
    }

    /**
     * Holds the eight bytes read by parsePathChallenge. The getter returns the stored array
     * reference.
     */
    final class PathChallengeFrame extends ExtensionBase implements FrameReader {

        @Getter
        private final byte[] data;

        public PathChallengeFrame(byte[] data) {
            this.data = data;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (PathChallengeFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((PathChallengeFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{data};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(PathChallengeFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), PathChallengeFrame.class, "data");
        }
    }

    /**
     * Holds the decoded close frame and classifies it from the stored type byte and error code.
     */
    final class ConnectionCloseFrame extends ExtensionBase implements FrameReader {

        /**
         * frameType is the raw type byte passed to parseConnectionClose. triggerFrameType is 0
         * unless that byte was 0x1c.
         */
        private final int frameType, triggerFrameType;
        private final byte[] reasonPhrase;
        @Getter
        private final long errorCode;
        /**
         * A value of -1 means no TLS alert; hasTlsAlert and getTlsAlert both test against it.
         */
        private final int tlsAlert;

        public ConnectionCloseFrame(
                int frameType,
                int triggerFrameType,
                byte[] reasonPhrase,
                long errorCode,
                int tlsAlert) {
            this.frameType = frameType;
            this.triggerFrameType = triggerFrameType;
            this.reasonPhrase = reasonPhrase;
            this.errorCode = errorCode;
            this.tlsAlert = tlsAlert;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (ConnectionCloseFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((ConnectionCloseFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{frameType, triggerFrameType, reasonPhrase, errorCode, tlsAlert};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(ConnectionCloseFrame.class, components());
        }

        /**
         * Decodes the stored bytes as UTF-8 on each call; an empty phrase gives an empty string.
         */
        public String getReasonPhrase() {
            return new String(reasonPhrase, StandardCharsets.UTF_8);
        }

        /**
         * Throws IllegalStateException when tlsAlert is -1, so callers should check hasTlsAlert
         * first. The int alert is widened to long on return.
         */
        public long getTlsAlert() {
            if (!hasTlsAlert()) {
                throw new IllegalStateException("Close does not have a TLS error");
            } else {
                return tlsAlert;
            }
        }

        /**
         * Only type 0x1d with a non-zero code counts; a zero code is treated as a normal close.
         */
        public boolean isApplicationError() {
            return frameType == 0x1d && errorCode != 0;
        }

        /**
         * True for a non-zero code under either close type; any other type byte never counts as an
         * error.
         */
        public boolean hasError() {
            return isTransportError() || isApplicationError();
        }

        public boolean hasReasonPhrase() {
            return reasonPhrase != null;
        }

        public boolean hasTlsAlert() {
            return tlsAlert != -1;
        }

        /**
         * Mirrors isApplicationError for type 0x1c. A frame carrying a TLS alert also has a
         * non-zero code in the range 0x100 to 0x1ff, so it is reported as a transport error too.
         */
        public boolean isTransportError() {
            return frameType == 0x1c && errorCode != 0;
        }

        @Override
        public String toString() {
            // When an alert is present it is shown as "TLS n" instead of the error code; for
            // example, code 0x10a shows as "TLS 10". A null phrase shows as "-".
            return "ConnectionCloseFrame[" +
                    (hasTlsAlert() ? ("TLS " + tlsAlert) : errorCode) + "|" +
                    triggerFrameType + "|" +
                    (reasonPhrase != null ? new String(reasonPhrase) : "-") + "]";
        }
    }

    /**
     * Holds the token bytes from parseNewToken. It has no getter, so only equality and formatting
     * expose them.
     */
    final class NewTokenFrame extends ExtensionBase implements FrameReader {

        private final byte[] token;

        public NewTokenFrame(byte[] token) {
            this.token = token;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (NewTokenFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((NewTokenFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{token};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(NewTokenFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), NewTokenFrame.class, "token");
        }
    }

    /**
     * Holds the stream id and error code from parseStopSending, in wire order.
     */
    final class StopSendingFrame extends ExtensionBase implements FrameReader {

        private final int  streamId;
        private final long errorCode;

        public StopSendingFrame(int streamId, long errorCode) {
            this.streamId = streamId;
            this.errorCode = errorCode;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (StopSendingFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((StopSendingFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{streamId, errorCode};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(StopSendingFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), StopSendingFrame.class,
                    "streamId;errorCode");
        }
    }

    /**
     * Holds the two values from parseRetireConnectionId; the first was narrowed to int during
     * parsing.
     */
    final class RetireConnectionIdFrame extends ExtensionBase implements FrameReader {

        @Getter
        private final int  sequenceNumber;
        @Getter
        private final long retirePriorTo;

        public RetireConnectionIdFrame(int sequenceNumber, long retirePriorTo) {
            this.sequenceNumber = sequenceNumber;
            this.retirePriorTo = retirePriorTo;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (RetireConnectionIdFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((RetireConnectionIdFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{sequenceNumber, retirePriorTo};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(RetireConnectionIdFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), RetireConnectionIdFrame.class,
                    "sequenceNumber;retirePriorTo");
        }
    }

    /**
     * Orders crypto fragments by their start offset through compareTo, so sorted collections keep
     * them in stream order.
     */
    final class CryptoFrame extends ExtensionBase implements FrameReader, Comparable<CryptoFrame> {

        @Getter
        private final long offset;
        @Getter
        private final byte[] data;
        @Getter
        private final int length;

        public CryptoFrame(long offset, byte[] data, int length) {
            this.offset = offset;
            this.data = data;
            this.length = length;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (CryptoFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((CryptoFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{offset, data, length};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(CryptoFrame.class, components());
        }

        /**
         * Offset is compared first and length only breaks ties. For example, (0, len 10) sorts
         * before (0, len 20), and both sort before (5, len 1).
         */
        public int compareByOffset(final CryptoFrame o) {
            /*
             * Equal offsets are ordered by length, the shorter fragment first.
             */
            if (this.offset == o.getOffset()) {
                return Long.compare(length, o.getLength());
            }
            return Long.compare(offset, o.getOffset());
        }

        /**
         * Exclusive end computed from the stored length rather than from the array; offset 100
         * with length 20 gives 120, the offset where the next contiguous fragment starts.
         */
        public long getEnd() {
            return offset + length;
        }

        @Override
        public int compareTo(final CryptoFrame o) {
            return compareByOffset(o);
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), CryptoFrame.class, "offset;data;length");
        }
    }

    /**
     * Frame holding only a stream id; parseStreamDataBlocked produces it.
     */
    final class StreamIdFrame extends ExtensionBase implements FrameReader {

        @Getter
        private final int streamId;

        public StreamIdFrame(int streamId) {
            this.streamId = streamId;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (StreamIdFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((StreamIdFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{streamId};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(StreamIdFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), StreamIdFrame.class, "streamId");
        }
    }

    /**
     * Holds a stream id and its new data limit from parseMaxStreamData.
     */
    final class MaxStreamDataFrame extends ExtensionBase implements FrameReader {

        @Getter
        private final int streamId;
        @Getter
        private final long maxStreamData;

        public MaxStreamDataFrame(int streamId, long maxStreamData) {
            this.streamId = streamId;
            this.maxStreamData = maxStreamData;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (MaxStreamDataFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((MaxStreamDataFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{streamId, maxStreamData};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(MaxStreamDataFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), MaxStreamDataFrame.class,
                    "streamId;maxStreamData");
        }
    }

    /**
     * finalSize has no getter and is reachable only through equals, hashCode and toString.
     */
    final class ResetStreamFrame extends ExtensionBase implements FrameReader {

        @Getter
        private final int streamId;
        @Getter
        private final long errorCode;
        private final long finalSize;

        public ResetStreamFrame(int streamId, long errorCode, long finalSize) {
            this.streamId = streamId;
            this.errorCode = errorCode;
            this.finalSize = finalSize;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (ResetStreamFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((ResetStreamFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{streamId, errorCode, finalSize};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(ResetStreamFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), ResetStreamFrame.class,
                    "streamId;errorCode;finalSize");
        }
    }

    /**
     * The eight bytes from parsePathResponse have no getter; equality compares the components
     * arrays.
     */
    final class PathResponseFrame extends ExtensionBase implements FrameReader {

        private final byte[] data;

        public PathResponseFrame(byte[] data) {
            this.data = data;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (PathResponseFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((PathResponseFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{data};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(PathResponseFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), PathResponseFrame.class, "data");
        }
    }

    /**
     * Length is the number of zero bytes counted by parsePadding, which can be 0 when the buffer
     * was empty.
     */
    final class PaddingFrame extends ExtensionBase implements FrameReader {

        private final int length;

        public PaddingFrame(int length) {
            this.length = length;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (PaddingFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((PaddingFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{length};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(PaddingFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), PaddingFrame.class, "length");
        }
    }

    /**
     * connectionId is typed as Number; parseNewConnectionId passes a boxed int. retirePriorTo gets
     * a hand-written getter instead of the Lombok annotation used on the other fields.
     */
    final class NewConnectionIdFrame extends ExtensionBase implements FrameReader {

        private final int retirePriorTo;
        @Getter
        private final int sequenceNumber;
        @Getter
        private final Number connectionId;
        @Getter
        private final byte[] statelessResetToken;

        public NewConnectionIdFrame(
                int sequenceNumber,
                int retirePriorTo,
                Number connectionId,
                byte[] statelessResetToken) {
            this.sequenceNumber = sequenceNumber;
            this.retirePriorTo = retirePriorTo;
            this.connectionId = connectionId;
            this.statelessResetToken = statelessResetToken;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (NewConnectionIdFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((NewConnectionIdFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{sequenceNumber, retirePriorTo, connectionId, statelessResetToken};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(NewConnectionIdFrame.class, components());
        }

        public int getRetirePriorTo() {
            return retirePriorTo;
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), NewConnectionIdFrame.class,
                    "sequenceNumber;retirePriorTo;connectionId;statelessResetToken");
        }
    }

    /**
     * The direction flag comes from the type byte in parseMaxStreams: true only for 0x12.
     */
    final class MaxStreamsFrame extends ExtensionBase implements FrameReader {
        private final long maxStreams;
        private final boolean bidirectional;

        public MaxStreamsFrame(long maxStreams, boolean bidirectional) {
            this.maxStreams = maxStreams;
            this.bidirectional = bidirectional;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (MaxStreamsFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((MaxStreamsFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{maxStreams, bidirectional};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(MaxStreamsFrame.class, components());
        }

        public boolean isBidirectional() {
            return bidirectional;
        }

        public long getMaxStreams() {
            return maxStreams;
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), MaxStreamsFrame.class,
                    "maxStreams;bidirectional");
        }
    }

    /**
     * ranges holds (largest, smallest) pairs in descending order as built by parseAck; its length
     * is always even and at least 2. The getter returns the stored array.
     */
    final class AckFrame extends ExtensionBase implements FrameReader {

        @Getter
        private final long[] ranges;
        @Getter
        private final long largestAcked;
        @Getter
        private final int ackDelay;

        public AckFrame(long[] ranges, long largestAcked, int ackDelay) {
            this.ranges = ranges;
            this.largestAcked = largestAcked;
            this.ackDelay = ackDelay;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (AckFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((AckFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{ranges, largestAcked, ackDelay};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(AckFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), AckFrame.class,
                    "ranges;largestAcked;ackDelay");
        }
    }

    /**
     * Holds the direction and narrowed limit from parseStreamsBlocked, with no getters.
     */
    final class StreamsBlockedFrame extends ExtensionBase implements FrameReader {

        private final boolean bidirectional;
        private final int streamLimit;

        public StreamsBlockedFrame(boolean bidirectional, int streamLimit) {
            this.bidirectional = bidirectional;
            this.streamLimit = streamLimit;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (StreamsBlockedFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((StreamsBlockedFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{bidirectional, streamLimit};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(StreamsBlockedFrame.class, components());
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), StreamsBlockedFrame.class,
                    "bidirectional;streamLimit");
        }
    }

    /**
     * Stream data fragment ordered by offset, then by length, so sorted fragments of one stream
     * come out in byte order. streamId is not part of the ordering.
     */
    final class StreamDataFrame extends ExtensionBase implements FrameReader, Comparable<StreamDataFrame> {

        private final boolean fin;
        @Getter
        private final long offset;
        @Getter
        private final int  length;
        private final int  streamId;
        @Getter
        private final byte[] data;

        public StreamDataFrame(int streamId, boolean fin, long offset, int length, byte[] data) {
            this.streamId = streamId;
            this.fin = fin;
            this.offset = offset;
            this.length = length;
            this.data = data;
        }

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (StreamDataFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((StreamDataFrame) o).components());
        }

        private Object[] components() {
            return new Object[]{streamId, fin, offset, length, data};
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(StreamDataFrame.class, components());
        }

        /**
         * Same ordering rule as CryptoFrame.compareByOffset. Fragments from different streams at
         * the same offset compare by length, because streamId is not consulted.
         */
        public int compareByOffset(final StreamDataFrame o) {
            /*
             * Equal offsets are ordered by length, the shorter fragment first.
             */
            if (this.offset == o.getOffset()) {
                return Long.compare(length, o.getLength());
            }
            return Long.compare(offset, o.getOffset());
        }

        public boolean isFin() {
            return fin;
        }

        /**
         * Exclusive end of the fragment; offset 0 with length 5 ends at 5, where the next
         * contiguous fragment starts.
         */
        public long getEnd() {
            return offset + length;
        }

        public int getStreamId() {
            return streamId;
        }

        @Override
        public int compareTo(final StreamDataFrame o) {
            return this.compareByOffset(o);
        }

        @Override
        public final String toString() {
            return ObjectFormatter.format(components(), StreamDataFrame.class,
                    "streamId;fin;offset;length;data");
        }
    }

    /**
     * Has no fields; its empty components array makes every PingFrame equal to every other
     * PingFrame.
     */
    final class PingFrame extends ExtensionBase implements FrameReader {

        private boolean isEqualTo(Object o) {
            if (o == null) {
                return false;
            }
            if (PingFrame.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(components(), ((PingFrame) o).components());
        }

        private Object[] components() {
            return new Object[0];
        }

        @Override
        public final boolean equals(Object o) {
            return isEqualTo(o);
        }

        @Override
        public final int hashCode() {
            return HashUtil.hash(PingFrame.class, components());
        }

        @Override
        public final String toString() {
            // The empty names string matches the empty components array.
            return ObjectFormatter.format(components(), PingFrame.class, "");
        }
    }
}
