package net.renvatec;

import androidx.annotation.NonNull;

import quic.Stream;
import quic.StreamListener;

import java.nio.ByteBuffer;

public final class RequestStreamHandler implements StreamListener {

    private final RequestProcessor processor;

    public RequestStreamHandler(@NonNull RequestProcessor processor){
        this.processor = processor;
    }


    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onStart(@NonNull Stream stream) {
    }

    @Override
    public void onClose(@NonNull Stream stream) {
    }

    /**
     * Empty chunks are ignored. Each non-empty chunk is handed on and treated as one complete
     * request.
     */
    @Override
    public void onData(@NonNull Stream stream, @NonNull ByteBuffer data) {
        if (data.hasRemaining()) {
            processor.onData(stream, data);
        }
    }
}
