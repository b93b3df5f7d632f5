/*
 * A single callback that receives a visibility flag.
 */
package app.player

interface ControlsListener {
    fun onControlsVisibilityChanged(isVisible: Boolean)
}
