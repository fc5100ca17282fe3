/*
 * An immutable pair of a byte limit and a function that yields a frame, as stored by
 * PendingFrameQueue. equals, hashCode and toString are all computed from the same components()
 * array of limit and handler. Two entries are therefore equal only when the limits match and the
 * handlers are equal by their own equals.
 */
package quic;

import base.ExtensionBase;

import java.util.Arrays;
import java.util.function.Function;

import util.HashUtil;
import util.ObjectFormatter;

final class PendingFrame extends ExtensionBase {
    private final int limit;
    private final Function handler;

    PendingFrame(int limit, Function handler) {
        this.limit = limit;
        this.handler = handler;
    }

    public int getLimit() {
        return this.limit;
    }

    public Function getHandler() {
        return this.handler;
    }

    private boolean equalsImpl(Object o) {
        if (o == null) {
            return false;
        } else {
            Class type = o.getClass();
            // Only an object of exactly this class can compare equal.
            if (PendingFrame.class != type) {
                return false;
            } else {
                return Arrays.equals(this.components(), ((PendingFrame) o).components());
            }
        }
    }

    private Object[] components() {
        return new Object[]{this.limit, this.handler};
    }

    @Override
    public final boolean equals(Object o) {
        return this.equalsImpl(o);
    }

    @Override
    public final int hashCode() {
        return HashUtil.hash(PendingFrame.class, this.components());
    }

    @Override
    public final String toString() {
        return ObjectFormatter.format(this.components(), PendingFrame.class, "limit;handler");
    }
}
