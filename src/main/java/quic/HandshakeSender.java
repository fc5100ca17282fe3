/*
 * Feeds handshake stream data to a ConnectionListener. onData passes each buffer through
 * StreamReceiver.process into a HandshakeReceiver. That receiver hands the listener the backing
 * array of every non-empty, non-control payload and ignores control frames. On finish or close the
 * codec is reset before the listener is told. Any failure aborts the stream and then reports the
 * error through fail.
 */
package quic;

import base.ExtensionBase;

import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import util.HashUtil;
import util.ObjectFormatter;

public final class HandshakeSender extends ExtensionBase implements StreamHandler {
    private final ConnectionListener listener;
    private final StreamReceiver codec;

    public HandshakeSender(ConnectionListener listener, StreamReceiver codec) {
        this.listener = listener;
        this.codec = codec;
    }

    public static HandshakeSender create(ConnectionListener listener) {
        return new HandshakeSender(listener, new HandshakeReceiver(listener));
    }

    static class HandshakeReceiver extends StreamReceiver {
        private final ConnectionListener listener;

        HandshakeReceiver(ConnectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMessage(Stream stream, ByteBuffer payload) {
            // Passes the whole backing array, not only the bytes between position and limit.
            if (payload.hasRemaining() && !VarInt.isControlFrame(payload)) {
                listener.onMessage(stream, payload.array());
            }
        }
    }

    @Override
    public void onData(Stream stream, ByteBuffer frameBuf) {
        // Unlike AppSender, a failure here also resets the codec and reaches the listener's
        // onError after the abort.
        try {
            StreamReceiver.process(codec, stream, frameBuf);
        } catch (UnknownServiceException e) {
            stream.abort(100);
            fail(e);
        } catch (Throwable e) {
            stream.abort(500);
            fail(e);
        }
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public void onFinished(Stream stream) {
        codec.reset();
        listener.onFinished(stream);
    }

    @Override
    public void onClosed(Stream stream) {
        codec.reset();
        listener.onClosed(stream);
    }

    /**
     * Resets the codec before notifying the listener, in the same order as finish and close.
     */
    public void fail(Throwable t) {
        codec.reset();
        listener.onError(t);
    }

    private boolean sameAs(Object o) {
        if (o == null) {
            return false;
        }
        Class<?> type = o.getClass();
        if (HandshakeSender.class != type) {
            return false;
        }
        return Arrays.equals(fields(), ((HandshakeSender) o).fields());
    }

    private Object[] fields() {
        return new Object[]{listener, codec};
    }

    @Override
    public final boolean equals(Object o) {
        return sameAs(o);
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(HandshakeSender.class, fields());
    }

    @Override
    public final String toString() {
        return ObjectFormatter.format(fields(), HandshakeSender.class, "listener;codec");
    }
}
