package quic;

import base.ExtensionBase;

import java.util.Arrays;

import io.lanvirel.core.NetworkMode;
import util.HashUtil;
import util.ObjectFormatter;

public final class TransportParameters extends ExtensionBase {
   private final NetworkMode version;
   private final int maxStreamsBidi;
   private final int initialMaxData;
   private final int initialMaxStreamData;
   private final int ackDelayExponent;
   private final int maxAckDelay;
   private final int idleTimeout;
   private final int activeConnIdLimit;

   public TransportParameters(NetworkMode v, int streamsBidi, int dataMax, int streamDataMax, int ackExp, int ackDelayMax, int idleMax, int connIdLimit) {
      this.version = v;
      this.maxStreamsBidi = streamsBidi;
      this.initialMaxData = dataMax;
      this.initialMaxStreamData = streamDataMax;
      this.ackDelayExponent = ackExp;
      this.maxAckDelay = ackDelayMax;
      this.idleTimeout = idleMax;
      this.activeConnIdLimit = connIdLimit;
   }

   private Object[] fields() {
      return new Object[]{this.version, this.maxStreamsBidi, this.initialMaxData, this.initialMaxStreamData,
            this.ackDelayExponent, this.maxAckDelay, this.idleTimeout, this.activeConnIdLimit};
   }

   public static TransportParameters forLanvirel(int maxStreamsBidi) {
      return new TransportParameters(NetworkMode.lanvirel, maxStreamsBidi, 786432, 524288, 5, 256, 2147483647, 2147483647);
   }

   public static TransportParameters forPns(int maxStreamsBidi) {
      return new TransportParameters(NetworkMode.pns, maxStreamsBidi, 786432, 1024, 3, 256, 3, 2147483647);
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

   public NetworkMode getVersion() {
      return this.version;
   }

   public int getInitialMaxData() {
      return this.initialMaxData;
   }

   public int getInitialMaxStreamData() {
      return this.initialMaxStreamData;
   }

   public int getMaxAckDelay() {
      return this.maxAckDelay;
   }

   public int getAckDelayExponent() {
      return this.ackDelayExponent;
   }

   public int getMaxStreamsBidi() {
      return this.maxStreamsBidi;
   }

   public int getActiveConnIdLimit() {
      return this.activeConnIdLimit;
   }

   public int getIdleTimeout() {
      return this.idleTimeout;
   }

   @Override
   public final String toString() {
      return ObjectFormatter.format(this.fields(), TransportParameters.class, "f;g;h;i;j;k;l;m");
   }
}
