/*
 * Names four tracking scopes; allScopes returns a new array of all four in declaration order on
 * each call.
 */
package app.scope

enum class TrackingScope {
    CURRENT_ACTIVITY,
    FOREGROUND,
    BACKGROUND,
    ALL_TIME;

    companion object {
        fun allScopes(): Array<TrackingScope> {
            return arrayOf(CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME)
        }
    }


}
