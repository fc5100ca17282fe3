/*
 * Stream handler for streams that must stay silent: it ignores finish and close, and any data with
 * bytes remaining closes the whole connection with APPLICATION_ERROR.
 */
package net.renvatec;

import androidx.annotation.NonNull;

import quic.QuicConnection;
import quic.ProtocolException;
import quic.Stream;
import quic.StreamHandler;

import java.nio.ByteBuffer;

import io.lanvirel.core.ProtocolUtils;

public class ErrorStreamHandler implements StreamHandler {

    private void closeWithApplicationError(@NonNull QuicConnection connection) {
        connection.closeWithError(ProtocolException.ErrorCode.APPLICATION_ERROR);
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public void onFinished(@NonNull Stream stream) {
    }

    @Override
    public void onClosed(@NonNull Stream stream) {
    }

    @Override
    public void onData(@NonNull Stream stream, @NonNull ByteBuffer data) {
        // no data should be received here
        if (data.hasRemaining()) {
            // Only the inbound flag is logged, not the data, before the connection is closed; an
            // empty buffer causes neither.
            ProtocolUtils.logWarning("Stream kind " + stream.isInbound());
            closeWithApplicationError(stream.getConnection());
        }
    }
}
