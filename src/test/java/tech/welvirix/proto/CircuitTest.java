/*
 * Builds a relay hop message carrying a status, a reservation and a limit, serialises it with
 * protobuf, and parses it back. It then checks each field and whole-message equality.
 */
package tech.welvirix.proto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.protobuf.ByteString;

class CircuitTest {

    @Test
    void hopMessageRoundTripsStatusReservationAndLimit() throws Exception {
        // The casts are needed because the generated builders' build calls return a wider type
        // than the message class.
        Circuit$HopMessage message = (Circuit$HopMessage) Circuit$HopMessage.newBuilder()
                .setType(Circuit$HopMessage.Type.STATUS)
                .setStatus(RelayStatus.OK)
                .setReservation((Circuit$Reservation) Circuit$Reservation.newBuilder()
                        .setExpire(1234567L).addAddrs(ByteString.copyFrom(new byte[]{127, 0, 0, 1})).build())
                .setLimit((Circuit$Limit) Circuit$Limit.newBuilder().setDuration(120).setData(1L << 17).build())
                .build();
        Circuit$HopMessage parsed = Circuit$HopMessage.parseFrom(message.toByteArray());
        assertEquals(Circuit$HopMessage.Type.STATUS, parsed.getType());
        assertEquals(RelayStatus.OK, parsed.getStatus());
        assertEquals(1234567L, parsed.getReservation().getExpire());
        assertEquals(ByteString.copyFrom(new byte[]{127, 0, 0, 1}), parsed.getReservation().getAddrs(0));
        assertEquals(120, parsed.getLimit().getDuration());
        // 1L << 17 is 131072; shifting a long keeps the data limit in 64-bit arithmetic.
        assertEquals(1L << 17, parsed.getLimit().getData());
        // Protobuf message equality compares every set field, so this also catches any field lost
        // in the round trip.
        assertEquals(message, parsed);
    }
}
