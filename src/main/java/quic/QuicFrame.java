/*
 * Builds QUIC frames as ready-encoded byte arrays paired with a FrameType tag. Each static factory
 * sizes a ByteBuffer exactly from VarInt.encodedLength of its fields, writes a one-byte frame type
 * and then the fields in wire order, and wraps the buffer's backing array in a QuicFrame.
 * Equality, hashing and the string form all read the type and payload through contentFields, so
 * frames with equal bytes compare equal. Two shared frames, handshakeDone and ping, are built once
 * when the class loads, and a SecureRandom fills the reset tokens of new connection ID frames.
 */
package quic;

import base.ExtensionBase;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import io.lanvirel.core.ProtocolUtils;
import util.HashUtil;
import util.ObjectFormatter;

public final class QuicFrame extends ExtensionBase {
    private final FrameType type;
    /**
     * Holds the whole encoded frame, type byte included; padding frames are the one case built
     * without a written type byte.
     */
    private final byte[] payload;

    public QuicFrame(FrameType type, byte[] payload) {
        super();
        this.type = type;
        this.payload = payload;
    }

    public static final QuicFrame handshakeDone = handshakeDoneFrame();
    public static final QuicFrame ping = pingFrame();
    /**
     * Static fields initialize in textual order, so this is still null while handshakeDone and
     * ping are built; that works only because neither of their factories uses it.
     */
    private static final Random random = new SecureRandom();

