/*
 * Three close modes, each tied to a string code.
 */
package app.player

enum class CloseMode(val value: String) {
    HIDDEN("0"),
    BACK("1"),
    CLOSE("2");

    companion object {
        /**
         * Throws NoSuchElementException when no constant has the code, for example "3".
         */
        fun fromValue(findValue: String): CloseMode {
            return CloseMode.values().first { it.value == findValue }
        }
    }
}
