package ads.errors

/** An AdException whose [debugData] goes into diagnostics as `debug_data`. */
class DebugAdException(type: AdErrorType, message: String?, val debugData: Any?) : AdException(type, message)
