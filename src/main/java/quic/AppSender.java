/*
 * Routes framed messages on streams to a protocol router. onData hands each buffer to
 * StreamReceiver.process with one AppReceiver shared by every stream. That receiver either starts
 * a protocol from a control frame or forwards data under the protocol last started. Finish and
 * close reset the receiver and report the stream to the router. Failures abort the stream, with
 * one code for UnknownServiceException and another for anything else.
 */
package quic;

import base.ExtensionBase;

import java.net.UnknownServiceException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import util.HashUtil;
import util.ObjectFormatter;

import io.lanvirel.core.ProtocolRouter;
import io.lanvirel.core.Protocol;

public final class AppSender extends ExtensionBase implements StreamHandler {
    private final ProtocolRouter router;
    private final AppReceiver receiver;

    public AppSender(ProtocolRouter router, AppReceiver receiver) {
        this.router = router;
        this.receiver = receiver;
    }

    @Override
    public void onData(Stream stream, ByteBuffer frameBuf) {
        // Any throwable, not only exceptions, is turned into an abort rather than propagated to
        // the caller.
        try {
            StreamReceiver.process(receiver, stream, frameBuf);
        } catch (UnknownServiceException e) {
            stream.abort(100);
        } catch (Throwable t) {
            stream.abort(500);
        }
    }

    public static AppSender create(ProtocolRouter router) {
        return new AppSender(router, new AppReceiver(router));
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    static class AppReceiver extends StreamReceiver {
        private final ProtocolRouter router;
        /**
         * Shared across all streams: data frames use whatever protocol the most recent control
         * frame set, and null before any control frame arrives.
         */
        Protocol lastProtocol = null;

        AppReceiver(ProtocolRouter router) {
            this.router = router;
        }

        @Override
        public void onMessage(Stream stream, ByteBuffer frameBuf) throws Exception {
            if (frameBuf.hasRemaining()) {
                if (VarInt.isControlFrame(frameBuf)) {
                    // Reads the backing array from index 0 up to one byte short of the limit, so
                    // the frame's last byte is left out of the name.
                    lastProtocol = Protocol.parse(new String(frameBuf.array(), 0, frameBuf.limit() - 1));
                    router.dispatchStart(stream, lastProtocol);
                } else {
                    router.dispatchWithData(stream, lastProtocol, frameBuf.array());
                }
            }
        }

        public Protocol getLastProtocol() {
            return lastProtocol;
        }
    }

    @Override
    public void onFinished(Stream stream) {
        receiver.reset();
        router.dispatchClose(stream, receiver.getLastProtocol());
    }

    @Override
    public void onClosed(Stream stream) {
        receiver.reset();
        router.dispatchReset(stream, receiver.getLastProtocol());
    }

    /**
     * Equal only to an object of exactly this class whose router and receiver are equal element by
     * element.
     */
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
        return new Object[]{router, receiver};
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
        return ObjectFormatter.format(fields(), AppSender.class, "router;receiver");
    }
}
