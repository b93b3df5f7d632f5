/*
 * Holds the header values in memory for the life of the process. Each setter overwrites its value,
 * and each getter returns the latest one.
 */
package app.config

/** The User-Agent and Referer the app sends, set from the main config's basicInfo and customHeader. */
object UserAgentProvider {
    private var referer = ""
    private var defaultUserAgent = ""
    private var customUserAgent = ""

    fun setReferer(value: String) {
        referer = value
    }

    fun getReferer() = referer

    fun setDefaultUserAgent(value: String) {
        defaultUserAgent = value
    }

    /** A config's custom agent replaces the default one. */
    fun setCustomUserAgent(value: String) {
        customUserAgent = value
    }

    /**
     * An empty or whitespace custom agent falls back to the default, so setting it to "" brings
     * the default back.
     */
    fun getUserAgent() = customUserAgent.ifBlank { defaultUserAgent }
}
