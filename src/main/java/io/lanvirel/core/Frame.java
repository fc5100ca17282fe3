/*
 * Pairs a short type code with a payload. ofType attaches the shared empty array, ofTypeWithData
 * rejects a null payload, and the constructor itself checks nothing.
 */
package io.lanvirel.core;

import java.util.Objects;

public record Frame(short type, byte[] data) {


    public Frame(short type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public static Frame ofType(short type) {
        return new Frame(type, ProtocolUtils.EMPTY_BYTES);
    }

    public static Frame ofTypeWithData(short type, byte[] data) {
        Objects.requireNonNull(data);
        return new Frame(type, data);
    }

}
