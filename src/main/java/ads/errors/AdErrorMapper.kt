/*
 * Converts any throwable into a typed AdException for error reporting.
 */
package ads.errors

import app.analytics.HttpStatusException
import kotlinx.coroutines.TimeoutCancellationException
import java.io.IOException

object AdErrorMapper {
    /**
     * AdExceptions pass through as they are; timeouts and HTTP or I/O failures map to their own
     * types, and everything else becomes AdRenderingError.
     */
    fun map(throwable: Throwable): AdException = when (throwable) {
        is AdException -> throwable
        is TimeoutCancellationException -> AdException(AdErrorType.LoadTimeout, throwable.message)
        is HttpStatusException, is IOException -> AdException(AdErrorType.HttpRequestError, throwable.message)
        else -> AdException(AdErrorType.AdRenderingError, throwable.message)
    }
}
