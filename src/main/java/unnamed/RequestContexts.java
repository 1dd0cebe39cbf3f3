/*
 * Gives a Ktor request a coroutine Job as its execution context, so Java callers can set it.
 */
package unnamed;

import io.ktor.client.request.HttpRequestBuilder;
import kotlinx.coroutines.Job;

/** HttpRequestBuilder's executionContext setter, internal to Ktor, reached by its JVM name. */
final class RequestContexts {
    static void set(HttpRequestBuilder request, Job job) {
        request.setExecutionContext$ktor_client_core(job);
    }
}
