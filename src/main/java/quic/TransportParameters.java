/*
 * Immutable set of a client's starting transport values: mode, initial RTT, flow and stream
 * limits, idle timeout and connection-id limit. Two factories give fixed values for the lanvirel
 * and pns modes. QuicClientConnection reads the mode, initial RTT and max data directly and hands
 * the rest to ConnectionSettings.createInitial. equals, hashCode and toString all use fields(), so
 * they stay consistent.
 */
package quic;

import base.ExtensionBase;

import java.util.Arrays;

import io.lanvirel.core.NetworkMode;
import util.HashUtil;
import util.ObjectFormatter;

public final class TransportParameters extends ExtensionBase {
   private final NetworkMode mode;
   private final int initialRtt;
   private final int initialMaxData;
   private final int initialMaxStreamDataUni;
   private final int initialMaxStreamsBidi;
   private final int initialMaxStreamsUni;
   private final int idleTimeout;
   private final int activeConnIdLimit;

   public TransportParameters(NetworkMode mode, int initialRtt, int initialMaxData, int initialMaxStreamDataUni,
                              int initialMaxStreamsBidi, int initialMaxStreamsUni, int idleTimeout, int activeConnIdLimit) {
      this.mode = mode;
      this.initialRtt = initialRtt;
      this.initialMaxData = initialMaxData;
      this.initialMaxStreamDataUni = initialMaxStreamDataUni;
      this.initialMaxStreamsBidi = initialMaxStreamsBidi;
      this.initialMaxStreamsUni = initialMaxStreamsUni;
      this.idleTimeout = idleTimeout;
      this.activeConnIdLimit = activeConnIdLimit;
   }

   private Object[] fields() {
      // Order here must match the semicolon-separated names in toString.
      return new Object[]{this.mode, this.initialRtt, this.initialMaxData, this.initialMaxStreamDataUni,
            this.initialMaxStreamsBidi, this.initialMaxStreamsUni, this.idleTimeout, this.activeConnIdLimit};
   }

   public static TransportParameters forLanvirel(int initialRtt) {
      // Both factories use 786432 for max data and 256 uni streams, and set the id limit to
      // Integer.MAX_VALUE. Lanvirel also sets the idle timeout to Integer.MAX_VALUE, with 524288
      // per uni stream and 5 bidi streams.
      return new TransportParameters(NetworkMode.lanvirel, initialRtt, 786432, 524288, 5, 256, Integer.MAX_VALUE, Integer.MAX_VALUE);
   }

   public static TransportParameters forPns(int initialRtt) {
      // Compared with lanvirel, pns allows only 1024 per uni stream and 3 bidi streams, and uses
      // an idle timeout of 3.
      return new TransportParameters(NetworkMode.pns, initialRtt, 786432, 1024, 3, 256, 3, Integer.MAX_VALUE);
   }

   @Override
   public final boolean equals(Object o) {
      if (o == null || TransportParameters.class != o.getClass()) {
         return false;
      }
      return Arrays.equals(this.fields(), ((TransportParameters) o).fields());
   }

   @Override
   public final int hashCode() {
      return HashUtil.hash(TransportParameters.class, this.fields());
   }

   public NetworkMode getMode() {
      return this.mode;
   }

   public int getInitialMaxData() {
      return this.initialMaxData;
   }

   public int getInitialMaxStreamDataUni() {
      return this.initialMaxStreamDataUni;
   }

   public int getInitialMaxStreamsUni() {
      return this.initialMaxStreamsUni;
   }

   public int getInitialMaxStreamsBidi() {
      return this.initialMaxStreamsBidi;
   }

   public int getInitialRtt() {
      return this.initialRtt;
   }

   public int getActiveConnIdLimit() {
      return this.activeConnIdLimit;
   }

   public int getIdleTimeout() {
      return this.idleTimeout;
   }

   @Override
   public final String toString() {
      // Adding a field means updating both this name list and fields() in the same order.
      return ObjectFormatter.format(this.fields(), TransportParameters.class, "mode;initialRtt;initialMaxData;"
            + "initialMaxStreamDataUni;initialMaxStreamsBidi;initialMaxStreamsUni;idleTimeout;activeConnIdLimit");
   }
}
