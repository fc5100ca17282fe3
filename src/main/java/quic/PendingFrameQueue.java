/*
 * A concurrent deque of PendingFrame entries. enqueue and pushFront wrap an already-built frame,
 * using its payload length as the limit and a function that returns that frame whatever it is
 * given. enqueueFunction stores the caller's function with an explicit maximum length. pollFor
 * takes the first entry from the head whose limit fits, and leaves entries that are too large in
 * place.
 */
package quic;

import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Function;

final class PendingFrameQueue {
    private final Deque queue = new ConcurrentLinkedDeque();

    void enqueue(QuicFrame frame) {
        this.queue.addLast(new PendingFrame(frame.getPayloadLength(), limit -> frame));
    }

    void pushFront(QuicFrame frame) {
        // Putting the entry at the head means pollFor tries it before anything already queued.
        this.queue.addFirst(new PendingFrame(frame.getPayloadLength(), limit -> frame));
    }

    void enqueueFunction(Function pendingFrameConstructor, int maxFrameLength) {
        this.queue.addLast(new PendingFrame(maxFrameLength, pendingFrameConstructor));
    }

    public void clear() {
        this.queue.clear();
    }

    public PendingFrame pollFor(int maxFrameLength) {
        // A zero or negative budget returns null without scanning.
        if (maxFrameLength < 1) {
            return null;
        }

        // Entries that don't fit are skipped, not removed. For example, with limits [500, 100],
        // pollFor(200) removes and returns the 100 entry and leaves 500 at the head.
        for (Iterator iterator = this.queue.iterator(); iterator.hasNext(); ) {
            PendingFrame frame = (PendingFrame) iterator.next();
            if (frame.getLimit() <= maxFrameLength) {
                iterator.remove();
                return frame;
            }
        }

        return null;
    }

    boolean hasPending() {
        return !this.queue.isEmpty();
    }
}
