/*
 * Enumerates the playback states, from idle through completion and error.
 */
package app.player

enum class PlayState {
    STATE_NORMAL,
    STATE_PREPARING,
    STATE_PREPARED,
    STATE_PLAYING,
    STATE_PAUSE,
    STATE_AUTO_COMPLETE,
    STATE_ERROR;
}
