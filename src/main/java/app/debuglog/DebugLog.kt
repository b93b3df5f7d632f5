/*
 * Holds a static logging facade whose methods all sit in the companion object. Each level method
 * runs its body only when the private enabled flag is true. That flag is taken once from
 * isEnabled(), which returns false, so every call returns without doing anything. A long list of
 * short aliases forwards to the level methods, so callers can use several naming styles.
 */
package app.debuglog

class DebugLog {
    companion object {
        /**
         * Returns the fixed tag prefix, and the tagged methods put this before the tag.
         */
        fun prefix() = tagPrefix

        // Logging is switched off in this build
        fun isEnabled() = false

        // Output is stripped; the calls below only build the log text

        fun logDebug(message: String) {
            // With enabled false this branch is skipped; when it runs, the parenthesized
            // expressions are evaluated and their results dropped.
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

        // The call forms used by the rest of the code, each on the level it names
        val logger get() = this
        /**
         * Untagged log goes to debug level.
         */
        fun log(message: String) = logDebug(message)
        fun log(tag: String, message: String) = logDebugTagged(tag, message)
        fun logDebug(tag: String, message: String) = logDebugTagged(tag, message)
        fun debug(tag: String, message: String) = logDebugTagged(tag, message)
        fun d(tag: String, message: String) = logDebugTagged(tag, message)
        fun d(tag: String, e: Throwable) = logDebugError(tag, e)
        fun v(tag: String, message: String) = logDebugTagged(tag, message)
        /**
         * The i and info forms forward to the info-level tagged method.
         */
        fun i(tag: String, message: String) = logInfoTagged(tag, message)
        fun info(tag: String, message: String) = logInfoTagged(tag, message)
        /**
         * The single-argument info goes through log, so it lands at debug level, not info.
         */
        fun info(message: String) = log(message)
        fun logInfo(tag: String, message: String) = logInfoTagged(tag, message)
        fun logW(tag: String, message: String) = logWarnTagged(tag, message)
        fun w(tag: String, e: Throwable) = logWarnError(tag, e)
        /**
         * The error-named forms with a message forward to the warn-level tagged method; there is
         * no separate error-level method.
         */
        fun logE(tag: String, message: String) = logWarnTagged(tag, message)
        fun logErrorTagged(tag: String, message: String) = logWarnTagged(tag, message)
        fun error(tag: String, message: String) = logWarnTagged(tag, message)
        /**
         * Error forms that carry a throwable and a tag use the warn-level error method, which also
         * reads e.message.
         */
        fun error(tag: String, e: Throwable) = logWarnError(tag, e)
        /**
         * A bare throwable goes to logThrowable, which uses no tag.
         */
        fun error(e: Throwable) = logThrowable(e)
        fun e(tag: String, e: Throwable) = logWarnError(tag, e)
        fun exception(tag: String, e: Throwable) = logWarnError(tag, e)

        private val tagPrefix = "HogeLog-"
        /**
         * Initializers run in declaration order when the companion loads, so this is fixed at
         * false from then on, and later calls never re-check isEnabled().
         */
        private val enabled: Boolean = isEnabled()
    }

}
