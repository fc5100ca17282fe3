/*
 * Checks the byte-level helpers used for protocol negotiation: LEB128 varints, length-prefixed
 * messages, the protocol lines written before a message, and lookup of a Protocol by its id.
 */
package io.lanvirel.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import tech.welvirix.proto.Circuit$HopMessage;

class ProtocolUtilsTest {

    @Test
    void varintsAreLeb128() {
        ByteBuffer buffer = ByteBuffer.allocate(5);
        // 300 is 0b1_0010_1100: the low seven bits 0x2C get the continuation bit and become 0xAC,
        // and what is left, 300 >> 7 = 2, ends the number, so two of the five bytes are used.
        ProtocolUtils.writeVarint(buffer, 300);
        assertEquals(2, ProtocolUtils.varintLength(300));
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x02, 0, 0, 0}, buffer.array());
        buffer.flip();
        assertEquals(300, ProtocolUtils.readVarint(buffer));
        // All five 0xFF bytes keep the continuation bit set, so the value runs past five bytes and
        // readVarint must refuse it.
        assertThrows(IllegalStateException.class,
                () -> ProtocolUtils.readVarint(ByteBuffer.wrap(new byte[]{-1, -1, -1, -1, -1, 1})));
        assertArrayEquals(new byte[]{2, 7, 8}, ProtocolUtils.encodeLengthPrefixed(new byte[]{7, 8}).array());
    }

    @Test
    void protocolLinesPrecedeTheLengthPrefixedMessage() {
        Circuit$HopMessage message = (Circuit$HopMessage) Circuit$HopMessage.newBuilder()
                .setType(Circuit$HopMessage.Type.STATUS).build();
        // One buffer for each protocol line, then one for the message.
        ByteBuffer[] buffers = ProtocolUtils.encodeAllWithProto(message, Protocol.NEGOTIATION, Protocol.RELAY_HOP);
        assertEquals(3, buffers.length);
        byte[] id = Protocol.RELAY_HOP.getId().getBytes(StandardCharsets.UTF_8);
        ByteBuffer line = buffers[1];
        // Each line is a varint counting the id plus its newline, then the id in UTF-8, then '\n'.
        assertEquals(id.length + 1, ProtocolUtils.readVarint(line));
        byte[] text = new byte[id.length];
        line.get(text);
        assertArrayEquals(id, text);
        assertEquals('\n', line.get());
        // A message holding only its type serialises to two bytes here, so its length prefix is
        // the single byte 2.
        assertArrayEquals(ProtocolUtils.concatBytes(new byte[]{2}, message.toByteArray()), buffers[2].array());
    }

    @Test
    void protocolsParseByIdAndRefuseUnknownOnes() throws Exception {
        assertEquals(Protocol.RELAY_HOP, Protocol.parse(Protocol.RELAY_HOP.getId()));
        assertThrows(UnknownServiceException.class, () -> Protocol.parse("/unknown/1.0.0"));
    }
}
