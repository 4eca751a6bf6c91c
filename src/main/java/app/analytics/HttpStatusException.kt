package app.analytics

/** A non-2xx answer; the message is the status description. */
class HttpStatusException(message: String) : Exception(message)
