package ads.messages

import ads.errors.AdErrorType
import ads.errors.AdException

/** The text a failed bid token hands to AdnBidTokenCallback.onComplete. */
object ErrorMessages {
    fun fromType(type: AdErrorType): String = "error: ${type.name}"

    fun fromThrowable(t: Throwable): String =
        if (t is AdException) fromType(t.type) else "error: ${t.message ?: t.javaClass.simpleName}"
}
