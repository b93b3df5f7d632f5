/*
 * A single static slot holds the reporter. Assigning provider replaces the previous one, and
 * current only reads the slot.
 */
package app.service

/**
 * Receives the unread-message total that ShellBridge reports. The home tab bar (BottomTabView) sets [provider]; while it
 * is null the report is dropped.
 */
interface ReporterProvider {
    fun report(total: Int)

    companion object {
        var provider: ReporterProvider? = null

        fun current(): ReporterProvider? = provider
    }
}
