/*
 * Checks that readMessage, given everything encodeAllWithProto writes, returns just the message
 * bytes by stepping over the protocol lines and reading the message's LEB128 length prefix.
 */
package net.renvanix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import com.google.protobuf.ByteString;

import io.lanvirel.core.Protocol;
import io.lanvirel.core.ProtocolUtils;
import tech.welvirix.proto.Circuit$HopMessage;
import tech.welvirix.proto.Circuit$Reservation;

class MessageReaderTest {

    /**
     * Joins each buffer's whole backing array, ignoring position and limit, so every buffer's
     * array must hold exactly its encoded bytes.
     */
    private static ByteBuffer concat(ByteBuffer[] buffers) {
        byte[][] arrays = new byte[buffers.length][];
        for (int i = 0; i < buffers.length; i++) {
            arrays[i] = buffers[i].array();
        }
        return ByteBuffer.wrap(ProtocolUtils.concatBytes(arrays));
    }

    @Test
    void readMessageSkipsTheProtocolLines() {
        // 64 to 127 bytes take one LEB128 byte, which a QUIC varint reader would misread.
        Circuit$HopMessage message = (Circuit$HopMessage) Circuit$HopMessage.newBuilder()
                .setType(Circuit$HopMessage.Type.STATUS)
                .setReservation((Circuit$Reservation) Circuit$Reservation.newBuilder()
                        .addAddrs(ByteString.copyFrom(new byte[80])).build())
                .build();
        byte[] bytes = message.toByteArray();
        // The 80-byte address puts the encoding in the 65 to 127 byte range that the comment above
        // is about.
        assertEquals(true, bytes.length > 64 && bytes.length < 128);
        ByteBuffer buffer = concat(ProtocolUtils.encodeAllWithProto(message, Protocol.NEGOTIATION, Protocol.RELAY_HOP));
        assertArrayEquals(bytes, MessageReader.readMessage(buffer));
        // The reader must consume the prefix and the whole message and leave nothing behind.
        assertEquals(0, buffer.remaining());
    }

    @Test
    void anEmptyMessageReadsAsEmpty() {
        Circuit$HopMessage reserve = (Circuit$HopMessage) Circuit$HopMessage.newBuilder()
                .setType(Circuit$HopMessage.Type.RESERVE).build();
        // Only the negotiation line comes before it; the expected zero-length result means this
        // message serialises to no bytes and its prefix is 0.
        assertEquals(0, MessageReader.readMessage(
                concat(ProtocolUtils.encodeAllWithProto(reserve, Protocol.NEGOTIATION))).length);
    }
}
