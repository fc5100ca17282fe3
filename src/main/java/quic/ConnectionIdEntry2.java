/*
 * Immutable record of an outgoing packet, the millisecond time it was sent and its size. equals,
 * hashCode and toString all read the same fields() array, so equal entries always hash and print
 * alike.
 */
package quic;

import base.ExtensionBase;

import java.util.Arrays;

import util.HashUtil;
import util.ObjectFormatter;

final class ConnectionIdEntry2 extends ExtensionBase {
   private final OutgoingPacket packet;
   private final long timestamp;
   private final int size;

   ConnectionIdEntry2(OutgoingPacket packet, long sentMillis, int size) {
      this.packet = packet;
      this.timestamp = sentMillis;
      this.size = size;
   }

   /**
    * Order here must match the "packet;timestamp;size" names passed to the formatter in toString.
    */
   private Object[] fields() {
      return new Object[]{this.packet, this.timestamp, this.size};
   }

   @Override
   public final boolean equals(Object o) {
      // The exact class is compared, so null or any other type yields false before fields are
      // read.
      if (o == null || ConnectionIdEntry2.class != o.getClass()) {
         return false;
      }
      // Arrays.equals compares element by element with equals, so packets match by
      // OutgoingPacket.equals and the boxed time and size by value.
      return Arrays.equals(this.fields(), ((ConnectionIdEntry2) o).fields());
   }

   @Override
   public final int hashCode() {
      return HashUtil.hash(ConnectionIdEntry2.class, this.fields());
   }

   public OutgoingPacket getPacket() {
      return this.packet;
   }

   public int getSize() {
      return this.size;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   @Override
   public final String toString() {
      return ObjectFormatter.format(this.fields(), ConnectionIdEntry2.class, "packet;timestamp;size");
   }
}
