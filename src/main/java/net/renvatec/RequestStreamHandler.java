/*
 * Per-stream handler that forwards incoming data to its connection's RequestProcessor.
 */
package net.renvatec;

import androidx.annotation.NonNull;

import quic.Stream;
import quic.StreamHandler;

import java.nio.ByteBuffer;

public final class RequestStreamHandler implements StreamHandler {

    private final RequestProcessor processor;

    public RequestStreamHandler(@NonNull RequestProcessor processor){
        this.processor = processor;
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
        // Empty buffers are dropped here, so the processor only parses calls that carry at least
        // one byte.
        if (data.hasRemaining()) {
            processor.onData(stream, data);
        }
    }
}