    public static QuicFrame streamDataBlockedFrame(int streamId, long maxStreamData) {
        // payload.array() returns the entire backing array, so the allocated size must equal the
        // bytes written or trailing zeros would go out as part of the frame.
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(streamId) + VarInt.encodedLength(maxStreamData));
        payload.put((byte) 0x15);
        VarInt.encodeInt(streamId, payload);
        VarInt.encodeLong(maxStreamData, payload);
        return new QuicFrame(FrameType.StreamDataBlockedFrame, payload.array());
    }

    public static QuicFrame streamFrame(int streamId, long offset, byte[] streamData, boolean finalFrame) {
        ByteBuffer payload = ByteBuffer.allocate(streamFrameSize(streamId, offset, streamData.length));
        // 8|4|2 gives 0x0e, so the offset and length fields are always written even when offset is
        // 0; a final frame sets the low bit, giving 0x0f.
        byte typeByte = 1 << 3 | 1 << 2 | 1 << 1;
        if (finalFrame)
            typeByte |= 1;
        payload.put(typeByte);
        VarInt.encodeInt(streamId, payload);
        VarInt.encodeLong(offset, payload);
        VarInt.encodeInt(streamData.length, payload);
        payload.put(streamData);
        return new QuicFrame(FrameType.StreamFrame, payload.array());
    }

    /**
     * Example: with each varint field taking one byte and 10 data bytes, the size is 1+1+1+1+10 =
     * 14.
     */
    public static int streamFrameSize(int streamId, long offset, int length) {
        return 1 + VarInt.encodedLength(streamId) + VarInt.encodedLength(offset) + VarInt.encodedLength(length) + length;
    }

    /**
     * The switch has no default, so every other type, including any added to FrameType later,
     * counts as ack-eliciting.
     */
    public static boolean isAckEliciting(QuicFrame f) {
        switch (f.getType()) {
            case AckFrame:
            case PaddingFrame:
            case ConnectionCloseFrame:
                return false;
        }
        return true;
    }

    /**
     * Only an exact QuicFrame matches; subclasses are rejected by the class check. Payloads are
     * compared by their bytes.
     */
    private boolean payloadEquals(Object o) {
        if (o == null)
            return false;
        Class<?> payloadCls = o.getClass();
        if (QuicFrame.class != payloadCls)
            return false;
        // deepEquals is needed because the payload sits inside an Object array; Arrays.equals
        // would compare the two byte arrays by identity rather than content.
        return Arrays.deepEquals(contentFields(), ((QuicFrame) o).contentFields());
    }

    /**
     * Single source for equals, hashCode and toString, so a field added here stays consistent
     * across all three.
     */
    private Object[] contentFields() {
        return new Object[] {type, payload};
    }

    // Packet numbers are expected in ascending order; ranges are built from the largest one down.
    public static QuicFrame ackFrame(Long[] acknowledged, int ackDelay) {
        // Precondition: strictly ascending and without duplicates. An empty array skips the loop
        // and yields largest acknowledged 0, first range 0 and no further ranges.
        List<byte[]> ranges = new ArrayList<>();
        long nextNumberToAck = 0;
        long lastAckedInRange = 0;
        long firstRangeSmallest = 0;
        long previousSmallest = 0;
        int rangesLength = 0;
        int rangeIndex = 0;
        int acknowledgedIdx = acknowledged.length-1;
        while (acknowledgedIdx >= 0) {
            // Must run before nextNumberToAck is overwritten: it keeps the smallest number of the
            // range just finished, which the gap below is measured from.
            previousSmallest = nextNumberToAck;
            long nextAcked = acknowledged[acknowledgedIdx];
            nextNumberToAck = nextAcked;
            boolean isSequent = true;
            while (isSequent) {
                isSequent = false;
                int i = acknowledgedIdx - 1;
                // Extends the current range downward while the preceding element is exactly one
                // less; the outer loop's decrement then steps past the range's smallest element.
                if (i >= 0 && acknowledged[i] == nextNumberToAck - 1) {
                    nextNumberToAck--;
                    acknowledgedIdx--;
                    isSequent = true;
                } else {
                    break;
                }
            }

            // The first range found, holding the largest number, goes into the fixed header
            // fields; only later ranges become gap/length pairs.
            if (rangeIndex == 0) {
                lastAckedInRange = nextAcked;
                firstRangeSmallest = nextNumberToAck;
            } else {
                // Counts the missing numbers minus one. Trace for [1,2,3,7,8,10]: the first range
                // is 10..10; next 8..7 gives gap 10-8-2 = 0 and length 1; then 3..1 gives gap
                // 7-3-2 = 2 and length 2.
                int gap = (int) (previousSmallest - nextAcked - 2);
                long rangeLength = nextAcked - nextNumberToAck;
                ByteBuffer buffer = ByteBuffer.allocate(VarInt.encodedLength(gap) + VarInt.encodedLength(rangeLength));
                VarInt.encodeInt(gap, buffer);
                VarInt.encodeLong(rangeLength, buffer);
                byte[] bytes = buffer.array();
                // This running total is needed because the payload is allocated once, after all
                // ranges are known.
                rangesLength += bytes.length;
                ranges.add(bytes);
            }
            rangeIndex++;
            acknowledgedIdx--;
        }
        // The 1000L promotes the product to long before dividing by 8, with truncation: 25 gives
        // 3125, 1 gives 125.
        long encodedAckDelay = ackDelay * 1000L / 8L;
        long firstAckRange = (lastAckedInRange - firstRangeSmallest);
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(lastAckedInRange)
                + VarInt.encodedLength(encodedAckDelay) + VarInt.encodedLength(ranges.size()) + VarInt.encodedLength(firstAckRange) + rangesLength);
        payload.put((byte) 0x02);
        VarInt.encodeLong(lastAckedInRange, payload);
        VarInt.encodeLong(encodedAckDelay, payload);
        VarInt.encodeInt(ranges.size(), payload);
        VarInt.encodeLong(firstAckRange, payload);
        for (byte[] range: ranges) {
            payload.put(range);
        }
        return new QuicFrame(FrameType.AckFrame, payload.array());
    }

    public static QuicFrame connectionCloseNoError() {
        return connectionCloseFrame(new ProtocolException(ProtocolException.ErrorCode.NO_ERROR));
    }

    public static QuicFrame connectionCloseFrame(ProtocolException error) {
        long errorCode = error.getErrorCode();
        byte[] reasonPhrase = ProtocolUtils.EMPTY_BYTES;
        String errorMessage = error.getReason();
        // A null or blank reason leaves an empty phrase, written as length 0 with no bytes after
        // it.
        boolean reasonToBytes = errorMessage != null && !errorMessage.isBlank();
        if (reasonToBytes) {
            reasonPhrase = errorMessage.getBytes(StandardCharsets.UTF_8);
        }
        long frameTypeWithError = 0;
        // The phrase length is counted in UTF-8 bytes, not characters, so "é" counts 2.
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(errorCode) + VarInt.encodedLength(frameTypeWithError) + VarInt.encodedLength(reasonPhrase.length) + reasonPhrase.length);
        byte typeByte = 0x1c;
        payload.put(typeByte);
        VarInt.encodeLong(errorCode, payload);
        // Writes the same zero that frameTypeWithError sized above; changing one without the other
        // breaks the exact buffer size.
        VarInt.encodeInt(0, payload);
        VarInt.encodeInt(reasonPhrase.length, payload);
        payload.put(reasonPhrase);
        return new QuicFrame(FrameType.ConnectionCloseFrame, payload.array());
    }

    public static QuicFrame cryptoFrame(long offset, byte[] cryptoData) {
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(offset) + VarInt.encodedLength(cryptoData.length) + cryptoData.length);
        payload.put((byte) 0x06);
        VarInt.encodeLong(offset, payload);
        VarInt.encodeInt(cryptoData.length, payload);
        payload.put(cryptoData);
        return new QuicFrame(FrameType.CryptoFrame, payload.array());
    }

    public static QuicFrame dataBlockedFrame(long maxData) {
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(maxData));
        payload.put((byte) 0x14);
        VarInt.encodeLong(maxData, payload);
        return new QuicFrame(FrameType.DataBlockedFrame, payload.array());
    }

    static QuicFrame handshakeDoneFrame() {
        ByteBuffer payload = ByteBuffer.allocate(1);
        payload.put(((byte) 0x1e));
        return new QuicFrame(FrameType.HandshakeDoneFrame, payload.array());
    }

    public static QuicFrame maxDataFrame(long maximumLocalStreamOffset) {
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(maximumLocalStreamOffset));
        payload.put((byte) 0x10);
        VarInt.encodeLong(maximumLocalStreamOffset, payload);
        return new QuicFrame(FrameType.MaxDataFrame, payload.array());
    }

    public static QuicFrame maxStreamDataFrame(int streamId, long streamData) {
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(streamId) + VarInt.encodedLength(streamData));
        payload.put((byte) 0x11);
        VarInt.encodeInt(streamId, payload);
        VarInt.encodeLong(streamData, payload);
        return new QuicFrame(FrameType.MaxStreamDataFrame, payload.array());
    }

    public static QuicFrame maxStreamsFrame(long maxStreams, boolean bidirectional) {
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(maxStreams));
        // Both directions share one FrameType tag, so only this byte tells them apart; equals
        // still does, since it compares payload bytes.
        payload.put((byte) (bidirectional ? 0x12 : 0x13));
        VarInt.encodeLong(maxStreams, payload);
        return new QuicFrame(FrameType.MaxStreamsFrame, payload.array());
    }

    public static QuicFrame newConnectionIdFrame(int sequenceNumber, int retirePriorTo, Integer connectionId) {
        byte[] resetToken = new byte[16];
        // A fresh random token each call means two frames built with the same arguments are not
        // equal.
        random.nextBytes(resetToken);
        // Sizes one length byte, a 4-byte connection ID written as a plain int rather than a
        // varint, and a 16-byte token.
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(sequenceNumber) + VarInt.encodedLength(retirePriorTo) + 1 + 4 + resetToken.length);
        payload.put((byte) 0x18);
        VarInt.encodeInt(sequenceNumber, payload);
        VarInt.encodeInt(retirePriorTo, payload);
        payload.put((byte) Integer.BYTES);
        // Unboxing a null connectionId throws NullPointerException here.
        payload.putInt(connectionId);
        payload.put(resetToken);
        return new QuicFrame(FrameType.NewConnectionIdFrame, payload.array());
    }

    public static QuicFrame paddingFrame(int n) {
        // n zero bytes with no separate type byte; n of 0 gives an empty payload and a negative n
        // throws NegativeArraySizeException.
        return new QuicFrame(FrameType.PaddingFrame, new byte[n]);
    }

    public static QuicFrame pathResponseFrame(byte[] data) {
        // Fixed at one type byte plus 8 data bytes: longer data throws BufferOverflowException,
        // and shorter data leaves trailing zeros in the frame.
        ByteBuffer payload = ByteBuffer.allocate(9);
        payload.put((byte) 0x1b);
        payload.put(data);
        return new QuicFrame(FrameType.PathResponseFrame, payload.array());
    }

    static QuicFrame pingFrame() {
        ByteBuffer payload = ByteBuffer.allocate(1);
        payload.put((byte) 0x01);
        return new QuicFrame(FrameType.PingFrame, payload.array());
    }

    public static QuicFrame resetStreamFrame(int streamIdentifier, long errorCode, long finalSize) {
        // Fields are written in order stream identifier, error code, final size, matching the sum
        // used for the allocation.
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(streamIdentifier) + VarInt.encodedLength(errorCode) + VarInt.encodedLength(finalSize));
        payload.put((byte) 0x04);
        VarInt.encodeInt(streamIdentifier, payload);
        VarInt.encodeLong(errorCode, payload);
        VarInt.encodeLong(finalSize, payload);
        return new QuicFrame(FrameType.ResetStreamFrame, payload.array());
    }

    public static QuicFrame retireConnectionIdFrame(int n) {
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(n));
        payload.put((byte) 0x19);
        VarInt.encodeInt(n, payload);
        return new QuicFrame(FrameType.RetireConnectionIdFrame, payload.array());
    }

    public static QuicFrame stopSendingFrame(int streamId, long errorCode) {
        ByteBuffer payload = ByteBuffer.allocate(1 + VarInt.encodedLength(streamId) + VarInt.encodedLength(errorCode));
        payload.put((byte) 0x05);
        VarInt.encodeInt(streamId, payload);
        VarInt.encodeLong(errorCode, payload);
        return new QuicFrame(FrameType.StopSendingFrame, payload.array());
    }

    public byte[] getPayload() {
        // Returns the stored array without copying, so a caller that writes into it changes this
        // frame, its equality and its hash.
        return payload;
    }

    public int getPayloadLength() {
        return getPayload().length;
    }

    public FrameType getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        return payloadEquals(o);
    }

    @Override
    public final int hashCode() {
        // Passes the same two fields that equals compares, keeping hashCode in step with equals.
        return HashUtil.hash(QuicFrame.class, contentFields());
    }

    @Override
    public final String toString() {
        // "type;payload" labels the entries of contentFields in their order.
        return ObjectFormatter.format(contentFields(), QuicFrame.class, "type;payload");
    }

}
