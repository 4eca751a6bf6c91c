package ads

import ads.errors.AdErrorType
import ads.errors.AdException

/** A VAST failure with the document's `<Error>` URLs to ping. */
class VastException(type: AdErrorType, val errorUrls: List<String> = emptyList()) : AdException(type)
