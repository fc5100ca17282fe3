package io.lanvirel.core;

import androidx.annotation.NonNull;

import quic.Stream;

/**
 * Serves one protocol on the streams that speak it. One instance serves every stream, so any
 * state is kept per stream.
 */
public interface StreamHandler {

    /**
     * The stream has started speaking this protocol.
     */
    void onStart(@NonNull Stream stream);

    /**
     * The peer has ended its data (FIN).
     */
    void onClose(@NonNull Stream stream);

    void onData(@NonNull Stream stream, @NonNull byte[] data) throws Exception;

    /**
     * The stream was terminated.
     */
    void onReset(@NonNull Stream stream);
}
