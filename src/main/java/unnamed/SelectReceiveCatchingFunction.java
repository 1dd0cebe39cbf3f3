package unnamed;

import java.util.concurrent.atomic.AtomicLongFieldUpdater;

/**
 * Shared reference to BufferedChannel.processResultSelectReceiveCatching, which takes three
 * arguments.
 */
public final class SelectReceiveCatchingFunction extends FunctionReferenceImpl implements Function3 {
   public static final SelectReceiveCatchingFunction INSTANCE = new SelectReceiveCatchingFunction(3, BufferedChannel.class, "processResultSelectReceiveCatching", "processResultSelectReceiveCatching(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", 0);

   public SelectReceiveCatchingFunction(int arity, Class owner, String name, String signature, int flags) {
      super(arity, owner, name, signature, flags);
   }

   @Override
   public final Object invoke(Object channel, Object select, Object selectResult) {
      BufferedChannel bufferedChannel = (BufferedChannel)channel;
      AtomicLongFieldUpdater updater = BufferedChannel.b;
      // A closed channel yields a closed result carrying its cause
      if (selectResult == BufferedChannelKt.l) {
         Throwable cause = bufferedChannel.o();
         selectResult = new ClosedChannelResult(cause);
      }
      return new ChannelResult(selectResult);
   }
}
