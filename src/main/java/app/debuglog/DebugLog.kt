package app.debuglog

/**
 * Static helpers; each call checks the cached enabled flag before building any text.
 */
class DebugLog {
    companion object {
        fun prefix() = tagPrefix

        // Logging is switched off in this build
        fun isEnabled() = false

        // Output is stripped; the calls below only build the log text

        fun logDebug(message: String) {
            if (enabled) {
                (prefix())
            }
        }

        fun logDebugTagged(tag: String, message: String) {
            if (enabled) {
                (prefix() + tag)
            }
        }

        fun logDebugError(tag: String, e: Throwable) {
            if (enabled) {
                (prefix() + tag)
                (e.message)
            }
        }

        fun logInfo(message: String) {
            if (enabled) {
                (prefix())
            }
        }

        fun logInfoTagged(tag: String, message: String) {
            if (enabled) {
                (prefix() + tag)
            }
        }

        fun logInfoError(tag: String, e: Throwable) {
            if (enabled) {
                (prefix() + tag)
                (e.message)
            }
        }

        fun logThrowable(e: Throwable) {
            if (enabled) {
                (prefix())
                (e.message)
            }
        }

        fun logWarn(message: String) {
            if (enabled) {
                (prefix())
            }
        }

        fun logWarnTagged(tag: String, message: String) {
            if (enabled) {
                (prefix() + tag)
            }
        }

        fun logWarnError(tag: String, e: Throwable) {
            if (enabled) {
                (prefix() + tag)
                (e.message)
            }
        }

        /**
         * Must stay declared before enabled only if isEnabled() ever reads it; properties
         * initialise in declaration order.
         */
        private val tagPrefix = "HogeLog-"
        /**
         * Read once when the companion initialises; since isEnabled() returns false, every log
         * call below skips its body.
         */
        private val enabled: Boolean = isEnabled()
    }

}
