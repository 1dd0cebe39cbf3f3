/*
 * Function reference to Iterable.iterator() usable as a Function1: the shared INSTANCE casts its
 * argument to Iterable, rejects null, and returns that iterable's iterator.
 */
package unnamed;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class IterableIteratorFunction extends FunctionReferenceImpl implements Function1 {
    /**
     * The arguments describe the reference: one parameter, owner Iterable, name and JVM signature.
     */
    public static final IterableIteratorFunction INSTANCE = new IterableIteratorFunction(1,
            Iterable.class, "iterator", "iterator()Ljava/util/Iterator;", 0);

    public IterableIteratorFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object p1) {
        Iterable iterable = (Iterable) p1;
        Intrinsics.checkNotNullParameter(iterable, "p0");
        return iterable.iterator();
    }
}
