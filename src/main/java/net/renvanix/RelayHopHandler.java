package net.renvanix;

import androidx.annotation.NonNull;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.lanvirel.core.ProtocolUtils;
import io.lanvirel.core.StreamHandler;
import quic.Stream;
import tech.welvirix.proto.Circuit$HopMessage;
import tech.welvirix.proto.Circuit$Limit;
import tech.welvirix.proto.Circuit$Reservation;
import tech.welvirix.proto.RelayStatus;

/**
 * Serves the hop protocol: a RESERVE gets STATUS OK with a reservation and its limit, anything
 * else the RelayStatus that names what is wrong. The answer goes out at the request's FIN, since
 * an empty RESERVE is a zero-length frame that brings no data event.
 */
public final class RelayHopHandler implements StreamHandler {

    /**
     * How long a reservation lasts, and the limits of each relayed connection.
     */
    static final int RESERVATION_SECONDS = 3600;
    static final int LIMIT_SECONDS = 120;
    static final long LIMIT_BYTES = 1 << 17;

    private final Map<Stream, byte[]> requests = new ConcurrentHashMap<>();

    @Override
    public void onStart(@NonNull Stream stream) {
    }

    @Override
    public void onData(@NonNull Stream stream, @NonNull byte[] data) {
        requests.put(stream, data);
    }

    @Override
    public void onClose(@NonNull Stream stream) {
        byte[] request = requests.remove(stream);
        stream.write(true, ProtocolUtils.encodeProto(answer(request == null ? ProtocolUtils.EMPTY_BYTES : request)));
    }

    @Override
    public void onReset(@NonNull Stream stream) {
        requests.remove(stream);
    }

    private static Circuit$HopMessage answer(@NonNull byte[] request) {
        Circuit$HopMessage.Builder answer = Circuit$HopMessage.newBuilder().setType(Circuit$HopMessage.Type.STATUS);
        try {
            if (Circuit$HopMessage.parseFrom(request).getType() != Circuit$HopMessage.Type.RESERVE) {
                return (Circuit$HopMessage) answer.setStatus(RelayStatus.UNEXPECTED_MESSAGE).build();
            }
        } catch (InvalidProtocolBufferException e) {
            return (Circuit$HopMessage) answer.setStatus(RelayStatus.MALFORMED_MESSAGE).build();
        }
        return (Circuit$HopMessage) answer.setStatus(RelayStatus.OK)
                .setReservation((Circuit$Reservation) Circuit$Reservation.newBuilder()
                        .setExpire(System.currentTimeMillis() / 1000 + RESERVATION_SECONDS).build())
                .setLimit((Circuit$Limit) Circuit$Limit.newBuilder()
                        .setDuration(LIMIT_SECONDS).setData(LIMIT_BYTES).build())
                .build();
    }
}
