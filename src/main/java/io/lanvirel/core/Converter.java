/*
 * Single-method contract that maps a Handshake value to a Frame.
 */
package io.lanvirel.core;

public interface Converter {
    Frame convert(Handshake handshake);
}
