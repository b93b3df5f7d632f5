/*
 * Keeps one process-wide displayed flag; @Volatile makes a write from any thread visible to
 * readers on other threads.
 */
package flutter

/**
 * Whether a Flutter page has drawn its first frame.
 */
object FlutterUiState {
    @Volatile
    private var displayed = false

    fun setDisplayed(value: Boolean) {
        displayed = value
    }
}
