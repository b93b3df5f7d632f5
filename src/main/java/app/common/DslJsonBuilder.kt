package app.common

import android.app.Activity
import app.report.DataRepository
import net.rentarex.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs a list request described by a DSL JSON (see CommonMethods.requestListWithParams): the
 * entries of "paramsList", in order, grouped by "groupField" and kept under "cacheKey". The
 * result goes to onSuccess as JSON; a DSL that can't be read goes to onError.
 */
class DslJsonBuilder(
    activity: Activity?,
    debug: Boolean,
    onSuccess: (String) -> Unit,
    onError: (String) -> Unit,
    dslJsonString: String,
    handler: ((JSONObject) -> Unit)?
) {
    init {
        try {
            val dsl = JSONObject(dslJsonString)
            val list = dsl.optJSONArray("paramsList") ?: JSONArray()
            val field = dsl.optString("groupField")
            val groups = JSONObject()
            for (i in 0 until list.length()) {
                val item = list.getJSONObject(i)
                handler?.invoke(item)
                val group = item.optString(field)
                groups.put(group, (groups.optJSONArray(group) ?: JSONArray()).put(item))
            }
            val cacheKey = dsl.optString("cacheKey")
            if (cacheKey.isNotEmpty()) DataRepository.save(Request(cacheKey, storeValue = groups.toString()))
            onSuccess(groups.toString())
        } catch (e: Exception) {
            onError(e.message ?: "")
        }
    }
}
