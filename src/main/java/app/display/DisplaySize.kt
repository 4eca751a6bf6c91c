/*
 * A display's width and height, which SystemInfoSource fills in pixels.
 */
package app.display

data class DisplaySize(val width: Int, val height: Int)
