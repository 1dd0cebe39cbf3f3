/*
 * Singleton function reference to BufferedChannel.processResultSelectReceiveCatching. invoke
 * ignores its select argument and converts the raw select result; the channel-closed marker is
 * first replaced by a Closed result carrying the channel's close cause, and the result is then
 * boxed.
 */
package unnamed;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.BufferedChannelKt;
import kotlinx.coroutines.channels.ChannelResult;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public final class SelectReceiveCatchingFunction extends FunctionReferenceImpl implements Function3 {
   /**
    * Arity 3 matches the three-argument invoke below.
    */
   public static final SelectReceiveCatchingFunction INSTANCE = new SelectReceiveCatchingFunction(3, BufferedChannel.class, "processResultSelectReceiveCatching", "processResultSelectReceiveCatching(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", 0);

   public SelectReceiveCatchingFunction(int arity, Class owner, String name, String signature, int flags) {
      super(arity, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object channel, Object select, Object selectResult) {
      BufferedChannel bufferedChannel = (BufferedChannel)channel;
      // A closed channel yields a closed result carrying its cause
      if (selectResult == BufferedChannelKt.getCHANNEL_CLOSED()) {
         Throwable cause = ChannelResults.closeCause(bufferedChannel);
         selectResult = new ChannelResult.Closed(cause);
      }
      return ChannelResults.box(selectResult);
   }
}
