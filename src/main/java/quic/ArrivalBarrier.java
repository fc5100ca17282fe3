/*
 * Counts calls and runs the task only when the count equals a threshold that then doubles. The
 * method is synchronized, so reading, comparing and doubling happen as one step across threads.
 */
package quic;

import java.util.concurrent.atomic.AtomicInteger;

// Runs the task on the 1st, 2nd, 4th, 8th, ... call.
final class ArrivalBarrier {
   private final AtomicInteger expected;
   private final AtomicInteger arrived;

   ArrivalBarrier() {
      this.expected = new AtomicInteger(1);
      this.arrived = new AtomicInteger(0);
   }

   public synchronized void runWhenAllArrived(Runnable task) {
      int current = this.arrived.incrementAndGet();
      int targetCount = this.expected.get();
      if (current == targetCount) {
         task.run();
         // Doubling after the task means the next run needs as many further calls as have happened
         // so far. For example, 4 becomes 8, so calls 5 to 7 are skipped.
         this.expected.updateAndGet((n) -> n * 2);
      }

   }
}
