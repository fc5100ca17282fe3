package quic;

import base.ExtensionBase;

import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import util.HashUtil;
import util.ObjectFormatter;

import io.lanvirel.core.ProtocolRouter;
import io.lanvirel.core.Protocol;

/**
 * Parses a header chunk and hands each following data chunk to the dispatcher with the last parsed
 * header.
 */
public final class AppSender extends ExtensionBase implements StreamHandler {
    private final ProtocolRouter connection;
    private final AppReceiver receiver;

    public AppSender(ProtocolRouter connection, AppReceiver receiver) {
        this.connection = connection;
        this.receiver = receiver;
    }

    @Override
    public void onData(Stream stream, ByteBuffer frameBuf) {
        // Unlike HandshakeSender, failures only abort the stream; nothing is reported or reset.
        try {
            StreamReceiver.process(receiver, stream, frameBuf);
        } catch (UnknownServiceException e) {
            stream.abort(100);
        } catch (Throwable t) {
            stream.abort(500);
        }
    }

    public static AppSender create(ProtocolRouter connection) {
        return new AppSender(connection, new AppReceiver(connection));
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    static class AppReceiver extends StreamReceiver {
        private final ProtocolRouter connection;
        Protocol lastPacket = null;

        AppReceiver(ProtocolRouter connection) {
            this.connection = connection;
        }

        @Override
        public void onChunk(Stream stream, ByteBuffer frameBuf) throws Exception {
            if (frameBuf.hasRemaining()) {
                // A chunk ending in the delimiter is a header. The delimiter byte is cut off by
                // limit - 1 and the rest is decoded with the default charset. Data arriving before
                // any header is dispatched with a null header.
                if (VarInt.isControlFrame(frameBuf)) {
                    lastPacket = Protocol.parse(new String(frameBuf.array(), 0, frameBuf.limit() - 1));
                    connection.dispatchStart(stream, lastPacket);
                } else {
                    connection.dispatchWithData(stream, lastPacket, frameBuf.array());
                }
            }
        }

        public Protocol getLastPacket() {
            return lastPacket;
        }
    }

    @Override
    public void onFinished(Stream stream) {
        // The header passed on is read after the reset.
        receiver.reset();
        connection.dispatchClose(stream, receiver.getLastPacket());
    }

    @Override
    public void onClosed(Stream stream) {
        receiver.reset();
        connection.dispatchReset(stream, receiver.getLastPacket());
    }

    private boolean sameAs(Object o) {
        if (o == null) {
            return false;
        }
        Class<?> type = o.getClass();
        if (AppSender.class != type) {
            return false;
        }
        return Arrays.equals(fields(), ((AppSender) o).fields());
    }

    private Object[] fields() {
        return new Object[]{connection, receiver};
    }

    @Override
    public final boolean equals(Object o) {
        return sameAs(o);
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(AppSender.class, fields());
    }

    @Override
    public final String toString() {
        return ObjectFormatter.format(fields(), AppSender.class, "f;g");
    }
}
