package io.lanvirel.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The handler registered for each protocol. Every connection's router reads it, so it is safe to
 * read while handlers are registered.
 */
public final class HandlerTable extends ConcurrentHashMap<Protocol, StreamHandler> {
}
