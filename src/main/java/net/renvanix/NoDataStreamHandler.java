/*
 * Stream handler for streams that must carry no payload: start, close and reset are ignored, and
 * data is tolerated only when empty.
 */
package net.renvanix;

import androidx.annotation.NonNull;

import quic.Stream;

import io.lanvirel.core.StreamHandler;

public final class NoDataStreamHandler implements StreamHandler {


    @Override
    public void onStart(@NonNull Stream stream) {

    }

    @Override
    public void onClose(@NonNull Stream stream) {
    }

    @Override
    public void onData(@NonNull Stream stream, @NonNull byte[] data) throws Exception {
        // Any non-empty payload throws, and the bytes are decoded as text in the default charset
        // for the message.
        if (data.length > 0) {
            throw new Exception("not expected data received for multistream " + new String(data));
        }
    }

    @Override
    public void onReset(@NonNull Stream stream) {
    }


}
