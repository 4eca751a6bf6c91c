package app.style

/**
 * Enumerations for styling choices: corners, bubble animation and template, and close-control
 * types.
 */
enum class Corner { TopLeft, TopRight, BottomLeft, BottomRight }

enum class BubbleAnimation { None, Float, Pulse }

enum class BubbleTemplate { Card, Pill }

enum class CloseType { ProgressbarWithClose, CountdownWithClose, SimpleCross, GoToStore }
