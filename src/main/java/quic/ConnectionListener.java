/*
 * Callback contract for stream events (error, finish, close, message), plus two static helpers
 * that open a stream on a connection. One opens it with a handler that ignores lifecycle events
 * and rejects data. The other works only in lanvirel mode and wraps the caller's listener with
 * HandshakeSender.create before opening. NoOpConnectionListener is that do-nothing handler, and it
 * compares equal to every other instance.
 */
package quic;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import base.ExtensionBase;
import io.lanvirel.core.NetworkMode;
import util.HashUtil;
import util.ObjectFormatter;

public interface ConnectionListener {
   static Stream openStream(QuicConnection connection) throws InterruptedException, TimeoutException {
      NoOpConnectionListener handler = new NoOpConnectionListener();
      // The no-op handler throws if data ever arrives, so this form suits streams that are only
      // written to.
      return connection.openStream(handler, true);
   }

   static Stream openStream(QuicConnection connection, ConnectionListener listener) throws InterruptedException, TimeoutException {
      NetworkMode mode = connection.getMode();
      // Any mode other than lanvirel is refused with an InterruptedException, not a protocol
      // error, so callers see it as an interruption.
      if (mode != NetworkMode.lanvirel) {
         throw new InterruptedException("not supported alpn");
      } else {
         StreamHandler handler = HandshakeSender.create(listener);
         return connection.openStream(handler, true);
      }
   }

   void onError(Throwable error);

   void onFinished(Stream stream);

   void onClosed(Stream stream);

   void onMessage(Stream stream, byte[] data);

   /**
    * Stateless stream handler: finish and close are ignored, and fields() is empty.
    */
   public static final class NoOpConnectionListener extends ExtensionBase implements StreamHandler {
      private Object[] fields() {
         return new Object[0];
      }

      @Override
      public boolean isBlocking() {
         return true;
      }

      @Override
      public void onFinished(Stream stream) {
      }

      @Override
      public void onClosed(Stream stream) {
      }

      @Override
      public void onData(Stream stream, ByteBuffer data) {
         // Reaching this means data arrived on a stream opened with this handler, which the helper
         // above does not expect.
         throw new IllegalStateException("should never be invoked");
      }

      @Override
      public final boolean equals(Object o) {
         if (o == null || NoOpConnectionListener.class != o.getClass()) {
            return false;
         }
         // Both arrays are empty, so any two instances are equal and share one hash.
         return Arrays.equals(this.fields(), ((NoOpConnectionListener) o).fields());
      }

      @Override
      public final int hashCode() {
         return HashUtil.hash(NoOpConnectionListener.class, this.fields());
      }

      @Override
      public final String toString() {
         return ObjectFormatter.format(this.fields(), NoOpConnectionListener.class, "");
      }
   }
}
