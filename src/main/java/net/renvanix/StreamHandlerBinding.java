/*
 * Holds the function that maps each stream of a connection to its stream handler and returns it
 * unchanged from getFunction.
 */
package net.renvanix;

import androidx.annotation.NonNull;

import quic.CipherProvider;

import java.util.function.Function;

public class StreamHandlerBinding implements CipherProvider {

    private final Function handlerFactory;

    public StreamHandlerBinding(@NonNull Function handlerFactory) {
        this.handlerFactory = handlerFactory;
    }

    
    @Override
    public Function getFunction() {
        return handlerFactory;
    }
}
