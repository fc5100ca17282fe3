/*
 * Returns the next non-control frame from a buffer, or the shared empty array when none is left.
 */
package net.renvanix;

import androidx.annotation.NonNull;

import quic.VarInt;

import java.nio.ByteBuffer;

import io.lanvirel.core.ProtocolUtils;

public abstract class MessageReader {


    public static byte[] readMessage(@NonNull ByteBuffer buffer) {
        return readFrames(buffer);
    }

    private static byte[] readFrames(@NonNull ByteBuffer buffer) {
        if (buffer.remaining() == 0) {
            return ProtocolUtils.EMPTY_BYTES;
        }
        byte[] frame = VarInt.readFrame(buffer);
        if (frame.length == 0) {
            return ProtocolUtils.EMPTY_BYTES;
        }
        buffer.get(frame);
        // Control frames are dropped by reading on, so a buffer holding only control frames ends
        // in the empty-array result.
        if (VarInt.isControlFrame(ByteBuffer.wrap(frame))) {
            return readFrames(buffer);
        }
        return frame;
    }
}
