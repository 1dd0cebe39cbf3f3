package unnamed;

import kotlin.jvm.functions.Function1;

/** Kotlin's Function1, as the title page's page-load reducer implements it. */
public interface IntentBlock extends Function1<Object, Object> {
}
