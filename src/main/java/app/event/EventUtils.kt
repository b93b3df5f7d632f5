package app.event

/**
 * Builds the statistics event map that StatisticsManager serialises.
 */
object EventUtils {
    /**
     * generateEventData("open", {a=1}) gives {eventName=open, params={a=1}}.
     */
    fun generateEventData(eventName: String, params: Map<String, Any?>): Map<String, Any?> =
        mapOf("eventName" to eventName, "params" to params)
}
