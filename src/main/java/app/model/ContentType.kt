package app.model

/** Kind of a downloaded ad asset. */
enum class ContentType { Image, Video }
