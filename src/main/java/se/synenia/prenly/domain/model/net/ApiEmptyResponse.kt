/*
 * Result types of requests with no body: Success, or Failure with an ApiError.
 */
package se.synenia.prenly.domain.model.net

/** Why a request failed: its message, and the HTTP status when there was one. */
data class ApiError(val message: String?, val httpStatus: Int? = null)

/** The outcome of a request that returns nothing: success, or the error that ended it. */
sealed class ApiEmptyResponse {
    data object Success : ApiEmptyResponse()

    data class Failure(val error: ApiError) : ApiEmptyResponse()

    companion object {
        @JvmStatic
        fun failure(error: ApiError): ApiEmptyResponse = Failure(error)
    }
}
