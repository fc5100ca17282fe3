package quic;

import java.nio.ByteBuffer;
import java.util.Arrays;

import io.lanvirel.core.ProtocolUtils;

/**
 * Splits the bytes of a stream into the messages written on it. Each message is an unsigned LEB128
 * length followed by that many bytes, as ProtocolUtils writes them; a message may come in several
 * pieces, and one piece may hold several messages.
 */
public abstract class StreamReceiver {

    /**
     * The bytes of a message not yet complete, its length prefix included.
     */
    private byte[] pending = ProtocolUtils.EMPTY_BYTES;

    /**
     * Gets one whole message without its length prefix, in a buffer of exactly its size.
     */
    public abstract void onMessage(Stream stream, ByteBuffer message) throws Exception;

    /**
     * Adds data to the unfinished message and hands each message that is now whole to onMessage.
     */
    public static void process(StreamReceiver receiver, Stream stream, ByteBuffer data) throws Exception {
        ByteBuffer buffer = ByteBuffer.allocate(receiver.pending.length + data.remaining());
        buffer.put(receiver.pending).put(data).flip();
        while (true) {
            int start = buffer.position();
            int length = readLength(buffer);
            if (length < 0 || buffer.remaining() < length) {
                buffer.position(start);
                break;
            }
            byte[] message = new byte[length];
            buffer.get(message);
            // Kept before onMessage runs, so a failing message leaves the rest in place.
            receiver.pending = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
            receiver.onMessage(stream, ByteBuffer.wrap(message));
        }
        receiver.pending = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
    }

    /**
     * The LEB128 length at the buffer's position, or -1 when its last byte has not come yet.
     */
    private static int readLength(ByteBuffer buffer) {
        int length = 0;
        for (int shift = 0; buffer.hasRemaining(); shift += 7) {
            int b = buffer.get() & 0xff;
            length |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return length;
            }
        }
        return -1;
    }

    /**
     * Drops an unfinished message.
     */
    public void reset() {
        pending = ProtocolUtils.EMPTY_BYTES;
    }
}
