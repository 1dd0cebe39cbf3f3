package unnamed;

import kotlin.jvm.functions.Function1;

/** Kotlin's Function1, as the R8-merged podcast intent classes implement it. */
public interface UnaryFunction extends Function1<Object, Object> {
}
