package quic;

import base.ExtensionBase;

import java.util.Arrays;

import util.HashUtil;
import util.ObjectFormatter;

final class ConnectionIdEntry2 extends ExtensionBase {
   private final OutgoingPacket connectionId;
   private final long timestamp;
   private final int sequence;

   ConnectionIdEntry2(OutgoingPacket connId, long sentMillis, int index) {
      this.connectionId = connId;
      this.timestamp = sentMillis;
      this.sequence = index;
   }

   private Object[] fields() {
      return new Object[]{this.connectionId, this.timestamp, this.sequence};
   }

   @Override
   public final boolean equals(Object o) {
      if (o == null || ConnectionIdEntry2.class != o.getClass()) {
         return false;
      }
      return Arrays.equals(this.fields(), ((ConnectionIdEntry2) o).fields());
   }

   @Override
   public final int hashCode() {
      return HashUtil.hash(ConnectionIdEntry2.class, this.fields());
   }

   public OutgoingPacket getConnectionId() {
      return this.connectionId;
   }

   public int getSequence() {
      return this.sequence;
   }

   public long getTimestamp() {
      return this.timestamp;
   }

   @Override
   public final String toString() {
      return ObjectFormatter.format(this.fields(), ConnectionIdEntry2.class, "f;g;h");
   }
}
