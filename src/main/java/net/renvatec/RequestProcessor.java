/*
 * Answers request-response exchanges on one connection. getFunction gives a factory that wraps
 * each stream in a RequestStreamHandler pointing back here; onData then rejects inbound streams
 * and answers the others. A request is a 2-byte message id, a varint payload length and exactly
 * that many payload bytes. It is wrapped with the peer id in a Handshake, and the converter turns
 * it into a response frame. The response is written as a 2-byte type, a varint body length and the
 * body, and any failure becomes a 400 reply.
 */
package net.renvatec;

import androidx.annotation.NonNull;

import quic.CipherProvider;
import quic.ConnectionContext;
import quic.ProtocolException;
import quic.Stream;
import quic.StreamHandler;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.function.Function;

import io.lanvirel.core.Converter;
import io.lanvirel.core.Frame;
import io.lanvirel.core.Handshake;
import io.lanvirel.core.ProtocolUtils;

public final class RequestProcessor implements CipherProvider {

    private final ConnectionContext connection;
    private final Converter converter;


    public RequestProcessor(@NonNull ConnectionContext connection,
                            @NonNull Converter converter) {
        this.connection = connection;
        this.converter = converter;

    }
    @Override
    public Function getFunction() {
        return (Function<Stream, StreamHandler>) stream -> createStreamHandler(stream);
    }

    private static void sendBadRequest(@NonNull Stream stream) {
        // 400 for (Bad Request)
        stream.write(true, encodeResponseHeader((short) 400, 0));
    }

    private void handleRequest(@NonNull Stream stream, @NonNull ByteBuffer data) {
        try {
            stream.write(true, buildResponse(data));
        } catch (Throwable throwable) {
            // Any error while parsing or converting, such as a short buffer or a null body, resets
            // the stream with code 400 and then writes a 400 header.
            ProtocolUtils.logError(throwable);
            stream.sendReset(400);
            sendBadRequest(stream);
        }

    }

    @NonNull
    private ByteBuffer[] buildResponse(@NonNull ByteBuffer data) {
        ByteBuffer[] buffers = new ByteBuffer[2];
        short messageID = data.getShort();
        int payloadLength = ProtocolUtils.readVarint(data);
        // Example: after the id, a varint 5 followed by 5 bytes passes; a varint 7 with only 5
        // bytes left fails here.
        ProtocolUtils.require(payloadLength >= 0 && payloadLength <= data.remaining(),
                "Invalid payload length");
        byte[] payload = new byte[payloadLength];
        data.get(payload);
        // Each call is parsed on its own, so a whole request must arrive in one onData call with
        // nothing after it.
        ProtocolUtils.require(!data.hasRemaining(), "Still data available");
        Handshake request = new Handshake(connection.getPeerId(), messageID, payload);
        Frame frame = converter.convert(request);
        byte[] responseBody = frame.data();
        Objects.requireNonNull(responseBody);
        buffers[0] = encodeResponseHeader(frame.type(), responseBody.length);
        buffers[1] = ByteBuffer.wrap(responseBody);
        return buffers;
    }

    @NonNull
    static ByteBuffer encodeResponseHeader(short type, int length) {
        long size = length;
        // Two bytes for the type plus the varint's size fill the buffer exactly, so rewind leaves
        // the whole header ready to write.
        ByteBuffer buff = ByteBuffer.allocate(ProtocolUtils.varintLength(size) + 2);
        buff.putShort(type);

        ProtocolUtils.writeVarint(buff, size);
        buff.rewind();
        return buff;
    }


    private StreamHandler createStreamHandler(@NonNull Stream stream) {
        return new RequestStreamHandler(this);
    }

    /**
     * A request is answered on the stream it came on; data on an inbound stream, one the peer
     * opened for sending only, closes the whole connection.
     */
    public void onData(@NonNull Stream stream, @NonNull ByteBuffer data) {
        if (stream.isInbound()) {
            rejectStream(stream);
        } else {
            handleRequest(stream, data);
        }
    }


    void rejectStream(@NonNull Stream stream) {
        stream.getConnection().closeWithError(ProtocolException.ErrorCode.APPLICATION_ERROR);
    }
}
