package ad.events

/** Where an AdEvent is in its start → end life; AdDiagnosticsReporter reports each step once. */
enum class DiagnosticEventType { None, Start, End }
